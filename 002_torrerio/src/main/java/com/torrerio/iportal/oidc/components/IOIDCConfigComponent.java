/*
 * Reads client configuration by client id and adds or updates client records.
 */
package com.torrerio.iportal.oidc.components;

import com.torrerio.iportal.oidc.commontypes.ClientInfo;

public interface IOIDCConfigComponent {

    ClientInfo getClientInfo(String clientId);

    boolean addOrUpdateClientInfo(ClientInfo clientInfo);
}
