/*
 * Indexes OIDC clients in a shared concurrent map by the key ids in their JSON Web Key sets, so a
 * token's kid can be used to find the client that owns that key. A client whose key set is null is
 * neither added nor removed.
 */
package com.torrerio.services.security.oidc.iportal;

import com.google.common.collect.Maps;
import com.torrerio.iportal.oidc.sdk.client.IPortalOidcClient;

import java.util.concurrent.ConcurrentMap;

import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.JsonWebKeySet;

public class IPortalOidcClientUtils {
    public static ConcurrentMap<String, IPortalOidcClient> clientCache = Maps.newConcurrentMap();

    public static IPortalOidcClient findClientByKid(String kid) {
        return clientCache.get(kid);
    }

    public static void addClient(IPortalOidcClient client) {
        JsonWebKeySet jwks = client.getJwks();

        if (jwks != null) {
            for (JsonWebKey key : jwks.getJsonWebKeys()) {
                // A later client with the same kid replaces the earlier one.
                clientCache.put(key.getKeyId(), client);
            }
        }
    }

    public static void removeClient(IPortalOidcClient client) {
        JsonWebKeySet jwks = client.getJwks();

        if (jwks != null) {
            for (JsonWebKey key : jwks.getJsonWebKeys()) {
                // Removes each of this client's kids only while the entry still points to this client.
                clientCache.remove(key.getKeyId(), client);
            }
        }
    }
}
