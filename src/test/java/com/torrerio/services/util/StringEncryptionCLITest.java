package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StringEncryptionCLITest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearRootKey() {
        System.clearProperty("system.root.keyStoreFile");
        System.clearProperty("system.root.keyAlias");
        System.clearProperty("system.root.keyStorePassword");
        System.clearProperty("system.root.keyPassword");
        RootSecretKeyManager.getInstance().clean();
        StringEncryptionUtil.setRootCipher(null);
    }

    @Test
    public void aLineOnStdinIsPrintedEncryptedAndDecryptsBack() throws Exception {
        // The root key comes from a JCEKS keystore named by the system properties.
        File keyStoreFile = tmp.newFile("root.jceks");
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        keyStore.load(null, null);
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        keyStore.setEntry("root", new KeyStore.SecretKeyEntry(generator.generateKey()),
                new KeyStore.PasswordProtection("keypass".toCharArray()));
        try (FileOutputStream out = new FileOutputStream(keyStoreFile)) {
            keyStore.store(out, "storepass".toCharArray());
        }
        System.setProperty("system.root.keyStoreFile", keyStoreFile.getPath());
        System.setProperty("system.root.keyAlias", "root");
        System.setProperty("system.root.keyStorePassword", "storepass");
        System.setProperty("system.root.keyPassword", "keypass");

        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream("db password 1\n".getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            StringEncryptionCLI.main(new String[0]);
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }

        String encrypted = null;
        for (String line : printed.toString("UTF-8").split("\\R")) {
            if (line.startsWith("ENC@[")) {
                encrypted = line;
            }
        }
        assertNotNull(printed.toString("UTF-8"), encrypted);
        assertNotEquals("ENC@[db password 1]", encrypted);
        assertEquals("db password 1", StringEncryptionUtil.decrypt(encrypted));
    }
}
