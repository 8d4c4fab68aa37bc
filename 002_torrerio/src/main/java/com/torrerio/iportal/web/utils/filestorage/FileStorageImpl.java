/*
 * Keeps stored items as files under a base directory: create reserves a new id through IDParser,
 * and add, update, delete and output each map an id to a file with locateFile, then take two locks
 * in turn, an in-process read or write lock per id from lockManager and a FileRWLock on the data
 * file, releasing them in reverse order in finally blocks. Reads and writes run as
 * FileStorageOperation objects, registered with recordOperation before execute and cleared with
 * clearOpreation afterward. An item may sit in the single-file ".b" layout or the nested ".data"
 * layout, and moveOldDataFiles shifts items from the former into the latter.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.rest.resources.StorageResource;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemLockedException;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.interfaces.IdRWLock;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.locks.Lock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 基于文件存储的实现
 */
public class FileStorageImpl extends AbstractStorageImpl {
    private static final ResourceManager messages = new ResourceManager(StorageResource.class);
    /**
     * Static so that the nested FileStorageOperation class can log through it too.
     */
    private static final LocLogger logger = LogUtil.getLocLogger(FileStorageImpl.class, messages);
    /**
     * Resolved through Tool.getApplicationPath; locateFile joins it to an id with no separator for
     * the ".b" layout but with "/" for the ".data" layout, so whether it ends in a separator
     * decides where ".b" files are looked for.
     */
    private String basePath;
    /**
     * Creates new ids and turns an id into a relative path by replacing its first two underscores
     * with "/".
     */
    private IDParser idParser = new IDParser();
    /**
     * In-process per-id locks; create uses the key "-1" for its own write lock.
     */
    private IdRWLock lockManager = new IdRWLockImpl();

    public FileStorageImpl(DataStorageSetting setting) {
        super(setting);
        // setConfig later replaces this value through setBasePath.
        this.basePath = Tool.getApplicationPath(setting.basePath);
    }

    /**
     * 依据传入参数设置基础配置<br/>
     *
     * @param configFilePath
     *            配置路径
     * @return
     */
    @Override
    public boolean setConfig(String configFilePath) {
        // A blank path throws instead of returning false, so the result is true whenever the
        // method returns.
        boolean result = false;
        if (StringUtils.isNotBlank(configFilePath)) {
            // 文件服务客户端会传入自定义的基础存储目录-正式存储路径
            setBasePath(configFilePath);
            result = true;
        } else {
            throw new IllegalArgumentException(messages.getMessage(StorageResource.FILE_STORAGE_CONFIG_SETPATH_ERROR));
        }
        return result;
    }

    /**
     * 创建存储项<br/>
     * 
     * @return 存储id
     * @throws IOException
     */
    @Override
    public synchronized String create() throws IOException {
        // The write lock on key "-1" and the synchronized modifier keep threads from creating ids
        // at the same time; releaseLock in the finally ignores the null that
        // lockWriteInterruptibly returns when interrupted.
        Lock writeLock = this.lockManager.lockWriteInterruptibly("-1");
        try {
            // index.cfg is neither read nor written here; it only serves as the target of a
            // cross-process file lock around id creation.
            File indexFile = new File(getBasePath() + java.io.File.separator + "index.cfg");
            if (!indexFile.getParentFile().exists() && !indexFile.getParentFile().mkdirs()) {
                throw new IOException(messages.getMessage(StorageResource.FILE_STORAGE_CREATE_PATH_ERROR));
            }
            if (!indexFile.exists()) {
                indexFile.createNewFile();
            }

            try (RandomAccessFile indexRAFile = new RandomAccessFile(indexFile, "rws")) {
                // tryLock does not wait: if another process holds the lock it returns null and
                // create falls through to return an empty string, so callers must treat both that
                // empty string and the null createID gives when no slot is found as failure.
                FileLock fileLock = indexRAFile.getChannel().tryLock();
                if (null != fileLock) {
                    String id = idParser.createID(getBasePath());
                    fileLock.release();
                    return id;
                }
            }
            return StringUtils.EMPTY;
        } finally {
            this.lockManager.releaseLock("-1", writeLock);
        }
    }

