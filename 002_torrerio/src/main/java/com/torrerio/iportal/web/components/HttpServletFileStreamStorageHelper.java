/*
 * Declares a store for uploaded file streams. An item is created to get a string id, filled or
 * replaced from a servlet request body of a given length, written back as a start-to-end range
 * into an OutputStream, and removed by id. addChunk stores numbered chunks, which combineAndVerify
 * joins and checks against a StoredItemVerification, and Progress reports how much of an upload
 * has been read.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkExistException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkUnsupportedStopException;
import com.torrerio.iportal.web.utils.filestorage.exception.CombineChunksException;
import com.torrerio.iportal.web.utils.filestorage.exception.FileUploadException;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemVerifycationException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;

public interface HttpServletFileStreamStorageHelper {

    public String create() throws IOException;

    public String create(DataItem dataItem) throws IOException;

    public void add(String id, HttpServletRequest req, long length) throws IOException, InterruptedException, TimeoutException, FileUploadException;

    public long add(DataItem dataItem, HttpServletRequest req, long length) throws FileUploadException, IOException;

    public void output(String id, OutputStream os, long start, long end) throws IOException;

    public void output(DataItem dataItem, OutputStream os, long start, long end, String type) throws IOException;

    public String select();

    void update(String id, HttpServletRequest req, long length) throws IOException, InterruptedException, TimeoutException, FileUploadException;

    public void update(String id, DataItem dataItem, HttpServletRequest req, long length) throws FileUploadException, IOException;

    public void remove(String[] ids) throws IOException;

    String addChunk(String id, HttpServletRequest req, int index, boolean lastChunk) throws IOException, ChunkExistException, FileUploadException;

    void removeChunk(String id) throws IOException;

    void pause(String id, int chunkIndex) throws ChunkNotFoundException, ChunkUnsupportedStopException;

    void combineAndVerify(String id, StoredItemVerification verification) throws CombineChunksException, StoredItemVerifycationException;

    void removeChunks(String id) throws IOException;

    public StoredItemInfo getStoredItemInfo(String id);

    boolean isOperating(String id);

    Progress getProgress(String id);

    static class Progress implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final int NOT_SET = -1;
        private static final int DEFAULT_TOTAL = 100;
        private static final Progress COMPLETE = new Progress(DEFAULT_TOTAL, DEFAULT_TOTAL);
        /**
         * The only non-final field; no constructor sets it, so it stays null until code outside
         * the constructors assigns it.
         */
        public String id;
        public final int read;
        public final int total;

        /**
         * Both fields end at -1 through the read <= 0 branch.
         */
        public Progress() {
            this(NOT_SET, NOT_SET);
        }

        /**
         * Fills in DEFAULT_TOTAL, so Progress(40) yields read 40 of total 100.
         */
        public Progress(int read) {
            this(read, DEFAULT_TOTAL);
        }

        /**
         * A read of zero or less resets both fields to NOT_SET and drops total: (0, 100) gives -1
         * and -1, while (30, 100) keeps 30 of 100. A positive read leaves total unchecked, so
         * (150, 100) stays as given.
         */
        public Progress(int read, int total) {
            if (read <= 0) {
                this.read = NOT_SET;
                this.total = NOT_SET;
            } else {
                this.read = read;
                this.total = total;
            }
        }

        /**
         * Returns one shared instance with read and total both 100 instead of a new object; no
         * code here sets its id, so it stays null.
         */
        public static Progress getCompleteProgress() {
            return COMPLETE;
        }
    }
}
