/*
 * The EncryptionManager singleton is exercised for two uses: service-data ciphers loaded from
 * CipherKeySetting lists, and the token key built from a configured string. The manager keeps keys
 * across tests, so the loop unloads each service-data key it loads, and setting() is public for
 * other tests that load keys the same way.
 */
package com.torrerio.services.util.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.CipherKeySetting;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class EncryptionManagerTest {

    /**
     * Wraps one setting with keyLength 0 in a list; its keyID is the id getCipher and
     * unloadSecretKey look up later.
     */
    public static List<CipherKeySetting> setting(String keyID, String algorithm) {
        CipherKeySetting setting = new CipherKeySetting();
        setting.keyID = keyID;
        setting.algorithm = algorithm;
        setting.keyLength = 0;
        return Collections.singletonList(setting);
    }

    @Test
    public void serviceDataKeysEncryptAndDecryptUntilUnloaded() throws Exception {
        EncryptionManager manager = EncryptionManager.getInstance();
        byte[] data = "tile bytes".getBytes(StandardCharsets.UTF_8);
        for (String algorithm : new String[] {"AES", "SM4"}) {
            List<CipherKeySetting> settings = setting("data-" + algorithm, algorithm);
            manager.loadCipher(settings, EncryptionScenario.ServiceData);
            manager.loadSecretKey(settings, EncryptionScenario.ServiceData);

            // Service data keys are not served for other scenarios.
            assertFalse(manager.getSecretKeySpec("data-" + algorithm, EncryptionScenario.ServiceToken).isPresent());
            Optional<Cipher> cipher = manager.getCipher("data-" + algorithm, EncryptionScenario.ServiceData);
            assertTrue(algorithm, cipher.isPresent());
            byte[] encrypted = cipher.get().encrypt(data);
            // ISO-8859-1 maps each byte to one char, so contains finds the plain text only if it
            // appears byte for byte in the output.
            assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("tile bytes"));
            // A cipher fetched again by the same id must decrypt what the first one encrypted.
            Cipher other = manager.getCipher("data-" + algorithm, EncryptionScenario.ServiceData).get();
            assertArrayEquals(algorithm, data, other.decrypt(encrypted));

            manager.unloadSecretKey(settings, EncryptionScenario.ServiceData);
            assertFalse(manager.getCipher("data-" + algorithm, EncryptionScenario.ServiceData).isPresent());
        }
    }

    @Test
    public void theTokenKeyGivesTheSameSecretKeyEachTime() throws Exception {
        EncryptionManager manager = EncryptionManager.getInstance();
        assertEquals("my-token-key", manager.initTokenKeySupplier(null, "my-token-key"));
        SecretKeySpec key = manager.getTokenKey();
        // For this 12-character string the key comes out as 32 bytes, that is 256 bits.
        assertEquals(32, key.getEncoded().length);

        String encrypted = manager.createCipher(key, key.getAlgorithm()).encrypt("sensitive");
        // Initialising again with the same string must give a key that decrypts the earlier
        // ciphertext, so the key depends only on that string here.
        manager.initTokenKeySupplier(null, "my-token-key");
        SecretKeySpec again = manager.getTokenKey();
        assertEquals("sensitive", manager.createCipher(again, again.getAlgorithm()).decrypt(encrypted));
    }
}
