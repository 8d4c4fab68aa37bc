/*
 * Response wrapper that hands callers an EncryptOutputStream, so the head of bytes written through
 * getOutputStream is encrypted with the given cipher. One stream is created lazily and reused for
 * the whole response.
 */
package com.torrerio.services.util;

import com.torrerio.services.util.encryption.Cipher;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class EncryptResponseWrapper extends HttpServletResponseWrapper {

    private EncryptOutputStream outputStream;
    protected HttpServletResponse response;

    public boolean isClosed;

    private Cipher cipher;

    public EncryptResponseWrapper(HttpServletResponse response, Cipher cipher) {
        super(response);
        this.response = response;
        this.cipher = cipher;
    }

    @Override
    public void flushBuffer() throws IOException {
        // The wrapped response is flushed before the encrypting stream, whose flush may then
        // encrypt and send buffered bytes.
        super.flushBuffer();
        // outputStream is null until getOutputStream is called; isClosed() then throws
        // NullPointerException.
        if (outputStream != null) {
            outputStream.flush();
        }
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        if (outputStream == null) {
            outputStream = createOutputStream();
        }
        return outputStream;
    }

    public boolean isClosed() {
        // Reports whether the stream has already sent its encrypted head.
        return outputStream.isClosed;
    }

    private EncryptOutputStream createOutputStream() {
        return new EncryptOutputStream(cipher, response);
    }
}
