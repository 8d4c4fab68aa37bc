/*
 * EncryptResponseWrapper is tested against a fake response whose output stream collects bytes in
 * body, with an AES cipher that EncryptionManager loads under the key id wrapper-test. cipher()
 * loads cipher and secret key before fetching them, and unloadKey removes the key after each test
 * because the manager is a shared singleton.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.util.encryption.Cipher;
import com.torrerio.services.util.encryption.EncryptionManager;
import com.torrerio.services.util.encryption.EncryptionManagerTest;
import com.torrerio.services.util.encryption.EncryptionScenario;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Test;

/**
 * The response wrapper that EncryptHandler puts around responses of work keys with a service-data
 * cipher.
 */
public class EncryptResponseWrapperTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty body.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    private HttpServletResponse response() {
        ServletOutputStream out = new ServletOutputStream() {
            @Override
            public void write(int b) {
                body.write(b);
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setWriteListener(WriteListener writeListener) {
            }
        };
        // getOutputStream returns the stream above; any other response method the wrapper calls
        // gets null.
        return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class},
                (proxy, method, args) -> "getOutputStream".equals(method.getName()) ? out : null);
    }

    private static Cipher cipher() {
        EncryptionManager manager = EncryptionManager.getInstance();
        manager.loadCipher(EncryptionManagerTest.setting("wrapper-test", "AES"), EncryptionScenario.ServiceData);
        manager.loadSecretKey(EncryptionManagerTest.setting("wrapper-test", "AES"), EncryptionScenario.ServiceData);
        // get() on the Optional makes a failed load fail the test here rather than later.
        return manager.getCipher("wrapper-test", EncryptionScenario.ServiceData).get();
    }

    @After
    public void unloadKey() {
        EncryptionManager.getInstance().unloadSecretKey(EncryptionManagerTest.setting("wrapper-test", "AES"),
                EncryptionScenario.ServiceData);
    }

    @Test
    public void flushingBeforeAnyBodyIsWrittenWorks() throws Exception {
        EncryptResponseWrapper wrapper = new EncryptResponseWrapper(response(), cipher());
        wrapper.flushBuffer();
        // With nothing written, flushing must add no bytes at all.
        assertEquals(0, body.size());
    }

    @Test
    public void bytesAfterTheEncryptedPartKeepTheirOrder() throws Exception {
        EncryptResponseWrapper wrapper = new EncryptResponseWrapper(response(), cipher());
        ServletOutputStream out = wrapper.getOutputStream();
        out.write("first part".getBytes(StandardCharsets.UTF_8));
        out.write('a');
        out.write("bc".getBytes(StandardCharsets.UTF_8));
        wrapper.flushBuffer();
        // ISO-8859-1 maps each byte to one char, so the last three chars are exactly the body's
        // last three bytes, written as one single byte and then a two-byte array.
        String text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
        assertEquals("abc", text.substring(text.length() - 3));
    }
}
