/*
 * Serializable OIDC configuration holding the list of registered clients.
 */
package com.torrerio.iportal.oidc.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//oidc配置信息
public class OIDCConfig implements Serializable {
    private static final long serialVersionUID = 4826250775464522936L;

    public List<ClientInfo> clients = new ArrayList<>(); //客户端列表

    public OIDCConfig(){
    }

    /**
     * Assigns the same list object, so the copy and the source share their clients.
     */
    public OIDCConfig(OIDCConfig config){
        clients = config.clients;
    }

}
