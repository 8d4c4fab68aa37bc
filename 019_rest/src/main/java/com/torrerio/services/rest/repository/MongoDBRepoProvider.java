/*
 * Implements a cache repository on MongoDB. Each group becomes a collection named "cache_" plus
 * the group name. Each entry is one document holding cacheName, content, type (a class name) and
 * an optional create_time, and a TTL index on create_time lets the server expire entries. A
 * per-instance Ehcache heap cache of 50 entries, keyed "group_cacheName", sits in front of reads:
 * get and contain consult it first, save and update refresh it after a successful write, and
 * remove evicts it. init must succeed before any other call, since the others use db and
 * memoryCache; destroy releases the client, the cache manager and the cache. Values pass through
 * the overridable serialize/deserialize pair.
 */
package com.torrerio.services.rest.repository;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.primitives.Primitives;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcernException;
import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.CachePersistenceException;
import org.ehcache.Status;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.core.Ehcache;
import org.ehcache.expiry.ExpiryPolicy;
import org.slf4j.cal10n.LocLogger;

public class MongoDBRepoProvider implements RepositoryProvider {

    private static ResourceManager resourceManager = new ResourceManager(
            "resource.rest");

    private static LocLogger logger = LogUtil.getLocLogger(
            MongoDBRepoProvider.class,
            resourceManager);

    /**
     * When this system property equals "true" in any case, init skips the getCollectionNames probe
     * and accepts the client without contacting the server.
     */
    public static final String DISABLECONNCHECK_PROP_KEY = "repository.MongoDBRepoProvider.disableConnCheck";
    private static final String cacheCollectionPrefix = "cache_";
    private static final String defaultDbName = "smcaches";
    private static final String cacheNameField = "cacheName";
    private static final String contentField = "content";
    private static final String typeField = "type";
    private static final String createTimeField = "create_time";
    /**
     * 168 hours is seven days; it is used whenever the setting gives zero or a negative value.
     */
    private static final int defaultHoursOfExpire = 168;
    /**
     * Used as the range end by the no-range overloads, so they return at most 2000 entries per
     * call.
     */
    private static final int defaultPageSize = 2000;
    private int hoursOfExpire;
    private MongoClient mongoClient;
    private DB db;
    /**
     * Serializes collection creation in save, so two threads that both find a group missing do not
     * both create its collection.
     */
    private Object writeLock = new Object();

    private CacheManager cacheManager;
    private Cache<String, Object> memoryCache;

    /**
     * Returns false without touching fields when the setting is the wrong type or invalid. After
     * the client exists, a failed probe or a missing cache manager calls destroy, so a failed init
     * leaves every field null. Connection and server selection time out after 3 seconds.
     */
    @Override
    public boolean init(RepositorySetting set) {
        if (!(set instanceof MongoDBRepoSetting)) {
            return false;
        }
        MongoDBRepoSetting setting = (MongoDBRepoSetting) set;
        if (!validateSetting(setting)) {
            return false;
        }
        hoursOfExpire = setting.hoursOfExpireAfter <= 0 ? defaultHoursOfExpire : setting.hoursOfExpireAfter;
        String dbName = StringUtils.isEmpty(setting.dbName) ? defaultDbName : setting.dbName;
        mongoClient = initMongoClient(setting, 3);
        db = mongoClient.getDB(dbName);
        if (!"true".equalsIgnoreCase(System.getProperty(DISABLECONNCHECK_PROP_KEY))) {
            if (!checkDb(db)) {
                destroy();
                return false;
            }
        }
        // The name includes host, port and the current milliseconds so separate instances get
        // distinct managers. For example, "memoryCacheForMongoRep_localhost_27017_" followed by
        // the millis. The same string also names the cache.
        String managerName = "memoryCacheForMongoRep_" + setting.host + "_" + setting.port + "_" + System.currentTimeMillis();
        cacheManager = createCacheManager(managerName);
        if (cacheManager == null) {
            destroy();
            return false;
        }
        memoryCache = createMemoryCache(cacheManager, managerName);
        return true;
    }

