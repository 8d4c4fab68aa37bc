/*
 * Copies data items from the shared source storage into a catalog storage chosen by a subclass,
 * and records a mapping from source id to catalog storage id through a DAO. importData and update
 * filter the item, mark its id as importing, and call importWithRetry, which repeatedly calls
 * doImport. doImport streams the source into the catalog through a pipe: a pooled thread writes
 * while the calling thread reads. The find variant with a timeout polls the importing set once per
 * second before it reads the mapping. Subclasses supply the supported types, the geographic-info
 * check, the catalog storage and its store type.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataMetaInfo;
import com.torrerio.iportal.web.commontypes.DynamicDataStoreType;
import com.torrerio.iportal.web.components.DynamicDataStore;
import com.torrerio.iportal.web.dao.DataCatalogStorageIdDao;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.cal10n.LocLogger;

public abstract class AbstractDataCatalogStore implements DynamicDataStore {

    private static final LocLogger logger = LogUtil.getLocLogger(AbstractDataCatalogStore.class, ResourceManager.getCommontypesResource());

    private static final int defaultPoolSize=5;

    private DataCatalogStorageIdDao dataCatalogStorageIdDao;

    /**
     * Retry limit for importWithRetry; attempts run at retryCount 0..importRetry, so the default 3
     * allows up to four attempts.
     */
    private int importRetry = 3;

    private final ExecutorService executor;
    /**
     * Ids whose import or update is in progress; find(id, type, timeoutSeconds) reads it from
     * other threads, hence a concurrent set.
     */
    private Set<Integer> importingIds = Sets.newConcurrentHashSet();

    public AbstractDataCatalogStore(){
        this(defaultPoolSize);
    }
    public AbstractDataCatalogStore(int poolSize){
        // Threads here run only the writer side of each pipe in doImport; when all are busy, a new
        // writer task waits in the queue and the reading caller blocks in targetStorage.add until
        // a thread frees.
        executor = Executors.newFixedThreadPool(poolSize, new NamedThreadFactory("DataCatalogStore.executor"));
    }

    public DataCatalogStorageIdDao getDataCatalogStorageIdDao(){
        return dataCatalogStorageIdDao;
    }

    public void setDataCatalogStorageIdDao (DataCatalogStorageIdDao dataCatalogStorageIdDao){
        this.dataCatalogStorageIdDao=dataCatalogStorageIdDao;
    }

    /**
     * Fetched from the StorageManager singleton on every call; importWithRetry fetches it again
     * for each retry.
     */
    public Storage getSrcStorage() {
        return StorageManager.getInstance().getStorageInstance();
    }

    public void setImportRetry(int importRetry) {
        this.importRetry = importRetry;
    }

    @Override
    public String importData(DataItem srcItem) {
        if(!support(srcItem.type) || !hasGeographicInfo(srcItem)) return null;//先过滤掉不支持的类型和不带地理信息的文件
        // A null catalog storage returns before the id is marked as importing, so timed finds do
        // not wait for it.
        Storage catalogStorage = getCatalogStorage();
        if (catalogStorage == null) return null;
        try {
            // Marking before the import lets timed finds wait; the finally block unmarks the id
            // even if the import or the DAO put throws.
            importingIds.add(srcItem.id);

            String catalogStorageId = importWithRetry(srcItem, getSrcStorage(), catalogStorage, 0, importRetry);
            // Null after all attempts fail or after an interrupt; no mapping is stored then.
            if (catalogStorageId == null) return null;
            getDataCatalogStorageIdDao().put(srcItem.id,catalogStorageId);
            return catalogStorageId;
        } finally {
            importingIds.remove(srcItem.id);
        }
    }

    @Override
    public String update(DataItem srcItem) {
        if(!support(srcItem.type) || !hasGeographicInfo(srcItem)) return null;//先过滤掉不支持的类型和不带地理信息的文件
        Storage catalogStorage = getCatalogStorage();
        if (catalogStorage == null) return null;
        try {
            importingIds.add(srcItem.id);

            // The old catalog copy and mapping go first while the id is still marked, so timed
            // finds wait rather than see the gap; if the new import then fails, the item is left
            // without a mapping.
            remove(srcItem.id);

            String catalogStorageId = importWithRetry(srcItem, getSrcStorage(), catalogStorage, 0, importRetry);
            if (catalogStorageId == null) return null;
            getDataCatalogStorageIdDao().put(srcItem.id,catalogStorageId);
            return catalogStorageId;
        } finally {
            importingIds.remove(srcItem.id);
        }
    }

    @Override
    public boolean support(DataItem.DataItemType dataItemType) {
        return supportDataTypes().contains(dataItemType);
    }

    abstract public Set<DataItem.DataItemType> supportDataTypes();

    //判断dataItem当中是否带地理信息
    abstract public boolean hasGeographicInfo(DataItem dataItem);

    /**
     * Recursive; retryCount is compared before it is incremented, so with retryLimit 3 calls at 0,
     * 1, 2 and 3 try the import and the call at 4 returns null. An InterruptedException is never
     * retried.
     */
    private String importWithRetry(DataItem srcItem, Storage srcStorage, Storage targetStorage, int retryCount, int retryLimit) {
        if (retryCount++ > retryLimit) return null;
        try {
            return doImport(srcItem, srcStorage, targetStorage);
        } catch (InterruptedException e) {
            logger.warn(e.getMessage(), e);
            Thread.currentThread().interrupt();//Restore interrupted state
            return null;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            // Retries with a freshly fetched source storage but the same target storage.
            return importWithRetry(srcItem, getSrcStorage(), targetStorage, retryCount, retryLimit);
        }
    }

    /**
     * Builds a new item holding only type, file name and five metadata fields; the returned id is
     * whatever storageId the catalog add leaves on metaData, null if none.
     */
    private String doImport(DataItem srcItem, Storage srcStorage, Storage targetStorage) throws IOException, InterruptedException, ExecutionException {
        DataItem metaData = new DataItem();

        metaData.type = srcItem.type;
        metaData.fileName = srcItem.fileName;
        metaData.dataMetaInfo = new DataMetaInfo();
        if (srcItem.dataMetaInfo != null) {
            metaData.dataMetaInfo.setxIndex(srcItem.dataMetaInfo.getxIndex());
            metaData.dataMetaInfo.setyIndex(srcItem.dataMetaInfo.getyIndex());
            metaData.dataMetaInfo.setSeparator(srcItem.dataMetaInfo.getSeparator());
            metaData.dataMetaInfo.setFieldTypes(srcItem.dataMetaInfo.getFieldTypes());
            metaData.dataMetaInfo.setFirstRowIsHead(srcItem.dataMetaInfo.getFirstRowIsHead());
        }

        // Reading and writing on separate threads is required, since piped streams used from one
        // thread can deadlock once the pipe buffer fills.
        try (PipedInputStream pipedInputStream = new PipedInputStream()) {
            Future<Object> future = executor.submit(() -> {
                // Closing the output stream gives the reader end of stream, so targetStorage.add
                // can return.
                try (PipedOutputStream pipedOutputStream = new PipedOutputStream(pipedInputStream)) {
                    srcStorage.output(srcItem.storageId, pipedOutputStream,0L,-1L, null);
                }
                return null;
            });
            targetStorage.add(metaData, pipedInputStream, null, -1L);
            // Waits for the writer and rethrows its failure as ExecutionException, which
            // importWithRetry retries. The partial catalog copy is deleted first.
            try {
                future.get();
            } catch (ExecutionException e) {
                if (metaData.storageId != null) {
                    targetStorage.delete(metaData.storageId);
                }
                throw e;
            }
        } catch (InterruptedException e) {
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
            Thread.currentThread().interrupt();
        } catch (IllegalArgumentException | IllegalStateException e) {
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
        }
        return metaData.storageId;
    }

    protected abstract Storage getCatalogStorage();

    @Override
    public Map<DynamicDataStoreType, String> find(int id, DataItem.DataItemType type,int timeoutSeconds) throws TimeoutException, InterruptedException {
        if (!importingIds.contains(id))
            return find(id, type);

        // With timeoutSeconds 3 and the import still running, the method sleeps at 3, 2 and 1,
        // then throws at 0, waiting about three seconds; recursion depth equals timeoutSeconds.
        if (timeoutSeconds <= 0)
            throw new TimeoutException("DynamicDataStorage import is not complete !");

        TimeUnit.SECONDS.sleep(1);
        return find(id, type, timeoutSeconds - 1);
    }

    @Override
    public Map<DynamicDataStoreType, String> find(int id, DataItem.DataItemType type) {
        // Returns an empty map when no mapping exists, otherwise a single entry keyed by the
        // subclass's store type.
        String storageId = getDataCatalogStorageIdDao().get(id);
        if(storageId == null)
            return Collections.emptyMap();
        Map<DynamicDataStoreType,String> storageIdMap = new EnumMap<DynamicDataStoreType, String>(DynamicDataStoreType.class);
        storageIdMap.put(getStorageType(),storageId);
        return storageIdMap;
    }

    protected abstract DynamicDataStoreType getStorageType();

    @Override
    public void remove(int id) {
        // Nothing happens without a mapping; a failed catalog delete is only logged and the
        // mapping is still removed.
        String storageId = getDataCatalogStorageIdDao().get(id);
        if (storageId == null) return;

        try {
			Storage catalogStorage = getCatalogStorage();
			if (catalogStorage != null) {
				catalogStorage.delete(storageId);
			}
        } catch (IOException e) {
            logger.warn("delete storageId from datacatalog error:" + storageId, e);
        }
        
        getDataCatalogStorageIdDao().remove(id);

    }

    @Override
    public boolean isValid() {
        // Calls getCatalogStorage twice, once for the null check and once for validity.
        return getCatalogStorage() != null && getCatalogStorage().isValid();
    }

	@Override
	public String select() {
		// No null check here, unlike isValid; the string from the catalog storage is returned as
		// is.
		return getCatalogStorage().getStorageIds();
	}
}
