/*
 * Keeps a process-wide, one-to-one, synchronized map between Keycloak session ids and local
 * session ids. Implementers call saveKeycloakSessionMapper to move the Keycloak sid, stored as a
 * session attribute, into that map.
 */
package com.torrerio.services.security;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;

import org.apache.shiro.session.Session;

public interface LogoutSessionManager {
    /**
     * keycloak sid 与 iServer sessionId 映射关系,只允许有一对一的对应关系
     */
    static final BiMap<String, String> sidMapper = Maps.synchronizedBiMap(HashBiMap.create());

    /**
     * Session attribute key under which the Keycloak sid is placed; saveKeycloakSessionMapper
     * removes it when recording the mapping.
     */
    static final String KEYCLOAK_SESSION_ID = LogoutSessionManager.class.getName() + ".KEYCLOAK_SESSION_ID";

    /**
     * 记录当前用户从 keycloak 的 sid 和 iServer session的对应关系
     */
    default void saveKeycloakSessionMapper(Session session) {
        if (session != null) {
            Object keycloakSessionId = session.removeAttribute(KEYCLOAK_SESSION_ID);

            if (keycloakSessionId instanceof String) {
                // Both old pairs are removed before put, because a BiMap put throws when the value
                // is already bound to another key. If sid A was mapped to session 1 and sid B now
                // maps to session 1, A→1 is dropped first.
                sidMapper.remove(keycloakSessionId);
                sidMapper.inverse().remove(session.getId().toString());
                sidMapper.put((String) keycloakSessionId, session.getId().toString());
            }
        }
    }
}
