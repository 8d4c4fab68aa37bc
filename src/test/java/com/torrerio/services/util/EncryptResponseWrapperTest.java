package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.services.util.encryption.Cipher;
import com.torrerio.services.util.encryption.EncryptionManager;
import com.torrerio.services.util.encryption.EncryptionScenario;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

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
        return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class},
                (proxy, method, args) -> "getOutputStream".equals(method.getName()) ? out : null);
    }

    private static List<CipherKeySetting> settings() {
        CipherKeySetting setting = new CipherKeySetting();
        setting.keyID = "wrapper-test";
        setting.algorithm = "AES";
        setting.keyLength = 0;
        return Collections.singletonList(setting);
    }

    private static Cipher cipher() {
        EncryptionManager manager = EncryptionManager.getInstance();
        manager.loadCipher(settings(), EncryptionScenario.ServiceData);
        manager.loadSecretKey(settings(), EncryptionScenario.ServiceData);
        return manager.getCipher("wrapper-test", EncryptionScenario.ServiceData).get();
    }

    @After
    public void unloadKey() {
        EncryptionManager.getInstance().unloadSecretKey(settings(), EncryptionScenario.ServiceData);
    }

    @Test
    public void flushingBeforeAnyBodyIsWrittenWorks() throws Exception {
        EncryptResponseWrapper wrapper = new EncryptResponseWrapper(response(), cipher());
        wrapper.flushBuffer();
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
        String text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
        assertEquals("abc", text.substring(text.length() - 3));
    }
}
