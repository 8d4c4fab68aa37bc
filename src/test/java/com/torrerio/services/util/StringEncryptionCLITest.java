/*
 * StringEncryptionCLI and StringEncryptionUtil are driven through their static entry points:
 * runCli feeds a line to main on a swapped System.in and captures System.out, while the other
 * tests call checkNotBlank or encrypt directly. Key state sits in the RootSecretKeyManager
 * singleton and StringEncryptionUtil's root cipher, so clearRootKey resets both after every test.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import com.torrerio.server.config.RootSecretKeyLoadModelType;
import com.torrerio.server.config.RootSecretKeySetting;

public class StringEncryptionCLITest {

    @After
    public void clearRootKey() {
        RootSecretKeyManager.getInstance().clean();
        StringEncryptionUtil.setRootCipher(null);
    }

    @Test
    public void aLineOnStdinIsPrintedEncryptedWithTheShippedKeyAndDecryptsBack() throws Exception {
        String printed = runCli("db password 1\n");
        String encrypted = null;
        // \R splits on any line break; if several lines start with ENC@[ the last one is kept.
        for (String line : printed.split("\\R")) {
            if (line.startsWith("ENC@[")) {
                encrypted = line;
            }
        }
        // The whole output is the failure message, so a run that printed no encrypted line shows
        // what it did print.
        assertNotNull(printed, encrypted);
        // Output that merely wraps the plain text in the ENC@[...] marker fails here.
        assertNotEquals("ENC@[db password 1]", encrypted);
        assertEquals("db password 1", StringEncryptionUtil.decrypt(encrypted));
    }

    @Test
    public void aBlankLineIsRefusedWithTheCodesMessage() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            StringEncryptionCLI.checkNotBlank("   ");
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString("UTF-8").contains("The entered string cannot be blank!"));
    }

    @Test
    public void triPartKeyEncryptsAndDecryptsBack() {
        RootSecretKeySetting setting = new RootSecretKeySetting();
        setting.loadModelType = RootSecretKeyLoadModelType.TRIPART;
        // The manager is set up with the TRIPART load model before encrypting; the round trip
        // below is the only check of that setup.
        RootSecretKeyManager.getInstance().init(setting);
        String encrypted = StringEncryptionUtil.encrypt("token secret");
        assertTrue(encrypted, StringEncryptionUtil.isEncrypted(encrypted));
        assertEquals("token secret", StringEncryptionUtil.decrypt(encrypted));
    }

    private static String runCli(String input) throws Exception {
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Both streams are replaced before main runs and restored in finally even if it
            // throws, so later tests write to the real console.
            System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            StringEncryptionCLI.main(new String[0]);
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        return printed.toString("UTF-8");
    }
}
