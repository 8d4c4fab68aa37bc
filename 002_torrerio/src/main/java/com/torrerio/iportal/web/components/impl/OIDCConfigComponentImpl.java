/*
 * Reads and writes OIDC client registrations kept in the properties-backed OIDC config, matching
 * clients by clientId.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.oidc.commontypes.ClientInfo;
import com.torrerio.iportal.oidc.commontypes.OIDCConfig;
import com.torrerio.iportal.oidc.components.IOIDCConfigComponent;
import com.torrerio.iportal.web.components.PropertiesComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("oidcConfigComponent")
public class OIDCConfigComponentImpl implements IOIDCConfigComponent {

    @Autowired
    private PropertiesComponent propertiesComponent;

    @Override
    public ClientInfo getClientInfo(String clientId) {
        OIDCConfig oidcConfig = propertiesComponent.getOIDCConfig();
        // Returns null for a blank id, a missing config or no clients. Otherwise it returns the
        // first client whose clientId equals the argument, compared case-sensitively, or null.
        if (StringUtils.isBlank(clientId) || oidcConfig == null || CollectionUtils.isEmpty(oidcConfig.clients)) {
            return null;
        }
        return oidcConfig.clients.stream().filter(clientInfo -> clientInfo.clientId.equals(clientId)).findFirst()
                .orElse(null);
    }

    @Override
    public boolean addOrUpdateClientInfo(ClientInfo clientIfno) {
        // An existing entry with the same clientId is removed and the given one appended, so
        // updating a client moves it to the end of the list.
        OIDCConfig config = Optional.ofNullable(propertiesComponent.getOIDCConfig()).orElseGet(OIDCConfig::new);
        // 如果已存在，则移除
        config.clients.stream().filter(clientInfo -> clientIfno.clientId.equals(clientInfo.clientId)).findFirst()
                .ifPresent(clientInfo -> config.clients.remove(clientInfo));
        // 将更新后的client添加进去
        if (CollectionUtils.isNotEmpty(config.clients)) {
            config.clients.add(clientIfno);
        } else {
            // When the list is empty after removal, it is replaced by a new mutable list holding
            // only this client.
            config.clients = new ArrayList<>(Collections.singletonList(clientIfno));
        }
        // The whole config is written back, and the result reports whether that save succeeded.
        return propertiesComponent.updateOIDCConfig(config);
    }
}
