package com.torrerio.iportal.web.utils.filestorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;

/**
 * One transfer between a stream and a storage. Subclasses open the storage side in preHandler,
 * may do the transfer themselves in doTransform, and finish or clean up in onSuccessHandler and
 * onFailHandler. The default transfer copies ins to outs (after skipping the start offset, at most
 * fileSize bytes when that is not negative) and, when storing, keeps the MD5 of the data through
 * saveDigest.
 */
public abstract class StorageOperation {
    private static final int BUFFER_SIZE = 64 * 1024;

    protected InputStream ins;
    protected OutputStream outs;
    protected final StorageOperationType type;
    protected final long fileSize;
    private long start;
    private volatile long transferred;
    private String digest;

    protected StorageOperation(InputStream inputStream, OutputStream outputStream, StorageOperationType type,
            long fileSize) {
        this.ins = inputStream;
        this.outs = outputStream;
        this.type = type;
        this.fileSize = fileSize;
    }

    /**
     * Bytes of the source skipped before the transfer starts.
     */
    public void skip(long value) {
        this.start = value;
    }

    /**
     * Percent of fileSize transferred so far; 0 when the size is unknown.
     */
    public int getProgress() {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) Math.min(100, transferred * 100 / fileSize);
    }

    /**
     * Runs the operation; a failed transfer is cleaned up and reported as an IOException.
     */
    public void execute() throws IOException {
        boolean succeed = false;
        try {
            preHandler();
            succeed = doTransform();
        } finally {
            if (type == StorageOperationType.OUT) {
                IOUtils.closeQuietly(ins);
            } else {
                IOUtils.closeQuietly(outs);
            }
            if (succeed) {
                onSuccessHandler();
            } else {
                onFailHandler();
            }
        }
        if (!succeed) {
            throw new IOException("storage operation " + type + " failed");
        }
        if (digest != null) {
            saveDigest(digest);
        }
    }

    protected void preHandler() {
    }

    protected boolean doTransform() {
        if (ins == null || outs == null) {
            return false;
        }
        MessageDigest md5 = null;
        if (type != StorageOperationType.OUT) {
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            if (start > 0) {
                IOUtils.skipFully(ins, start);
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            long remaining = type == StorageOperationType.OUT && fileSize >= 0 ? fileSize : Long.MAX_VALUE;
            while (remaining > 0) {
                int read = ins.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read < 0) {
                    break;
                }
                outs.write(buffer, 0, read);
                if (md5 != null) {
                    md5.update(buffer, 0, read);
                }
                transferred += read;
                remaining -= read;
            }
            outs.flush();
            if (md5 != null) {
                digest = Hex.encodeHexString(md5.digest());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected abstract void onSuccessHandler();

    protected abstract void onFailHandler();

    protected abstract void saveDigest(String digestResult) throws IOException;
}
