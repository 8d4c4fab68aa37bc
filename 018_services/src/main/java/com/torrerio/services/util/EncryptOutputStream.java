/*
 * Servlet output stream that encrypts the start of a response body and passes the rest through.
 * Bytes collect in an in-memory buffer. The first flushEncrypted that finds buffered data encrypts
 * that batch and sets isClosed; after that, every later write and flush sends bytes to the wrapped
 * response unchanged. Within that first batch, only the leading 256 bytes go through the cipher.
 * Write failures are logged at debug level and set the response status to 400 instead of throwing.
 */
package com.torrerio.services.util;

import com.torrerio.services.util.encryption.Cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

public class EncryptOutputStream extends ServletOutputStream {

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    protected HttpServletResponse response;

    private Cipher cipher;

    /**
     * Becomes true once the encrypted head has been sent; it marks that point, not a closed
     * stream.
     */
    public boolean isClosed;

    protected static final LocLogger logger = LogUtil.getLocLogger(EncryptOutputStream.class);

    public EncryptOutputStream(Cipher cipher, HttpServletResponse response) {
        this.cipher = cipher;
        this.response = response;
    }


    @Override
    public void write(int b) throws IOException {
        // Single bytes are only buffered. They reach the response at the next array write, flush
        // or close, and before the head is sent they become part of it.
        buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        writeEncrypted(b, off, len);
    }

    @Override
    public void write(byte[] b) throws IOException {
        writeEncrypted(b, 0, b.length);
    }

    @Override
    public void close() throws IOException {
        super.close();
        flushEncrypted();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setWriteListener(WriteListener writeListener) {

    }

    @Override
    public void flush() throws IOException {
        super.flush();
        flushEncrypted();
    }


    private void writeEncrypted(byte[] b, int offset, int length) {
        if (length <= 0) {
            return;
        }

        if (!isClosed) {
            // Before the head is sent, the array joins any buffered single bytes, and the whole
            // batch is encrypted at once.
            buffer.write(b, offset, length);
            flushEncrypted();
        } else {
            // After the head is sent, buffered single bytes go out first so the output order is
            // kept.
            flushEncrypted();
            try {
                response.getOutputStream().write(b, offset, length);
            } catch (IOException e) {
                logger.debug("write EncryptResponseWrapper.OutputStream failed", e);
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        }

    }

    private void flushEncrypted() {
        if (buffer.size() <= 0) {
            return;
        }
        if (!isClosed) {
            try {
                // With 10 buffered bytes, all 10 are encrypted; with 1000, only the first 256 are,
                // and the other 744 follow as they are.
                byte[] encryptBytes = encryptInBlocks(drainBuffer(), cipher);
                response.getOutputStream().write(encryptBytes);
            } catch (IOException e) {
                logger.debug("write EncryptResponseWrapper.OutputStream failed", e);
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }

            try {
                // Closing a ByteArrayOutputStream has no effect, so the buffer stays usable for
                // later single-byte writes.
                buffer.close();
            } catch (IOException e) {
                logger.debug("close EncryptResponseWrapper failed", e);
            }
            // Set even when the write above failed, so encryption is attempted only once per
            // stream.
            isClosed = true;
        } else {
            try {
                response.getOutputStream().write(drainBuffer());
            } catch (IOException e) {
                logger.debug("write EncryptResponseWrapper.OutputStream failed", e);
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        }
    }

    private byte[] drainBuffer() {
        byte[] content = buffer.toByteArray();
        buffer.reset();
        return content;
    }

    // 只加密前256字节，其余内容原样追加
    private byte[] encryptInBlocks(byte[] content, Cipher cipher) throws UnsupportedEncodingException {
        if (content.length <= 256) {
            return cipher.encrypt(content);
        }

        // The encrypted head is placed first and the untouched tail is copied right after it; the
        // result array is sized for a head of exactly 256 bytes.
        byte[] block1 = Arrays.copyOf(content, 256);
        byte[] block2 = Arrays.copyOfRange(content, 256, content.length);

        block1 = cipher.encrypt(block1);
        byte[] encryptedData = new byte[256 + block2.length];
        System.arraycopy(block1, 0, encryptedData, 0, block1.length);
        System.arraycopy(block2, 0, encryptedData, block1.length, block2.length);
        return encryptedData;
    }
}
