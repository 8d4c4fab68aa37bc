/*
 * On GET at the resource root, returns the ServiceData-scenario secret key for the key id given at
 * construction, fetched from the encryption manager and sent as Base64 text of its raw encoded
 * bytes.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.encryption.EncryptionManager;
import com.torrerio.services.util.encryption.EncryptionScenario;

import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

public class WorkKeyResource extends JaxrsResourceBase {

    private String keyId;

    public WorkKeyResource(String keyId) {
        this.keyId = keyId;
    }

    @GET
    @Path("/")
    public String getWorkKey() {
        SecretKeySpec workKey = EncryptionManager.getInstance()
                .getSecretKeySpec(keyId, EncryptionScenario.ServiceData)
                .get();
        return Base64.getEncoder().encodeToString(workKey.getEncoded());
    }
}