    /**
     * Any exception from listing collections counts as unreachable; with the 3-second server
     * selection timeout this returns false after roughly that long.
     */
    private boolean checkDb(DB db) {
        try {
            db.getCollectionNames();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null results are never put in the memory cache, so a missing key queries MongoDB on every
     * call. Values found in MongoDB are cached for five minutes.
     */
    @Override
    public Object get(String group, String cacheName) {
        Object obj = getFromMemoryCache(group, cacheName);
        if (obj != null) {
            return obj;
        }

        DBCollection collection = getExistingCollection(group);
        if (collection == null) {
            return null;
        }
        obj = findCacheValue(collection, cacheName);
        if (obj != null) {
            putToMemoryCache(group, cacheName, obj);
        }
        return obj;
    }

    private void putToMemoryCache(String group, String cacheName, Object obj) {
        String key = memoryCacheKey(group, cacheName);
        // 5 * 60 = 300 seconds, registered as both the idle and the live duration for this key,
        // but only when the cache's policy is TimeToIdleAndLiveExpiryPolicy; otherwise the put
        // uses whatever policy the cache has.
        int duration = 5 * 60;
        ExpiryPolicy expiryPolicy = memoryCache.getRuntimeConfiguration().getExpiryPolicy();
        if (expiryPolicy instanceof TimeToIdleAndLiveExpiryPolicy) {
            TimeToIdleAndLiveExpiryPolicy policy = (TimeToIdleAndLiveExpiryPolicy) expiryPolicy;
            policy.addIdleDuration(key, Duration.ofSeconds(duration));
            policy.addLiveDuration(key, Duration.ofSeconds(duration));
        }
        memoryCache.put(key, obj);
    }

    private void updateMemoryCache(String group, String cacheName, Object obj) {
        putToMemoryCache(group, cacheName, obj);
    }

    private Object getFromMemoryCache(String group, String cacheName) {
        return memoryCache.get(memoryCacheKey(group, cacheName));
    }
    private void removeFromMemoryCache(String group, String cacheName) {
        memoryCache.remove(memoryCacheKey(group, cacheName));
    }

    /**
     * Example: group "users" and name "42" give the key "users_42".
     */
    private String memoryCacheKey(String group, String cacheName) {
        return group + "_" + cacheName;
    }

    @Override
    public List<String> getAllStatusKeys(String group) {
        return getAllStatusKeys(group, 0, defaultPageSize);
    }

    /**
     * start is the number of documents skipped, and end - start is the count returned. For
     * example, start 0 and end 2000 give skip 0 and limit 2000. The order is whatever order the
     * server returns.
     */
    public List<String> getAllStatusKeys(String group, int start, int end) {
        List<String> list = new ArrayList<>();
        DBCollection collection = getExistingCollection(group);
        if (collection == null) {
            return list;
        }
        // The projection asks only for cacheName; MongoDB still returns _id, which is ignored.
        DBObject field = new BasicDBObject(cacheNameField, 1);
        // batchSize sets how many documents come back per round trip, not how many are returned in
        // total.
        int pageSize = 20;
        int limit = end - start;
        DBCursor cursor = collection.find(new BasicDBObject(), field).batchSize(pageSize).skip(start).limit(limit);
        while (cursor.hasNext()) {
            DBObject object = cursor.next();
            if (object.containsField(cacheNameField)) {
                list.add((String) object.get(cacheNameField));
            }
        }
        return list;
    }

    @Override
    public Map<String, Object> getAllStatusObject(String group) {
        return getAllStatusObject(group, 0, defaultPageSize);
    }

    /**
     * Each value is decoded through extractValue, so a document whose type is missing or whose
     * class cannot be loaded maps its name to null.
     */
    public Map<String, Object> getAllStatusObject(String group, int start, int end) {
        Map<String, Object> map = new HashMap<>();
        DBCollection collection = getExistingCollection(group);
        if (collection == null) {
            return map;
        }
        DBObject field = new BasicDBObject(cacheNameField, 1).append(contentField, 1).append(typeField, 1);
        int pageSize = 20;
        int limit = end - start;
        DBCursor cursor = collection.find(new BasicDBObject(), field).batchSize(pageSize).skip(start).limit(limit);
        while (cursor.hasNext()) {
            DBObject object = cursor.next();
            // If two documents share a cacheName, the later one overwrites the earlier one in the
            // map.
            if (object.containsField(cacheNameField)) {
                map.put((String) object.get(cacheNameField), extractValue(object));
            }
        }
        return map;
    }

    @Override
    public boolean contain(String group, String cacheKey) {
        if (getFromMemoryCache(group, cacheKey) != null) {
            return true;
        }
        DBCollection collection = getExistingCollection(group);
        if (collection == null) {
            return false;
        }

        BasicDBObject query = new BasicDBObject().append(cacheNameField, cacheKey);
        BasicDBObject field = new BasicDBObject().append(cacheNameField, 1);

        return collection.findOne(query, field) != null;
    }

    @Override
    public boolean save(String group, String cacheKey, Object obj, int holdTime) {
        DBCollection collection = getExistingCollection(group);
        if (collection == null) {
            synchronized (writeLock) {
                collection = getExistingCollection(group);
                if (collection == null) {
                    collection = createCollectionWithIndexes(group);
                }
            }
        }
        // The document has no update operators, so the upsert replaces the whole stored document,
        // including create_time, and each save restarts the TTL clock.
        boolean saved = upsertDocument(collection, cacheKey, buildDocument(cacheKey, obj, new Date()));
        if (saved) {
            updateMemoryCache(group, cacheKey, obj);
        }
        return saved;
    }

    @Override
    public boolean update(String groupId, String cacheName, Object toUpdated) {
        DBCollection collection = getExistingCollection(groupId);
        if (collection == null) {
            return false;
        }
        // $set omits create_time because buildDocument gets a null date, so updating an existing
        // entry keeps its TTL start; $setOnInsert sets create_time only when the upsert inserts a
        // new document.
        DBObject document = new BasicDBObject("$set", buildDocument(cacheName, toUpdated, null))
                .append("$setOnInsert", new BasicDBObject(createTimeField, new Date()));
        boolean updated = upsertDocument(collection, cacheName, document);
        if (updated) {
            updateMemoryCache(groupId, cacheName, toUpdated);
        }
        return updated;
    }

    /**
     * Upserts one document (upsert true, multi false) matched by cacheName. Write failures are
     * logged at debug and reported as false; exceptions outside MongoException propagate.
     * WriteConcernException is a MongoException subclass, so its catch must come first.
     */
    private boolean upsertDocument(DBCollection collection, String cacheName, DBObject document) {
        BasicDBObject query = new BasicDBObject(cacheNameField, cacheName);
        try {
            collection.update(query, document, true, false);
            return true;
        } catch (WriteConcernException e) {
            logger.debug("MongoDBRepoProvider.doUpdate.WriteConcernException", e);
        } catch (MongoException e) {
            logger.debug("MongoDBRepoProvider.doUpdate.MongoException", e);
        }
        return false;
    }

    @Override
    public boolean remove(String group, String cacheKey) {
        removeFromMemoryCache(group, cacheKey);
        DBCollection collection = getExistingCollection(group);
        if (collection == null) {
            return true;
        }
        try {
            collection.remove(new BasicDBObject(cacheNameField, cacheKey));
            return true;
        } catch (WriteConcernException e) {
            logger.debug("MongoDBRepoProvider.doUpdate.WriteConcernException", e);
        } catch (MongoException e) {
            logger.debug("MongoDBRepoProvider.doUpdate.MongoException", e);
        }
        return false;
    }

    @Override
    public void destroy() {

        Optional.ofNullable(db).ifPresent(d->{
            db = null;
        });
        Optional.ofNullable(mongoClient).ifPresent(mc ->{
            mongoClient.close();
            mongoClient = null;
        });
        Optional.ofNullable(cacheManager).ifPresent(manager -> {
            try {
                CacheManagerCreator.destroyManager(manager);
            } catch (CachePersistenceException e) {
                logger.warn(e.getMessage(), e);
            } finally {
                cacheManager = null;
            }
        });
        Optional.ofNullable(memoryCache).ifPresent(cache -> {
            if (memoryCache instanceof Ehcache) {
                Ehcache memoryCache1 = (Ehcache) cache;
                if (Status.AVAILABLE.equals(memoryCache1.getStatus())){
                    memoryCache1.close();
                }
            }
            memoryCache = null;
        });
    }

    /**
     * Returning null on failure lets init abort and call destroy.
     */
    private CacheManager createCacheManager(String managerName) {
        try {
            return CacheManagerCreator.newInstance(managerName);
        } catch (CacheException e) {
            logger.warn(e.getMessage(), e);
        }
        return null;
    }

    /**
     * The heap pool is capped at 50 entries, and the cache takes the manager's name.
     */
    private Cache createMemoryCache(CacheManager cacheManager, String managerName) {
        int maxEntries = 50;
        String cacheName = managerName;
        ResourcePoolsBuilder heap = ResourcePoolsBuilder.newResourcePoolsBuilder();
        return cacheManager.createCache(cacheName,
                CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Object.class, heap.heap(maxEntries)).build());
    }

    /**
     * Assigns RepositoryType.MongoDB directly on the caller's setting when its type is null. It
     * requires a non-empty host and a positive port.
     */
    private boolean validateSetting(MongoDBRepoSetting setting) {
        if (setting.type == null) {
            setting.type = RepositoryType.MongoDB;
        }
        if (StringUtils.isEmpty(setting.host)) {
            return false;
        }
        if (setting.port <= 0) {
            return false;
        }
        return true;
    }

    /**
     * date is null on the update path so $set leaves create_time alone, and a fresh Date on the
     * save path.
     */
    private DBObject buildDocument(String name, Object content, Date date) {

        SerializeResult serializeResult = serialize(content);
        BasicDBObject obj = new BasicDBObject()
                .append(cacheNameField, name)
                .append(contentField, serializeResult.content)
                .append(typeField, serializeResult.className);
        if (date != null) {
            obj.append(createTimeField, date);
        }
        return obj;
    }

    protected class SerializeResult {
        Object content;
        String className;
    }

    /**
     * obj must be non-null because getClass would throw NullPointerException. The stored class
     * name is what deserialize later passes to Class.forName.
     */
    protected SerializeResult serializeResultBase(Object obj) {
        SerializeResult result = new SerializeResult();
        result.content = obj;
        result.className = obj.getClass().getCanonicalName();
        return result;
    }

    @VisibleForTesting
    public static MongoClient initMongoClient(MongoDBRepoSetting cacheSetting, int timeoutSec) {

        ArrayList<MongoCredential> credentials = null;

        if (!StringUtils.isEmpty(cacheSetting.username)) {

            char[] pwdChars = cacheSetting.password == null ? new char[0] : cacheSetting.password.toCharArray();
            MongoCredential credential = MongoCredential.createCredential(cacheSetting.username,
                    StringUtils.isEmpty(cacheSetting.dbName) ? defaultDbName : cacheSetting.dbName, pwdChars);
            credentials = Lists.newArrayList(credential);
        }
        ServerAddress addr = new ServerAddress(cacheSetting.host, cacheSetting.port);

        MongoClientOptions options = MongoClientOptions.builder().connectTimeout(timeoutSec * 1000)
                .serverSelectionTimeout(timeoutSec * 1000).build();

        return credentials == null ? new MongoClient(addr, options) : new MongoClient(addr, credentials, options);
    }

    private Object findCacheValue(DBCollection collection, String cacheName) {
        BasicDBObject query = new BasicDBObject(cacheNameField, cacheName);
        BasicDBObject field = new BasicDBObject().append(contentField, 1).append(typeField, 1);
        DBObject resultObj = collection.findOne(query, field);

        return extractValue(resultObj);
    }

    /**
     * Returns null when there is no document or when the type field is not a String, so
     * deserialize never sees a missing class name.
     */
    private Object extractValue(DBObject resultObj) {
        if (resultObj == null) {
            return null;
        }
        if (!(resultObj.get(typeField) instanceof String)) {
            return null;
        }

        String className = (String) resultObj.get(typeField);

        return deserialize(className, resultObj.get(contentField));
    }

    /**
     * Creates a non-capped collection, then an index on cacheName and a TTL index on create_time.
     * expireAfterSeconds is hoursOfExpire * 3600, so 168 hours gives 604800. Documents without
     * create_time are not expired by that index.
     */
    private DBCollection createCollectionWithIndexes(String group) {
        BasicDBObject optionsObj = new BasicDBObject().append("capped", false);

        db.createCollection(collectionName(group), optionsObj);

        DBCollection collection = getExistingCollection(group);

        if (collection == null) {
            return null;
        }

        BasicDBObject nameIndexObj = new BasicDBObject().append(cacheNameField, 1);
        collection.createIndex(nameIndexObj);

        int secondsOfExpire = hoursOfExpire * 60 * 60;
        BasicDBObject timeIndexOptionsObj = new BasicDBObject().append("expireAfterSeconds", secondsOfExpire);
        BasicDBObject timeIndexObj = new BasicDBObject().append(createTimeField, 1);
        collection.createIndex(timeIndexObj, timeIndexOptionsObj);

        return collection;
    }

    /**
     * Every lookup lists all collection names from the server, so each get, save or remove makes
     * this round trip.
     */
    private DBCollection getExistingCollection(String group) {
        String collectionName = collectionName(group);
        if (!db.getCollectionNames().contains(collectionName)) {
            return null;
        }
        return db.getCollection(collectionName);
    }

    private String collectionName(String group) {
        return cacheCollectionPrefix + group;
    }


    /**
     * Unknown classes yield null instead of an exception, and callers then return null.
     */
    protected Class<?> safeClassForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Primitive and wrapper types come back exactly as MongoDB stored them. Any other class
     * requires a String, which FastJSONUtils parses into that class; non-string content yields
     * null.
     */
    protected Object deserialize(String className, Object valueFromMongo) {
        Class<?> clazz = safeClassForName(className);
        if (clazz == null) {
            return null;
        }
        if (clazz.isPrimitive()) {
            return valueFromMongo;
        }
        if (Primitives.isWrapperType(clazz)) {
            return valueFromMongo;
        }
        if (!(valueFromMongo instanceof String)) {
            return null;
        }
        return FastJSONUtils.parse((String) valueFromMongo, clazz);
    }

    /**
     * Wrapper values are stored as is; everything else, including String, is converted to a JSON
     * string by FastJSONUtils.
     */
    protected SerializeResult serialize(Object obj) {
        SerializeResult result = serializeResultBase(obj);
        if (!obj.getClass().isPrimitive() && !Primitives.isWrapperType(obj.getClass())) {
            result.content = FastJSONUtils.toFastJson(obj);
        }
        return result;
    }

}
