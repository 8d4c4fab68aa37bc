/*
 * Loads the root secret key from a JCEKS keystore. With no keystore file system property, it reads
 * a bundled classpath resource using empty passwords and the instance alias. When the property
 * names a file, that file must exist, and the alias and both passwords come from further system
 * properties. Every loading failure surfaces as IllegalArgumentException.
 */
package com.torrerio.services.util;

import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.server.config.RootSecretKeySetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class RootSecretKeyLoadByKeystoreProvider implements RootSecretKeyLoadProvider {
    /**
     * Classpath resource read when no keystore file property is set.
     */
    private static final String defaultKeystoreResource = "system.root.keystore";

    private static final String defaultKeyAlias = "system.root";

    /**
     * Used only with the bundled resource; with an external file the alias comes from the system
     * property instead.
     */
    private String keyAlias = defaultKeyAlias;

    /**
     * Names of JVM system properties, read afresh on each getSecretKey call rather than at
     * construction.
     */
    static final String keyStoreFileProperty = "system.root.keyStoreFile";

    static final String keyAliasProperty = "system.root.keyAlias";

    static final String keyStorePasswordProperty = "system.root.keyStorePassword";

    static final String keyPasswordProperty = "system.root.keyPassword";

    public RootSecretKeyLoadByKeystoreProvider(RootSecretKeySetting setting, CipherKeySetting cipherKeySetting) {
        // The alias switches when the text "SM4" begins with the configured algorithm, ignoring
        // case, so "sm4" matches; a null algorithm keeps the default alias.
        if (cipherKeySetting != null && StringUtils.startsWithIgnoreCase("SM4", cipherKeySetting.algorithm)) {
            this.keyAlias = "system.root_sm4_128";
        }
    }

    @Override
    public SecretKeySpec getSecretKey() {
        // An empty default means the bundled resource is used.
        String keystoreFile = System.getProperty(keyStoreFileProperty, "");
        String alias = this.keyAlias;
        String keyStorePassword = "";
        String keyPassword = "";

        if (StringUtils.isNotBlank(keystoreFile)) {
            checkKeyStoreFileExists(keystoreFile);
            // No fallback to keyAlias here: if the alias property is unset, the blank check below
            // throws.
            alias = System.getProperty(keyAliasProperty);
            keyStorePassword = System.getProperty(keyStorePasswordProperty, "");
            keyPassword = System.getProperty(keyPasswordProperty, "");
        }

        if (StringUtils.isBlank(alias)) {
            throw new IllegalArgumentException(String.format("Alias name of key specified by the system property [%s] can not be blank!", keyAliasProperty));
        }

        SecretKeySpec key;
        // try-with-resources closes whichever stream was opened, file or classpath resource.
        try (InputStream keystoreInput = StringUtils.isNotBlank(keystoreFile) ? new FileInputStream(keystoreFile) : Thread.currentThread().getContextClassLoader().getResourceAsStream(defaultKeystoreResource)) {
            KeyStore keyStore = KeyStore.getInstance("JCEKS");
            keyStore.load(keystoreInput, keyStorePassword.toCharArray());
            // The cast expects the stored entry to be a SecretKeySpec; any other key class throws
            // ClassCastException, which the catch below rewraps.
            key = (SecretKeySpec) keyStore.getKey(alias, keyPassword.toCharArray());
        } catch (Exception e) {
            // Wrong passwords, a wrong keystore type and any runtime error all become
            // IllegalArgumentException with the cause attached.
            throw new IllegalArgumentException("AESCipher init failed!\\nMake sure the keyStore type is JCEKS and the passwords specified by the system properties [system.root.keyStorePassword & system.root.keyPassword] are correct.", e);
        }
        return key;
    }

    private static void checkKeyStoreFileExists(String keyStoreFile) {
        File refKeyStoreFile = new File(keyStoreFile);
        // Rejects both missing paths and directories before anything is opened.
        if (!refKeyStoreFile.exists() || !refKeyStoreFile.isFile()) {
            throw new IllegalArgumentException(String.format("The keyStore file [%s] specified by the system property [%s] does not exist!", keyStoreFile, keyStoreFileProperty));
        }
    }
}
