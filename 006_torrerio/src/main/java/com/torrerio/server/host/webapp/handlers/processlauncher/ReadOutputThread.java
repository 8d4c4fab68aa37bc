package com.torrerio.server.host.webapp.handlers.processlauncher;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

/**
 * Drains the output of a child process so it never blocks on a full pipe, and keeps what it read
 * until stopSave() (the output of a start that failed is reported from it).
 */
public class ReadOutputThread extends Thread implements Closeable {
    private final InputStream inputStream;
    private final ByteArrayOutputStream saved = new ByteArrayOutputStream();
    private volatile boolean save = true;

    public ReadOutputThread(InputStream inputStream) {
        this.inputStream = inputStream;
        setDaemon(true);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                if (save) {
                    synchronized (saved) {
                        saved.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            // stream closed: the process ended or close() was called
        }
    }

    public String savedToString(Charset charset) {
        synchronized (saved) {
            return new String(saved.toByteArray(), charset);
        }
    }

    public void stopSave() {
        save = false;
        synchronized (saved) {
            saved.reset();
        }
    }

    @Override
    public void close() throws IOException {
        IOUtils.closeQuietly(inputStream);
    }
}
