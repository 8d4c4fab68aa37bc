/*
 * Stores items as objects in one Aliyun OSS bucket, keyed by storage id, implementing the storage
 * calls of AbstractStorageImpl. Every data call goes through getOssClient, which builds a client
 * from the endpoint and keys when first needed and wraps it in a dynamic proxy that turns OSS and
 * client errors into IOException. Callers take that IOException back out of the
 * UndeclaredThrowableException it arrives in. add, update and delete take a per-id write lock and
 * output a read lock, and each throws StoredItemLockedException when no lock is returned.
 * Transfers run through OssStorageOperation, which uploads with putObject and downloads from the
 * object's content stream.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.rest.resources.StorageResource;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemLockedException;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.interfaces.IdRWLock;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

import org.slf4j.cal10n.LocLogger;

public class OSSStorageImpl extends AbstractStorageImpl {

    /**
     * Connection settings copied from DataStorageSetting at construction; the setters below can
     * change them later.
     */
    private String endPoint;
    private String bucketName;
    private String keyId;
    private String keySecure;

    /**
     * Each instance has its own client, built from its settings when first needed. Changing the
     * endpoint or the keys drops it, so the next call builds one from the new settings.
     */
    private volatile OSS ossClient;

    /**
     * Hands out read and write locks per storage id; a null lock means the id could not be locked,
     * and every caller turns that into StoredItemLockedException.
     */
    private IdRWLock rwLockManager = new IdRWLockImpl();
    /**
     * Static, so it is shared by all instances and by the proxy handler, which reads its
     * connection-error message from it.
     */
    private static final ResourceManager resourceManager = new ResourceManager(StorageResource.class);
    private static final LocLogger ossLogger = LogUtil.getLocLogger(OSSStorageImpl.class, resourceManager);

    public OSSStorageImpl(DataStorageSetting dataStoreSetting) {
        super(dataStoreSetting);
        endPoint = dataStoreSetting.endPoint;
        bucketName = dataStoreSetting.bucketName;
        keyId = dataStoreSetting.keyId;
        keySecure = dataStoreSetting.keySecure;
    }

    /**
     * Draws random UUIDs with dashes turned into underscores (36 characters, four of them
     * underscores) until no object in the bucket has that key. Nothing is written to the bucket
     * here; the id only becomes an object when add uploads to it.
     */
    @Override
    public synchronized String create() throws IOException {
        String id = UUID.randomUUID().toString().replace('-', '_');

        while (objectExists(id)) {
            id = UUID.randomUUID().toString().replace('-', '_');
        }
        return id;
    }

    /**
     * Uploads a new object under storageId while holding its write lock. The id must not exist
     * yet: an existing object makes it throw StoredItemNotFoundException with the STORE_ID_WRONG
     * message before any transfer starts.
     */
    @Override
    public void add(String storageId, InputStream inputStream,String operationId, long fileSize) throws IOException {
        Lock writeLock = rwLockManager.lockWrite(storageId);
        if (null == writeLock) {
            throw new StoredItemLockedException(storageId, resourceManager.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }

        // Computed before the try so the finally block can clear the record even when the
        // existence check throws.
        String operationID = generateOperationId(operationId);
        try {

            if (objectExists(storageId)) {
                throw new StoredItemNotFoundException(storageId, resourceManager.getMessage(StorageResource.STORE_ID_WRONG));
            }

            StorageOperation storageOperation = new OssStorageOperation(inputStream, null, StorageOperationType.IN, fileSize,getOssClient(),bucketName,storageId);
            // Registered before execute so the running transfer can be looked up by operationID
            // while it is in progress; finally removes it whether the upload succeeds or fails.
            recordOperation(operationID, storageId, storageOperation);
            storageOperation.execute();

        } finally {
            // Releasing in finally keeps a failed upload from leaving the id write-locked.
            rwLockManager.releaseLock(storageId, writeLock);
            clearOpreation(operationID);
        }

    }

    /**
     * Same steps as add, but the object must already exist; putObject then replaces its content.
     */
    @Override
    public void update(String storageId, InputStream inputStream,String operationId,long fileSize) throws IOException {
        Lock writeLock = rwLockManager.lockWrite(storageId);
        if (null == writeLock) {
            throw new StoredItemLockedException(storageId, resourceManager.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }
        String operationID = generateOperationId(operationId);
        try {
            if (!objectExists(storageId)) {
                throw new StoredItemNotFoundException(storageId, resourceManager.getMessage(StorageResource.STORE_ID_WRONG));
            }
            StorageOperation storageOperation = new OssStorageOperation(inputStream, null, StorageOperationType.IN, fileSize,getOssClient(),bucketName,storageId);
            // 记录对数据源的操作
            recordOperation(operationID, storageId, storageOperation);
            // 执行数据传输逻辑
            storageOperation.execute();
        } finally {
            rwLockManager.releaseLock(storageId, writeLock);
            clearOpreation(operationID);
        }
    }

    /**
     * Writes the object's content to outputStream under the id's read lock; start is handed to the
     * operation's skip and size to its constructor before execute.
     */
    @Override
    public void output(String storageId, OutputStream outputStream, long start, long size,String operationId) throws IOException {
        Lock readLock = rwLockManager.lockRead(storageId);
        if (null == readLock) {
            throw new StoredItemLockedException(storageId, resourceManager.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }

        try {
            if (!objectExists(storageId)) {
                throw new StoredItemNotFoundException(storageId, resourceManager.getMessage(StorageResource.STORE_ID_NOTEXIST));
            }

            // The operation record is nested inside the read-lock try, so it is cleared before the
            // lock is released.
            String operationID = generateOperationId(operationId);
            try {
                // The input stream is null here; for OUT operations preHandler fills it from the
                // object's content.
                StorageOperation storageOperation = new OssStorageOperation(null, outputStream, StorageOperationType.OUT, size,getOssClient(),bucketName,storageId);

                storageOperation.skip(start);
                recordOperation(operationID, storageId, storageOperation);
                storageOperation.execute();
            } finally {
                clearOpreation(operationID);
            }
        } finally {
            rwLockManager.releaseLock(storageId, readLock);
        }
    }

    /**
     * Deletes the object under the write lock; a missing object throws StoredItemNotFoundException
     * with STORE_ID_NOTEXIST, and an IOException raised by the proxy is unwrapped and rethrown.
     */
    @Override
    public void delete(String storageId) throws IOException {
        Lock writeLock = rwLockManager.lockWrite(storageId);
        if (null == writeLock) {
            throw new StoredItemLockedException(storageId, resourceManager.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }

        try {
            if (!objectExists(storageId)) {
                throw new StoredItemNotFoundException(storageId, resourceManager.getMessage(StorageResource.STORE_ID_NOTEXIST));
            }

            OSS ossClient = getOssClient();
            ossClient.deleteObject(getBucketName(), storageId);
        } catch (UndeclaredThrowableException e) {
            throw unwrap(e);
        } finally {
            rwLockManager.releaseLock(storageId, writeLock);
        }

    }

    /**
     * Always returns false; the path is ignored.
     */
    @Override
    public boolean setConfig(String oldConfigFilePath) {
        return false;
    }

    /**
     * Never throws: any failure is logged as a warning and the result keeps DOEST_NOT_EXIST. When
     * metadata is found, size, last-modified time and ETag come from it and status becomes OK.
     */
    @Override
    public StoredItemInfo getStoredItemInfo(String storageId) {
        StoredItemInfo storedInfo = new StoredItemInfo();
        storedInfo.status = StoredItemInfo.Status.DOEST_NOT_EXIST;

        try {
            if (!objectExists(storageId)) {
                return storedInfo;
            }

            OSS ossClient = getOssClient();
            ObjectMetadata objectMetadata = ossClient.getObjectMetadata(bucketName, storageId);

            if (null != objectMetadata) {
                storedInfo.id = storageId;
                storedInfo.lastModifiedTime = objectMetadata.getLastModified();
                storedInfo.size = objectMetadata.getContentLength();
                storedInfo.status = StoredItemInfo.Status.OK;
                storedInfo.digest = objectMetadata.getETag();
            }

        } catch (Exception e) {
            ossLogger.warn(e.getMessage(),e);
        }
        return storedInfo;
    }

    /**
     * Used by create, add, update, output, delete and getStoredItemInfo; unwrapping here lets
     * connection errors reach those callers as IOException.
     */
    private boolean objectExists(String storageId) throws IOException {
        OSS ossClient = getOssClient();
        try {
            return ossClient.doesObjectExist(bucketName, storageId);
        } catch (UndeclaredThrowableException e) {
            throw unwrap(e);
        }
    }

    /**
     * The proxy's IOException is not declared by the OSS interface, so it arrives wrapped in an
     * UndeclaredThrowableException. This hands the IOException itself to the caller.
     */
    private static IOException unwrap(UndeclaredThrowableException e) {
        if (e.getUndeclaredThrowable() instanceof IOException) {
            return (IOException) e.getUndeclaredThrowable();
        }
        // Any other undeclared checked exception is rethrown as is; the IOException return type
        // lets callers write throw unwrap(e).
        throw e;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
        this.ossClient = null;
    }

    public String getKeySecure() {
        return keySecure;
    }

    public void setKeySecure(String keySecure) {
        this.keySecure = keySecure;
        this.ossClient = null;
    }

    public String getBucketName() {
        return bucketName;
    }

    /**
     * The bucket is passed on each call rather than built into the client, so unlike the other
     * setters this one does not drop the client.
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
        this.ossClient = null;
    }

    /**
     * Double-checked creation: the volatile field lets most calls skip the lock, and the second
     * null check inside it stops two threads that both saw null from each building a client.
     */
    private OSS getOssClient() {
        if (null == ossClient) {
            synchronized (this) {
                if (null == ossClient) {
                    OSSClient client = new OSSClient(getEndPoint(), getKeyId(), getKeySecure());
                    // 代理 ossClient，把 OSS 异常转换为 IOException
                    InvocationHandler handler = new OssClientProxyHandler(client);
                    // The proxy implements only the OSS interface, so callers see it as OSS and
                    // every interface call goes through the handler.
                    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                    ossClient = (OSS) Proxy.newProxyInstance(classLoader, new Class[] { OSS.class }, handler);
                }
            }
        }

        return ossClient;
    }

    /**
     * Forwards each call to the real client by reflection, which wraps the client's exceptions in
     * InvocationTargetException. The cause is taken out: OSSException and ClientException become
     * IOException with the connection-error message and the original as cause, and anything else
     * is rethrown unchanged.
     */
    private static class OssClientProxyHandler implements InvocationHandler {
        private OSSClient client;

        OssClientProxyHandler(OSSClient client) {
            this.client = client;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                return method.invoke(client, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof OSSException || cause instanceof ClientException) {
                    throw new IOException(resourceManager.getMessage(StorageResource.OSS_STORAGE_CONNECTION_ERROR), cause);
                }
                throw cause;
            }
        }
    }
    
    /**
     * Binds a StorageOperation to one bucket and object key; the client passed in is the proxy, so
     * OSS errors surface as UndeclaredThrowableException around IOException.
     */
    static class OssStorageOperation extends StorageOperation{
        private OSS oss;
        private String bucketName;
        private String objectKey;


        public OssStorageOperation(InputStream inputStream, OutputStream outputStream, StorageOperationType type, long fileSize,OSS oss,String bucketName,String storageId) {
            super(inputStream, outputStream, type, fileSize);
            this.oss = oss;
            this.bucketName = bucketName;
            this.objectKey = storageId;
        }

        /**
         * Unwraps the proxy's IOException so callers of execute receive it directly.
         */
        @Override
        public void execute() throws IOException {
            try {
                super.execute();
            } catch (UndeclaredThrowableException e) {
                throw unwrap(e);
            }
        }

        /**
         * For IN and UPDATE, the content of ins is uploaded in one putObject call with no
         * metadata, and success means a non-empty ETag came back. Other types use the base
         * transfer.
         */
        @Override
        protected boolean doTransform() {
          // 不使用父类的方法，改为阿里云的相关代码  
          if(type != StorageOperationType.IN && type != StorageOperationType.UPDATE){
              return super.doTransform();
          }
            String etag = oss.putObject(this.bucketName, this.objectKey, ins, null).getETag();
          return !etag.isEmpty();
        }

        /**
         * For OUT, opens the object's content stream as ins before the base preHandler runs, so
         * the base code finds ins already set.
         */
        @Override
        protected void preHandler() {
            if(StorageOperationType.OUT == type){
                OSSObject oo = oss.getObject(bucketName, objectKey);
                ins = oo.getObjectContent();
            }
            super.preHandler();

        }

        /**
         * Nothing runs after success or failure, and the digest is not saved for OSS objects.
         */
        @Override
        protected void onSuccessHandler() {
        }

        @Override
        protected void onFailHandler() {

        }

        @Override
        protected void saveDigest(String digestResult) throws IOException {

        }

    }

    /**
     * Always reports valid; no connection is tried.
     */
    @Override
    public boolean isValid() {
        return true;
    }

}