    /**
     * 添加<br/>
     *
     * @param storageID
     *            存储ID
     * @param inputStream
     *            数据流
     * @param operationID
     *            操作ID
     * @throws IOException
     */
    @Override
    public void add(String storageID, InputStream inputStream, String operationID, long chunkSize) throws IOException {
        // Two locks guard the write: the in-process write lock is tried first and its absence is
        // reported as STORE_ID_LOCKED_THREAD, then the file lock, whose absence gives
        // STORE_ID_LOCKED_PROCESS; neither waits.
        checkId(storageID);
        Lock writeLock = this.lockManager.lockWrite(storageID);
        if (null == writeLock) {
            throw new StoredItemLockedException(storageID, messages.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }
        try {
            // locateFile throws IllegalArgumentException for an id whose raw or mapped form has a
            // ".." segment.
            File dataFile = locateFile(storageID);
            // Unlike update and delete, add creates a missing data file and its folders; the
            // mkdirs result is not checked, so a folder that cannot be made surfaces as an
            // IOException from createNewFile.
            if (!dataFile.exists()) {
                if (!dataFile.getParentFile().exists()) {
                    dataFile.getParentFile().mkdirs();
                }
                dataFile.createNewFile();
            }
            FileRWLock fileLock = new FileRWLock(dataFile);
            String processId = generateOperationId(operationID);
            try {
                if (null != fileLock.lockWrite()) {
                    StorageOperation operation = new FileStorageOperation(inputStream, null, StorageOperationType.IN, chunkSize, dataFile);
                    // The operation is registered under processId before it runs, and the finally
                    // below clears it and drops the file lock even when execute throws.
                    recordOperation(processId, storageID, operation);
                    operation.execute();
                } else {
                    throw new StoredItemLockedException(storageID, messages.getMessage(StorageResource.STORE_ID_LOCKED_PROCESS));
                }
            } finally {
                clearOpreation(processId);
                fileLock.unLock();
            }
        } finally {
            this.lockManager.releaseLock(storageID, writeLock);
        }
    }

    /**
     * 从底层存储系统中删除数据 <br/>
     * 如果未删除，抛出异常
     *
     * @param storageID
     * @throws IOException
     */
    @Override
    public void delete(String storageID) throws IOException {
        checkId(storageID);
        // The literal id "storageId" is accepted and ignored: the call returns without locking or
        // deleting anything.
        if ("storageId".equals(storageID)) {
            return;
        }
        Lock writeLock = this.lockManager.lockWrite(storageID);
        if (null == writeLock) {
            throw new StoredItemLockedException(storageID, messages.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }
        try {
            File dataFile = locateFile(storageID);
            if (!dataFile.exists()) {
                throw new StoredItemNotFoundException(storageID, messages.getMessage(StorageResource.STORE_ID_NOTEXIST));
            }
            FileRWLock fileLock = new FileRWLock(dataFile);
            try {
                if (null != fileLock.lockWrite()) {
                    // Only a failed delete of the data file is an error; the ".md5hex" digest
                    // beside it is removed afterward without checking the result.
                    boolean success = FileUtils.deleteQuietly(dataFile);
                    if (!success) {
                        throw new IOException(messages.getMessage(StorageResource.STORE_TRANSFORM_FAILED));
                    }
                    FileUtils.deleteQuietly(new File(dataFile.getAbsolutePath() + ".md5hex"));
                } else {
                    throw new StoredItemLockedException(storageID, messages.getMessage(StorageResource.STORE_ID_LOCKED_PROCESS));
                }
            } finally {
                // Runs on every path, including a failed delete or a file lock that was never
                // acquired, so fileLock.delete() follows unLock whatever happened above.
                fileLock.unLock();
                fileLock.delete();
            }
        } finally {
            this.lockManager.releaseLock(storageID, writeLock);
        }
    }

    /**
     * 存储项更新数据流<br/>
     *
     * @param storageID
     *            存储ID
     * @param inputStream
     *            数据流
     * @param operationID
     *            操作ID
     * @throws IOException
     */
    @Override
    public void update(String storageID, InputStream inputStream, String operationID, long chunkSize) throws IOException {
        checkId(storageID);
        Lock writeLock = this.lockManager.lockWrite(storageID);
        if (null == writeLock) {
            throw new StoredItemLockedException(storageID, messages.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }
        try {
            File dataFile = locateFile(storageID);
            // Update requires an existing item; it writes into a ".update" file that replaces the
            // data file only when the operation succeeds, as FileStorageOperation shows.
            if (!dataFile.exists()) {
                throw new StoredItemNotFoundException(storageID, messages.getMessage(StorageResource.STORE_ID_NOTEXIST));
            }
            FileRWLock fileLock = new FileRWLock(dataFile);
            String processId = generateOperationId(operationID);
            try {
                if (null != fileLock.lockWrite()) {
                    StorageOperation operation = new FileStorageOperation(inputStream, null, StorageOperationType.UPDATE, chunkSize, dataFile);
                    recordOperation(processId, storageID, operation);
                    operation.execute();
                } else {
                    throw new StoredItemLockedException(storageID, messages.getMessage(StorageResource.STORE_ID_LOCKED_PROCESS));
                }
            } finally {
                clearOpreation(processId);
                fileLock.unLock();
            }
        } finally {
            this.lockManager.releaseLock(storageID, writeLock);
        }
    }

    /**
     * 输出<br/>
     *
     * @param storageID
     *            存储ID
     * @param outputStream
     *            数据流
     * @param position
     *            数据流开始位置
     * @param size
     *            输出数据流的大小
     * @param operationID
     *            操作ID
     * @throws IOException
     */
    @Override
    public void output(String storageID, OutputStream outputStream, long position, long size, String operationID) throws IOException {
        checkId(storageID);
        // Readers share the in-process read lock, so output calls on one id can run together while
        // any writer's tryLock fails until they finish.
        Lock readLock = this.lockManager.lockRead(storageID);
        if (null == readLock) {
            throw new StoredItemLockedException(storageID, messages.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }
        try {
            File dataFile = locateFile(storageID);
            if (!dataFile.exists()) {
                throw new StoredItemNotFoundException(storageID, messages.getMessage(StorageResource.STORE_ID_NOTEXIST));
            }
            FileRWLock fileLock = new FileRWLock(dataFile);
            String processId = generateOperationId(operationID);
            // getReadLockCount counts every live reference to the id, this call's own included, so
            // 1 means no other caller holds it and the file read lock is taken; a nested output on
            // the same id sees 2 or more and reads without locking the file again.
            try {
                // 同一存储ID已有其他读锁时，不再重复锁定文件，避免内部多次调用 output 时死锁
                if (lockManager.getReadLockCount(storageID) == 1 && null == fileLock.lockReader()) {
                    throw new StoredItemLockedException(storageID, messages.getMessage(StorageResource.STORE_ID_LOCKED_PROCESS));
                }
                StorageOperation operation = new FileStorageOperation(null, outputStream, StorageOperationType.OUT, size, dataFile);
                // The start offset is applied to the operation before it is registered and
                // executed.
                operation.skip(position);
                recordOperation(processId, storageID, operation);
                operation.execute();
            } finally {
                clearOpreation(processId);
                fileLock.unLock();
            }
        } finally {
            this.lockManager.releaseLock(storageID, readLock);
        }
    }

    private void checkId(String storageId) throws IllegalArgumentException {
        // Only null or empty ids are rejected here; ids of whitespace pass and are checked for
        // ".." segments later by locateFile.
        if (StringUtils.isEmpty(storageId)) {
            throw new IllegalArgumentException(messages.getMessage(StorageResource.STORE_ID_WRONG, storageId));
        }
    }

    /**
     * 依据存储id获取存储项信息<br/>
     * 主要是存储项大小，最后修改时间等<br/>
     * 注意：<br/>
     * 内部并不会从存储系统中抛出异常，所有异常都会内部消化掉，如果有异常产生，则返回状态为不存在的对象；<br/>
     *
     * @param storageID
     *            存储ID
     * @return storedItemInfo 存储项信息
     */
    @Override
    public StoredItemInfo getStoredItemInfo(String storageID) {
        // Every failure, including the IllegalArgumentException from locateFile for a ".." id and
        // the NullPointerException a null id causes there, is logged and yields this
        // DOEST_NOT_EXIST result; checkId is not called.
        StoredItemInfo result = new StoredItemInfo();
        result.status = StoredItemInfo.Status.DOEST_NOT_EXIST;
        try {
            File dataFile = locateFile(storageID);
            if (dataFile.exists() && dataFile.length() >= 0) {
                result.id = storageID;
                result.lastModifiedTime = new Date(dataFile.lastModified());
                result.size = dataFile.length();
                result.status = StoredItemInfo.Status.OK;
                // result.digest is set only when a ".md5hex" file sits beside the data file.
                File digestFile = new File(dataFile.getAbsolutePath() + ".md5hex");
                if (digestFile.exists()) {
                    result.digest = readDigest(digestFile);
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return result;
    }

    private String readDigest(File file) {
        String temp;
        String result = StringUtils.EMPTY;
        try {
            temp = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
            if (!StringUtils.startsWith(temp, "MD5HEX$")) {
                // 无前缀时直接返回
                return temp;
            }
            // For a file holding "MD5HEX$abc" this yields "abc" and rewrites the file as "abc", so
            // later reads take the no-prefix branch; if that write fails the stripped value is
            // still returned, while a failed read returns the empty string.
            result = temp.substring("MD5HEX$".length());
            // 去掉前缀后写回文件
            FileUtils.write(file, result, StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
        return result;
    }

    private File locateFile(String storageId) {
        // Both the raw id and its mapped path are checked, so an id such as "a_.._b", which maps
        // to "a/../b", is rejected.
        if (hasParentSegment(storageId) || hasParentSegment(idParser.idToFilePath(storageId))) {
            throw new IllegalArgumentException(messages.getMessage(StorageResource.STORE_ID_WRONG, storageId));
        }
        // The single-file ".b" location wins whenever that file exists; otherwise the nested
        // ".data" path is returned, which need not exist yet.
        String filePath = getBasePath() + storageId + ".b";
        File result = new File(filePath);
        if (result.exists()) {
            /*
             * 已分割的文件时为单个文件，文件名为 storageId + ".b"
             */
            return result;
        }
        // For example "ab12cd34_ef56gh78_x_y" maps to basePath/ab12cd34/ef56gh78/x_y.data, since
        // only the first two underscores become folders.
        filePath = getBasePath() + "/" + idParser.idToFilePath(storageId) + ".data";
        result = new File(filePath);
        return result;
    }

    private static boolean hasParentSegment(String relativePath) {
        // Splits on both "/" and "\"; only a segment exactly equal to ".." counts, so names like
        // "..." or "a..b" pass, and a null path throws NullPointerException.
        for (String segment : relativePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将旧的单文件存储项（storageId + ".b"）移到当前的分级目录 ".data" 布局中，摘要文件随之移动<br/>
     * An entry whose ".data" target already exists, or that is locked, stays where it is.
     *
     * @return 移动的存储项数量
     */
    public int moveOldDataFiles() {
        // The old entries lie where locateFile looks for them: getBasePath() + storageId + ".b".
        // The file of the empty id gives their folder and the name part before each storageId.
        File oldLayout = new File(getBasePath() + StorageConstants.OLD_DATA_POSTFIX);
        // Example: a base path "/srv/store" gives the probe "/srv/store" + OLD_DATA_POSTFIX, so
        // the folder scanned is "/srv", the prefix is "store", and a file "storeXYZ" +
        // OLD_DATA_POSTFIX yields id "XYZ"; with a trailing separator the prefix is empty and the
        // base folder itself is scanned.
        String prefix = StringUtils.removeEnd(oldLayout.getName(), StorageConstants.OLD_DATA_POSTFIX);
        File[] files = oldLayout.getAbsoluteFile().getParentFile().listFiles();
        int moved = 0;
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // moved.
        if (files == null) {
            return moved;
        }
        for (File oldFile : files) {
            String name = oldFile.getName();
            // The name-length test skips the probe file itself, which belongs to the empty id.
            if (!oldFile.isFile() || !name.startsWith(prefix) || !name.endsWith(StorageConstants.OLD_DATA_POSTFIX)
                    || name.length() == oldLayout.getName().length()) {
                continue;
            }
            String storageId = name.substring(prefix.length(), name.length() - StorageConstants.OLD_DATA_POSTFIX.length());
            if (hasParentSegment(idParser.idToFilePath(storageId))) {
                continue;
            }
            File dataFile = new File(getBasePath() + "/" + idParser.idToFilePath(storageId) + StorageConstants.DATA_POSTFIX);
            // An existing ".data" item is never overwritten; the old file stays where it is and a
            // warning is logged.
            if (dataFile.exists()) {
                logger.warn("Storage item " + storageId + " is kept in " + oldFile + ", " + dataFile + " exists.");
                continue;
            }
            // Busy items are skipped without waiting: a null in-process lock or a null file lock
            // leads to continue, and on the second path the finally below still releases the
            // in-process lock.
            Lock writeLock = this.lockManager.lockWrite(storageId);
            if (null == writeLock) {
                continue;
            }
            try {
                FileRWLock fileLock = new FileRWLock(oldFile);
                if (null == fileLock.lockWrite()) {
                    continue;
                }
                try {
                    dataFile.getParentFile().mkdirs();
                    // A failed mkdirs shows up here as an IOException from moveFile, which is
                    // logged and leaves the item uncounted; the digest moves only when none is
                    // already at the target.
                    FileUtils.moveFile(oldFile, dataFile);
                    File oldDigest = new File(oldFile.getAbsolutePath() + StorageConstants.DATA_MD5_POSTFIX);
                    File digest = new File(dataFile.getAbsolutePath() + StorageConstants.DATA_MD5_POSTFIX);
                    if (oldDigest.exists() && !digest.exists()) {
                        FileUtils.moveFile(oldDigest, digest);
                    }
                    moved++;
                } catch (IOException e) {
                    logger.warn(e.getMessage(), e);
                } finally {
                    fileLock.unLock();
                }
                // fileLock.delete() runs only when the move has removed the old file; after a
                // failed move it is skipped.
                if (!oldFile.exists()) {
                    fileLock.delete();
                }
            } finally {
                this.lockManager.releaseLock(storageId, writeLock);
            }
        }
        return moved;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        // Resolved the same way as in the constructor; locateFile, create and isValid read the new
        // value on their next call.
        this.basePath = Tool.getApplicationPath(basePath);
    }

    /**
     * Holds two paths: for UPDATE, file switches to the ".update" sibling while absolutePath keeps
     * the data file's path, which the success swap and the digest use.
     */
    static class FileStorageOperation extends StorageOperation {
        public File file;
        public String absolutePath;

        FileStorageOperation(InputStream inputStream, OutputStream outputStream, StorageOperationType type, long chunkSize, File file) {
            super(inputStream, outputStream, type, chunkSize);
            this.file = file;
            this.absolutePath = file.getAbsolutePath();
        }

        @Override
        protected void preHandler() {
            // If the ".update" file cannot be created, file still points at the data file and the
            // output stream below opens on it directly.
            if (type == StorageOperationType.UPDATE) {
                File temp = new File(absolutePath + ".update");
                try {
                    temp.createNewFile();
                    this.file = temp;
                } catch (IOException e) {
                    logger.warn(e.getMessage(), e);
                }
            }
            try {
                // IN and UPDATE open a non-appending FileOutputStream, which truncates the target,
                // and OUT opens a FileInputStream; any stream already set is closed first, and
                // opening errors are only logged.
                if (type == StorageOperationType.UPDATE || type == StorageOperationType.IN) {
                    IOUtils.closeQuietly(this.outs);
                    this.outs  = new FileOutputStream(this.file);
                } else {
                    IOUtils.closeQuietly(this.ins);
                    this.ins = new FileInputStream(this.file);
                }
            } catch (Exception e) {
                logger.warn(e.getMessage(), e);
            }
        }

        @Override
        protected void onSuccessHandler() {
            // The data file is deleted and the ".update" file renamed onto it only when both
            // exist.
            if (type == StorageOperationType.UPDATE) {
                File dataFile = new File(absolutePath);
                File updateFile = new File(absolutePath + ".update");
                if (dataFile.exists() && updateFile.exists()) {
                    FileUtils.deleteQuietly(dataFile);
                    updateFile.renameTo(dataFile);
                }
            }
        }

        @Override
        protected void onFailHandler() {
            // For IN, file is the data file itself, which add may have just created, so a failed
            // add leaves no item; a failed UPDATE drops only the temp file and keeps the old data.
            if (type == StorageOperationType.IN) {
                FileUtils.deleteQuietly(this.file);
            } else if (type == StorageOperationType.UPDATE) {
                File updateFile = new File(absolutePath + ".update");
                if (updateFile.exists()) {
                    FileUtils.deleteQuietly(updateFile);
                }
            }
        }

        @Override
        protected void saveDigest(String digest) throws IOException {
            FileUtils.write(new File(absolutePath + ".md5hex"), digest, StandardCharsets.UTF_8);
        }
    }

    @Override
    public boolean isValid() {
        // Only checks that the base folder exists or can be made; index.cfg itself is not created.
        File indexFile = new File(getBasePath() + File.separator + "index.cfg");
        if (!indexFile.getParentFile().exists() && !indexFile.getParentFile().mkdirs()) {
            return false;
        }
        return true;
    }
}
