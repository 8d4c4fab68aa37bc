/*
 * Picks the root-key loader for the setting's load mode: keystore or tri-part, with null for any
 * other mode.
 */
package com.torrerio.services.util;

import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.server.config.RootSecretKeySetting;

public class RootSecretKeyLoadProviderFactory {

    public RootSecretKeyLoadProvider creatRootSecretKeyLoadProvider(RootSecretKeySetting setting, CipherKeySetting cipherKeySetting) {
        RootSecretKeyLoadProvider tmp = null;
        // Both loaders receive the same two settings; the tri-part one may write a generated third
        // part back into the setting.
        switch (setting.loadModelType) {
            case KEYSTORE:
                tmp = new RootSecretKeyLoadByKeystoreProvider(setting, cipherKeySetting);
                break;
            case TRIPART:
                tmp = new RootSecretKeyLoadByTriPartProvider(setting, cipherKeySetting);
                break;
            default:
                break;
        }

        return tmp;
    }
}
