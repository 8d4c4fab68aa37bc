/*
 * Defines the single operation through which root-key loaders return the secret key.
 */
package com.torrerio.services.util;

import javax.crypto.spec.SecretKeySpec;

public interface RootSecretKeyLoadProvider {
    SecretKeySpec getSecretKey();
}
