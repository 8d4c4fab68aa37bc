/*
 * Manages data-item resources by combining relational DAOs, a remote JDBC data server reached over
 * HTTP, a search index and file storage. Creating, updating and deleting an item writes its row,
 * then replaces its tags and permissions, refreshes the resource count snapshot and pushes the
 * change to the index. Database-backed items keep their connection details only on the JDBC data
 * server, keyed by the item id. The DAO row keeps an MD5 of connection plus owner so that the same
 * registration is refused. Content preview copies the stored file to a temporary file, parses it
 * by type and always deletes it. Service ids and addresses are derived from names, service types
 * and monitor node data, and startup can register a metadata database with retries.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.torrerio.iportal.common.commontypes.ResolveParameter;
import com.torrerio.iportal.common.converter.CsvConvertor;
import com.torrerio.iportal.common.converter.EasyExcelConvertor;
import com.torrerio.iportal.common.converter.ShapefileConvertor;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.search.commontypes.UpdateResourceEntity;
import com.torrerio.iportal.web.cache.RegistrationFailedTimesCache;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.ChangeParameter;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.commontypes.DataCapacityInfo;
import com.torrerio.iportal.web.commontypes.DataContentInfo;
import com.torrerio.iportal.web.commontypes.DataContentSearchParameter;
import com.torrerio.iportal.web.commontypes.DataDownloadRecord;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemAttributes;
import com.torrerio.iportal.web.commontypes.DataItemCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.DataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.DatabaseInfo;
import com.torrerio.iportal.web.commontypes.GPAConfig;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.commontypes.PublishValidateParameter;
import com.torrerio.iportal.web.commontypes.RegisterDBConnectionInfo;
import com.torrerio.iportal.web.commontypes.RegisterDBTypeEnum;
import com.torrerio.iportal.web.commontypes.RelationshipInfo;
import com.torrerio.iportal.web.commontypes.ResDownloadCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResourceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.commontypes.TableContent;
import com.torrerio.iportal.web.commontypes.TableNameSearchParameter;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.commontypes.UserDataCapacityParameter;
import com.torrerio.iportal.web.commontypes.UserExtension;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataSharedDirComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.components.ResStatisticsComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.CommonDao;
import com.torrerio.iportal.web.dao.DataItemCheckInfoDao;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.DataItemServiceDao;
import com.torrerio.iportal.web.dao.DataItemServicesCheckInfoDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.KeycodeResourceDao;
import com.torrerio.iportal.web.dao.ManagerPermissionDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.UserExtensionDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.dao.impl.RelationshipStorageIdDaoImpl;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.BizDataCrypto;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.DataServiceTypeConfiguration;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.iportal.web.utils.datapublishment.UrlManager;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ModulesConfig;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StringEncryptionUtil;
import com.torrerio.services.util.Tool;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.geotools.referencing.CRS;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the name dataItemComponent; most DAO-only methods are pass-throughs, while the
 * private helpers below hold the ordering rules for remote registration, cleanup and file parsing.
 */
@Service("dataItemComponent")
public class DataItemComponentImpl implements DataItemComponent {
    /**
     * Service node value that buildAddress treats specially: such services get an address under
     * the configured JDBC data server root instead of a monitored node address.
     */
    public static final String JDBC_DATA_SERVER = "jdbc-data-server";
    /**
     * Pause between the five reachability checks made by initDataMetaInfoDBAsync; it is an
     * instance field rather than a constant, so it can be changed on a live instance.
     */
    int retryIntervalSeconds = 30;
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Guards the check-then-increment loop of createUniqueServiceId so that two threads on this
     * instance do not walk the candidate ids at the same time.
     */
    private Object serviceIdLock = new Object();
    @Autowired
    private DataItemDao dataItemDao;
    @Autowired
    private DataItemServiceDao dataServiceInfoDao;
    @Autowired
    private DataItemCheckInfoDao dataItemCheckInfoDao;
    @Autowired
    private DataItemServicesCheckInfoDao dataItemServicesCheckInfoDao;
    @Autowired
    private IportalPermissionDao iportalPermissionDao;
    @Autowired
    private TagDao tagDao;
    @Autowired
    private DirectoryInfoDao directoryInfoDao;
    @Autowired
    private UserExtensionDao userExtensionDao;
    @Autowired
    private DepartmentComponent departmentComponent;
    @Autowired
    private ManagerPermissionDao managerPermissionDao;
    @Autowired
    private ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;
    @Autowired
    private RelationshipStorageIdDaoImpl relationshipStorageIdDao;
    @Autowired
    private KeycodeResourceDao keycodeResourceDao;
    @Autowired
    private CommonDao commonDao;
    @Autowired
    private UserFavoriteResourceDao userFavoriteResourceDao;
    @Autowired
    private DataSharedDirComponent dataSharedDirComponent;
    @Autowired
    private ResStatisticsComponent resStatisticsComponent;
    @Autowired
    private CheckInfoDao checkInfoDao;
    @Autowired
    private IportalSettingManager iportalSettingManager;
    /**
     * Per-user counter of failed database registrations; callers increase it before a remote
     * attempt and reduce it only after success, so each failure leaves a net increase of one.
     */
    @Autowired
    private RegistrationFailedTimesCache registrationFailedTimesCache;
    @Autowired
    private PropertiesComponent propertiesComponent;

    private static final LocLogger logger = LogUtil.getLocLogger(DataItemComponentImpl.class, resourceManager);
    private static final String TEMP_PATH_KEY = "tempPath";
    private static final String UTF8_ENCODING = "UTF-8";
    private static final String DEFAULT_SEPARATOR = ",";
    private static final String PATH_SEPARATOR = "/";

    /**
     * Shared HTTP client for every call to the JDBC data server; it stays null until getClient
     * first builds it and is closed by destroy.
     */
    protected HttpClient client = null;

    /**
     * Path segment appended to the JDBC server root, followed by a slash and the data id, for
     * reading and updating one stored connection.
     */
    private static final String DB_CONNECTION_INFOS_PATH = "/dbconnectioninfos";
    /**
     * Passed unchanged to UrlTool.getHttpClient when the shared client is first built.
     */
    private static final int HTTP_CLIENT_TIMEOUT = 6000;

    /**
     * Lists items for the requesting user. When directory ids are given, the ids are first
     * narrowed to resources in those directories visible to that user; if none remain, an empty
     * page is returned without querying items. With isNotInDir set, the directory DAO is called
     * with null directory ids and its answer becomes the resource filter.
     */
    @Override
    public Page<DataItem> getDataItemsByUser(DataItemSearchParameter parameter) {
        if (ArrayUtils.isNotEmpty(parameter.dirIds)) {
            Integer[] dirResourceIds = ListTool.toArray(directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(parameter.dirIds), BasicDirInfo.DirectoryResourceType.DATA, true, parameter.currentUser.name));
            if (ArrayUtils.isEmpty(dirResourceIds)) {
                Page<DataItem> page = new Page<>();
                // The user object is cleared before the parameter is echoed back in the page, so
                // it is never serialized into the response.
                parameter.currentUser = null;
                page.setSearchParameter(parameter);
                page.content = Lists.newArrayList();
                return page;
            } else {
                parameter.resourceIds = dirResourceIds;
            }

        } else if (parameter.isNotInDir != null && parameter.isNotInDir) {
            parameter.resourceIds = ListTool.toArray(directoryInfoDao.getResourceIdsByDirIds(null, BasicDirInfo.DirectoryResourceType.DATA, true, parameter.currentUser.name));
        }

        // The DAO may return null, which becomes an empty page; its content may still be null,
        // which fillAuthorizeSettings tolerates.
        Page<DataItem> page = dataItemDao.selectDataItems(parameter);
        //防止返回空值。
        if (page == null) {
            page = new Page<>();
        }
        // Each returned item gets its combined user, group and department permission list.
        fillAuthorizeSettings(page.content);
        parameter.currentUser = null;
        page.setSearchParameter(parameter);
        return page;
    }

    /**
     * Exactly seven enum values count as database-backed; only these carry connection details that
     * live on the JDBC data server. A null type is not database-backed.
     */
    @Override
    public boolean isDBDataItemType(DataItem.DataItemType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
            case MYSQL:
            case POSTGIS:
            case POSTGRESQL:
            case YUKON:
            case DM:
            case HIGHGO:
            case KINGBASE:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Inserts a new item and everything attached to it. For database types the connection details
     * are detached from the metadata, validated, hashed and checked for duplicates before the
     * insert, then registered remotely once the row has an id. Because the method is transactional
     * and the failures throw unchecked HttpExceptions, a failed remote registration after the
     * insert rolls back the row, though remote side effects stay.
     */
    @Override
    @Transactional
    public boolean addDataItem(DataItem item) {
        if (item == null) {
            return false;
        }
        // 初始化资源检测状态
        item.checkStatus = IportalResourceCheckUtil.initResourceCheckStatus(ResourceEntity.ResourceType.DATA);

        // Placeholder for non-database types; it is only read inside the database branches, so its
        // empty content never reaches the server.
        DatabaseInfo databaseInfo = new DatabaseInfo();
        if (isDBDataItemType(item.type)) {
            databaseInfo = item.dataMetaInfo.getDatabaseInfo();
            // Detaching the connection info keeps the host and credentials out of the metadata
            // persisted with the row.
            item.dataMetaInfo.setDatabaseInfo(null);

            checkConnection(databaseInfo);
            // The hash input includes the owner, so one user registering the same connection twice
            // gets the same hash and is refused, while two users get different hashes. A null hash
            // from a missing username is refused as well.
            item.MD5 = computeConnectionMd5(databaseInfo.connectionInfo, item.userName);
            if (StringUtils.isEmpty(item.MD5) || CollectionUtils.isNotEmpty(dataItemDao.getDataItemByMD5(new String[]{item.MD5}))) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATABASE_CONNECTION_INFO_EXIST));
            }
        }

        // Workspace credentials are encrypted in place, so the inserted item and the index
        // document built from it hold ciphertext.
        if (DataItem.DataItemType.DB_WORKSPACE.equals(item.type)) {
            WorkspaceConnectionInfo workspaceConnectionInfo = item.dataMetaInfo.getDbWorkspaceConnectionInfo();
            workspaceConnectionInfo.username = BizDataCrypto.encrypt(workspaceConnectionInfo.username);
            workspaceConnectionInfo.password = BizDataCrypto.encrypt(workspaceConnectionInfo.password);
        }

        Boolean res = dataItemDao.insertDataItem(item);
        if (res) {
            // The generated id is read back from the item, so the DAO insert must have populated
            // item.id.
            Integer dataId = item.id;
            if (isDBDataItemType(item.type)) {
                // The remote connection record shares the data item's id, which later lookups,
                // updates and deletions use as the key.
                databaseInfo.id = dataId;
                registerDatabaseInfo(databaseInfo, item.userName);
                // Status is marked OK only after remote registration succeeded, since
                // registerDatabaseInfo throws otherwise.
                dataItemDao.updateStatus(item.id, StoredItemInfo.Status.OK);
            }

            tagDao.insertDataTags(dataId, item.userName, item.tags);
            iportalPermissionDao.insertDataPermissions(dataId, item.authorizeSetting);

            // The snapshot recounts all items after the insert, so it reflects the new total.
            updateDataItemCountSnapShot();

            ResourceESMessenger.getInstance().createDataItem(item);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Validates a connection before it is sent anywhere. It needs a positive port, a database type
     * and non-empty host, username, password, database name and schema. It also refuses a
     * connection that matches the portal's own pooled datasource.
     */
    @Override
    public void checkConnection(DatabaseInfo databaseInfo) {
        if (databaseInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATABASE_CONNECTION_PARAM_INCORRECT));
        }

        RegisterDBConnectionInfo connectionInfo = databaseInfo.connectionInfo;
        if (connectionInfo == null || connectionInfo.port == null || connectionInfo.port <= 0 || connectionInfo.dbType == null
            || StringUtils.isAnyEmpty(connectionInfo.host, connectionInfo.username, connectionInfo.password,
                connectionInfo.dbName, connectionInfo.schema)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATABASE_CONNECTION_PARAM_INCORRECT));
        }

        IportalSetting iportalSetting = iportalSettingManager.getIportalSetting();
        // Matching the pool means: the pool JDBC URL contains "host:port" and the database name,
        // the username is equal, and the password equals the decrypted pool password. For example
        // host dbhost, port 5432 is looked for as "dbhost:5432".
        if (iportalSetting != null && iportalSetting.dataSourceConnectionPoolInfo != null && StringUtils.isNotEmpty(iportalSetting.dataSourceConnectionPoolInfo.jdbcUrl)
            && iportalSetting.dataSourceConnectionPoolInfo.jdbcUrl.contains(connectionInfo.host + ":" + connectionInfo.port)
            && iportalSetting.dataSourceConnectionPoolInfo.jdbcUrl.contains(connectionInfo.dbName)
            && connectionInfo.username.equals(iportalSetting.dataSourceConnectionPoolInfo.username)
            && connectionInfo.password.equals(StringEncryptionUtil.decrypt(iportalSetting.dataSourceConnectionPoolInfo.password))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATABASE_CONNECTION_INFO_NOT_ALLOWED));
        }
    }

    /**
     * The counter is raised before the remote call and lowered only on success, so an exception or
     * a failed result leaves it raised for this user.
     */
    private void registerDatabaseInfo(DatabaseInfo databaseInfo, String currentUserName) {
        registrationFailedTimesCache.increaseRegistrationFailedTimes(currentUserName);
        MethodResult result = doAddDatabaseInfoToServer(databaseInfo);
        if (result != null && result.isSucceed()) {
            registrationFailedTimesCache.reduceRegistrationFailedTimes(currentUserName);
        } else {
            // The server's own error message is preferred; a missing result or error falls back to
            // the generic bad-parameter message.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, result != null && result.getError() != null ? result.getError().getErrorMsg() : resourceManager.getMessage(IPortalResource.DATABASE_CONNECTION_PARAM_INCORRECT));
        }
    }

    /**
     * POSTs the whole DatabaseInfo as JSON to the add URL derived from the server root and parses
     * the body as a MethodResult. An I/O failure becomes a 400 HttpException, and the response is
     * always closed. Being protected, it can be overridden.
     */
    protected MethodResult doAddDatabaseInfoToServer(DatabaseInfo connectionInfo) {
        HttpResponse response = null;
        UrlManager manager = new UrlManager(getQueryUserDBRootUrl(), "");
        try {
            response = postJsonToServer(manager.getAddDBConnectionInfoUrl(), connectionInfo);
            return JSON.parseObject(EntityUtils.toString(response.getEntity()), MethodResult.class);
        } catch (IOException e) {
            logger.warn(e.getMessage());
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.QUERY_DATABASE_SERVICE_ERROR));
        } finally {
            HttpClientUtils.closeQuietly(response);
        }
    }

    /**
     * Returns the configured JDBC data server root with one trailing slash removed, so "a/b/"
     * becomes "a/b" and "a/b//" becomes "a/b/". A missing configuration or a value UrlTool does
     * not accept as a URL becomes a 400 HttpException.
     */
    protected String getQueryUserDBRootUrl() {
        ModulesConfig config = iportalSettingManager.getIportalSetting().modulesConfig;
        if (config != null && config.jdbcDataServerConfig != null && !StringUtils.isEmpty(config.jdbcDataServerConfig.serverRootUrl)
            && UrlTool.isUrl(config.jdbcDataServerConfig.serverRootUrl)) {
            return config.jdbcDataServerConfig.serverRootUrl.endsWith("/") ? config.jdbcDataServerConfig.serverRootUrl.substring(0, config.jdbcDataServerConfig.serverRootUrl.length() - 1) : config.jdbcDataServerConfig.serverRootUrl;
        }
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATA_JDBC_SERVICE_ADDRESS_ERROR));
    }

    /**
     * Hashes the connection's string form followed by the username into 32 lowercase hex
     * characters, two per digest byte. It returns null for a null connection, an empty username or
     * an unavailable MD5 algorithm.
     */
    private String computeConnectionMd5(RegisterDBConnectionInfo connectionInfo, String username) {
        if (connectionInfo == null || StringUtils.isEmpty(username)) {
            return null;
        }
        // The driver field is blanked on the caller's object before hashing, so the driver value
        // never changes the hash; the blank value stays on the object afterwards.
        connectionInfo.driver = "";
        String connectionInfoStr = connectionInfo + username;
        MessageDigest instance;
        byte[] digest;
        try {
            instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            instance.update(connectionInfoStr.getBytes());
            digest = instance.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : digest) {
            stringBuilder.append(String.format("%02x", b));
        }
        return stringBuilder.toString();
    }

    /**
     * All-or-nothing: a single id without DELETE permission makes the call return false and
     * nothing is deleted.
     */
    @Override
    public boolean deleteDataItem(List<Integer> ids, User currentUser) {
        if (checkDeletePermissions(ids, currentUser)) {
            return deleteDataItems(ids);
        } else {
            return false;
        }
    }

    /**
     * An empty id list passes, since no id fails the check.
     */
    private boolean checkDeletePermissions(List<Integer> ids, User currentUser) {
        for (int id : ids) {
            if (!iportalPermissionDao.hasDataPermissionByUser(id, currentUser, IportalDataAuthorizeEntity.DataPermissionType.DELETE)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getStorageIdByDataItemId(String dataItemId) {
        return dataItemDao.getStorageIdByDataItemId(dataItemId);
    }

    @Override
    public boolean increamentDataSize(Integer dataItemId, long addSize) {
        return dataItemDao.increamentDataSize(dataItemId, addSize);
    }

    @Override
    public boolean setDataSize(Integer dataItemId, long size) {
        return dataItemDao.setDataSize(dataItemId, size);
    }

    /**
     * Updates an item for a user holding DELETE permission. For database types the stored
     * connection is fetched with full details, and only username, password and options are taken
     * from the input, so host, port, database name and schema cannot change through this path.
     */
    @Override
    public boolean updateDataItem(DataItem dataItem, User currentUser) {
        if (isDBDataItemType(dataItem.type)) {
            DatabaseInfo existDbInfo = getDatabaseInfo(dataItem.id, true);
            DatabaseInfo inputDbInfo = dataItem.dataMetaInfo.getDatabaseInfo();
            existDbInfo.connectionInfo.username = inputDbInfo.connectionInfo.username;
            existDbInfo.connectionInfo.password = inputDbInfo.connectionInfo.password;
            existDbInfo.connectionInfo.options = inputDbInfo.connectionInfo.options;
            dataItem.dataMetaInfo.setDatabaseInfo(existDbInfo);
        }

        // The resource check status is reset, so the edited item is checked again.
        dataItem.checkStatus = IportalResourceCheckUtil.initResourceCheckStatus(ResourceEntity.ResourceType.DATA);

        // A null user or missing permission becomes a 401 HttpException rather than a false
        // return.
        if (currentUser != null && hasDataPermissionByUser(dataItem.id, currentUser, IportalDataAuthorizeEntity.DataPermissionType.DELETE)) {
            return saveDataItemUpdate(dataItem);
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED, "user"));
        }
    }

    /**
     * Skips both the permission check and the connection merge, so any DatabaseInfo inside the
     * item is validated and sent to the server exactly as given.
     */
    @Override
    public boolean updateDataItemIgnorePermission(DataItem dataItem) {
        return saveDataItemUpdate(dataItem);
    }

    /**
     * Asks the JDBC data server to drop the connection records for these data ids. An empty or
     * null list returns true without a request. I/O errors are logged at debug level and, like an
     * unsuccessful or missing result, reported as false.
     */
    @Override
    public boolean deleteDBDataConnectionInfo(List<Integer> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return true;
        }

        UrlManager manager = new UrlManager(getQueryUserDBRootUrl(), "");

        MethodResult methodResult = null;
        HttpResponse httpResponse = null;
        try {
            httpResponse = postJsonToServer(manager.getDeleteDBConnectionInfoUrl(), ids);
            methodResult = JSON.parseObject(EntityUtils.toString(httpResponse.getEntity()), MethodResult.class);
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        } finally {
            HttpClientUtils.closeQuietly(httpResponse);
        }

        if (methodResult == null || !methodResult.isSucceed()) {
            return false;
        }
        return true;
    }

    /**
     * Order matters: the remote connection is validated and updated first, and a failed remote
     * update returns false before any local write. Afterwards the row is updated, tags and
     * permissions are replaced by delete-then-insert, orphaned check info is cleaned up and the
     * index is updated. Tags, permissions and index are rewritten even when the row update returns
     * false.
     */
    private boolean saveDataItemUpdate(DataItem dataItem) {
        if (dataItem == null) {
            return false;
        }
        if (isDBDataItemType(dataItem.type) && dataItem.dataMetaInfo != null && dataItem.dataMetaInfo.getDatabaseInfo() != null) {
            DatabaseInfo databaseInfo = dataItem.dataMetaInfo.getDatabaseInfo();
            checkConnection(databaseInfo);
            databaseInfo.id = dataItem.id;
            if (!putDatabaseInfoToServer(databaseInfo)) {
                return false;
            }
            // The hash is recomputed from the connection as sent, keeping the stored MD5 in step
            // with the remote record.
            dataItem.MD5 = computeConnectionMd5(databaseInfo.connectionInfo, dataItem.userName);
        }
        boolean result = dataItemDao.updateDataItem(dataItem);
        List<Integer> ids = new ArrayList<>();
        ids.add(dataItem.id);
        tagDao.deleteDataTags(ids);
        tagDao.insertDataTags(dataItem.id, dataItem.userName, dataItem.tags);
        iportalPermissionDao.deleteDataPermission(ids);
        iportalPermissionDao.insertDataPermissions(dataItem.id, dataItem.authorizeSetting);
        // Cleanup runs with the item's current MD5 and type and deletes check info only when no
        // data item with that MD5 and type is found.
        deleteDataCheckInfoWhenNoDataExisted(dataItem.MD5, dataItem.type);
        ResourceESMessenger.getInstance().updateResourceItem(dataItem, true);
        return result;
    }

    /**
     * PUTs only the connectionInfo part as JSON to the per-id URL. An I/O failure becomes a 400
     * HttpException; a parsed result that is missing or unsuccessful gives false.
     */
    private boolean putDatabaseInfoToServer(DatabaseInfo databaseInfo) {
        HttpPut httpPut = new HttpPut(getQueryUserDBRootUrl() + DB_CONNECTION_INFOS_PATH + PATH_SEPARATOR + databaseInfo.id);
        httpPut.setEntity(EntityBuilder.create().setText(JSON.toJSONString(databaseInfo.connectionInfo))
                .setContentType(ContentType.APPLICATION_JSON).build());
        MethodResult result = null;
        HttpResponse response = null;
        try {
            response = getClient().execute(httpPut);
            result = JSON.parseObject(EntityUtils.toString(response.getEntity()), MethodResult.class);
        } catch (IOException e) {
            logger.warn(e.getMessage());
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.QUERY_DATABASE_SERVICE_ERROR));
        } finally {
            HttpClientUtils.closeQuietly(response);
        }

        if (result != null && result.isSucceed()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean updateServiceStatus(Integer id, DataItem.ServiceStatus status) {
        return dataItemDao.updateServiceStatus(id, status);
    }

    @Override
    public long getUserCurrentCapacity(String username) {
        return dataItemDao.getUserCurrentCapacity(username);
    }

    @Override
    public boolean isAuthorByDataItemId(User user, List<Integer> ids) {
        return dataItemDao.isAuthorByDataItemId(user, ids);
    }

    /**
     * Combines direct user grants, group grants and department grants into one list, in that
     * order.
     */
    @Override
    public List<IportalDataAuthorizeEntity> getShareSetting(Integer dataId) {
        List<IportalDataAuthorizeEntity> dataAuthorizeEntities = new ArrayList<>();
        dataAuthorizeEntities.addAll(iportalPermissionDao.selectDataPermission(dataId));
        dataAuthorizeEntities.addAll(iportalPermissionDao.selectDataPermissionToGroup(dataId));
        dataAuthorizeEntities.addAll(iportalPermissionDao.selectDataPermissionToDepartment(dataId));
        return dataAuthorizeEntities;
    }

    @Override
    public List<IportalDataAuthorizeEntity> getDataPermissionGroup(Integer dataId) {
        return iportalPermissionDao.selectDataPermissionToGroup(dataId);
    }

    @Override
    public boolean hasDataPermissionByUser(Integer dataId, User currentUser, IportalDataAuthorizeEntity.DataPermissionType permissionType) {
        return iportalPermissionDao.hasDataPermissionByUser(dataId, currentUser, permissionType);
    }

    @Override
    public String getDataCreatorName(Integer dataId) {
        return dataItemDao.selectCreatorByDataItemId(dataId);
    }

    /**
     * Searches items with directory, group and department scope filled in from the parameter. The
     * original directory ids are copied because scope filling may replace them with an expanded
     * list, and the copy is restored before the parameter is echoed. Directories that hold no data
     * give an empty page without querying items.
     */
    @Override
    public Page<DataItem> getDataItems(DataItemSearchParameter parameter) {
        Integer[] backDirIds = null;
        if (ArrayUtils.isNotEmpty(parameter.dirIds)) {
            backDirIds = Arrays.copyOf(parameter.dirIds, parameter.dirIds.length);
        }
        fillSearchParameterScope(parameter);

        if (ArrayUtils.isNotEmpty(parameter.dirIds) && ArrayUtils.isEmpty(parameter.resourceIds)) {
            Page<DataItem> page = new Page<>();
            page.content = Lists.newArrayList();
            parameter.groupIds = null;
            parameter.resourceIds = null;
            parameter.currentUser = null;
            parameter.dirIds = backDirIds;
            page.setSearchParameter(parameter);
            return page;
        }

        Page<DataItem> page = dataItemDao.selectDataItems(parameter);
        if (page == null) {
            page = new Page<>();
        }
        List<DataItem> dataItems = page.content;
        // Null or empty content is replaced with an immutable empty list, so callers must not add
        // to it.
        if (CollectionUtils.isEmpty(dataItems)) {
            page.content = Collections.emptyList();
        } else {
            // Each item costs two extra queries, one for tags and one for its favorite count.
            for (DataItem dataItem : dataItems) {
                dataItem.tags = tagDao.selectDataTagsById(dataItem.id);
                dataItem.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceEntity.ResourceType.DATA, dataItem.id);
            }
        }

        // Internal scope fields are cleared so the echoed parameter carries only what the caller
        // sent.
        parameter.currentUser = null;
        parameter.dirIds = backDirIds;
        parameter.groupIds = null;
        parameter.departmentIds = null;
        parameter.resourceIds = null;
        page.setSearchParameter(parameter);
        return page;
    }

    /**
     * Mutates the parameter in place. Directory ids may be widened to include subdirectories,
     * depending on returnSubDir, and resource ids become the data resources in them; isNotInDir
     * queries with null directory ids instead. A current user adds the ids of their groups and of
     * the departments they can read.
     */
    private void fillSearchParameterScope(DataItemSearchParameter parameter) {
        if (ArrayUtils.isNotEmpty(parameter.dirIds)) {
            parameter.dirIds = IportalManagerUtil.getDirIdsWithSubDirIdsOrNot(directoryInfoDao, parameter.returnSubDir, parameter.dirIds);
            parameter.resourceIds = ListTool.toArray(directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(parameter.dirIds), BasicDirInfo.DirectoryResourceType.DATA));
        } else if (parameter.isNotInDir != null && parameter.isNotInDir) {
            parameter.resourceIds = ListTool.toArray(directoryInfoDao.getResourceIdsByDirIds(null, BasicDirInfo.DirectoryResourceType.DATA));
        }
        if (parameter.currentUser != null) {
            parameter.groupIds = ListTool.toArray(directoryInfoDao.getGroupIdsByCurrentUser(parameter.currentUser.name));
            parameter.departmentIds = ListTool.toArray(IportalManagerUtil.getCanReadDepartmentIds(departmentComponent, parameter.currentUser.name));
        }
    }

    /**
     * Counts matching items; directories that contain no data short-circuit to 0 without a count
     * query.
     */
    @Override
    public Integer getDataCountBySearchParameter(DataItemSearchParameter parameter) {
        fillSearchParameterScope(parameter);
        if (ArrayUtils.isNotEmpty(parameter.dirIds) && ArrayUtils.isEmpty(parameter.resourceIds)) {
            return 0;
        }
        return dataItemDao.selectDataCountBySearchParameter(parameter);
    }

    /**
     * Returns a map from directory id to matching item count, where each count also adds to every
     * ancestor directory. Without directory ids and without isNotInDir, the result is always an
     * empty map, because no resource ids are set. With isNotInDir and no directory ids, the single
     * key -1 holds the number of matching items.
     */
    @Override
    public Map<Integer, Integer> getDataCountMapBySearchParameter(DataItemSearchParameter parameter) {

        Map<Integer, Integer> dirDataCount = new HashMap<>();
        fillSearchParameterScope(parameter);
        // Empty scope means no matching data, so each requested directory is reported with 0.
        if (ArrayUtils.isEmpty(parameter.resourceIds) && (ArrayUtils.isNotEmpty(parameter.dirIds) || !Boolean.TRUE.equals(parameter.isNotInDir))) {
            initZeroCounts(dirDataCount, parameter.dirIds);
            return dirDataCount;
        }

        List<Integer> resourceIds = dataItemDao.selectDataIdsBySearchParameter(parameter);
        if (ArrayUtils.isEmpty(parameter.dirIds) && Boolean.TRUE.equals(parameter.isNotInDir)) {
            dirDataCount.put(-1, CollectionUtils.isNotEmpty(resourceIds) ? resourceIds.size() : 0);
            return dirDataCount;
        }
        if (CollectionUtils.isEmpty(resourceIds)) {
            initZeroCounts(dirDataCount, parameter.dirIds);
            return dirDataCount;
        }
        // The DAO maps a directory id to the number of the matched resources it directly contains.
        Map<Integer, Integer> resDirCounts = directoryInfoDao.selectDirResourceCount(resourceIds);
        if (resDirCounts == null || resDirCounts.size() <= 0) {
            initZeroCounts(dirDataCount, parameter.dirIds);
            return dirDataCount;
        }

        // Example: requested dirs [5], counts {7: 2}, and dir 7 has parent 5 while 5 has no
        // parent. accumulateDirCount(7) recurses into 5, so the result is {5: 2, 7: 2}.
        if (ArrayUtils.isNotEmpty(parameter.dirIds)) {
            List<BasicDirInfo> dirInfos = directoryInfoDao.getDirInfosByIds(Arrays.asList(parameter.dirIds));
            Map<Integer, BasicDirInfo> dirInfoMap = dirInfos.stream().collect(Collectors.toMap(dir -> dir.id, dir -> dir));
            for (Map.Entry<Integer, Integer> count : resDirCounts.entrySet()) {
                accumulateDirCount(dirInfoMap, count.getKey(), count.getValue(), dirDataCount);
            }
        }
        // Requested directories that received nothing are still listed, with 0.
        initZeroCounts(dirDataCount, parameter.dirIds);
        return dirDataCount;
    }

    /**
     * Adds count to dirId and, recursing first, to each ancestor reachable through dirInfoMap. The
     * walk stops at a directory whose info is missing or whose parent is null. A parent id outside
     * the map still receives the count once but is not climbed further.
     */
    private void accumulateDirCount(Map<Integer, BasicDirInfo> dirInfoMap, Integer dirId, Integer count, Map<Integer, Integer> dirDataCount) {
        BasicDirInfo dirInfo = dirInfoMap.get(dirId);
        if (dirInfo != null && dirInfo.parentDirId != null) {
            accumulateDirCount(dirInfoMap, dirInfo.parentDirId, count, dirDataCount);
        }
        if (dirDataCount.get(dirId) != null) {
            dirDataCount.put(dirId, dirDataCount.get(dirId) + count);
        } else {
            dirDataCount.put(dirId, count);
        }
    }

    /**
     * Adds 0 only for ids not yet present, so accumulated counts are never overwritten.
     */
    private void initZeroCounts(Map<Integer, Integer> dirDataCount, Integer[] dirIds) {
        if (ArrayUtils.isNotEmpty(dirIds)) {
            for (Integer dirId : dirIds) {
                if (!dirDataCount.containsKey(dirId)) {
                    dirDataCount.put(dirId, 0);
                }
            }
        }
    }

    /**
     * An id is available when the service DAO finds no service that already uses it.
     */
    @Override
    public boolean isServiceIdAvailable(String serviceId) {
        return dataServiceInfoDao.getDataServiceInfoByServiceId(serviceId) == null;
    }

    /**
     * Builds a readable service id: the lowercased service type with every "rest" removed, an
     * underscore, then the slug of the name's spelling in lowercase. If that id is taken, the
     * numbers 2, 3 and so on are appended to the base. For example, a type whose lowercase name is
     * "restdata" and a name that spells "roads" give "data_roads", then "data_roads2".
     */
    @Override
    public String createUniqueServiceId(String dataName, DataServiceType serviceType) {
        String id;
        ChineseSpelling spelling = new ChineseSpelling();
        int gapNumber = 2;
        String serviceTypeStr = serviceType.toString().toLowerCase();
        if (serviceTypeStr.indexOf("rest") != -1) {
            serviceTypeStr = serviceTypeStr.replace("rest", "");
        }
        id = serviceTypeStr + "_" + slugify(spelling.getSpelling(dataName)).toLowerCase();
        String baseId = id;
        synchronized (serviceIdLock) {
            // The lock covers only the availability loop; it does not insert the id, so
            // availability holds only until the service is stored.
            while (!isServiceIdAvailable(id)) {
                id = baseId + gapNumber++;
            }
        }
        return id;
    }

    /**
     * Builds an id with a random suffix and no availability check. WMS and WMTS types become
     * "map", the vector tile type becomes "vectortile", and otherwise "rest_" or else "rest" is
     * removed from the lowercased type. The id ends in an underscore and eight random lowercase
     * letters or digits; for example WFS100 and a name spelling "roads" give "wfs100_roads_"
     * followed by eight characters.
     */
    @Override
    public String createUniqueServiceIdWithRandomText(String dataName, DataServiceType serviceType) {
        ChineseSpelling spelling = new ChineseSpelling();
        String serviceTypeStr = serviceType.toString().toLowerCase();
        if (DataServiceType.WMS111 == serviceType || DataServiceType.WMS130 == serviceType ||
            DataServiceType.WMTS100 == serviceType || DataServiceType.WMTSCHINA == serviceType) {
            serviceTypeStr = "map";
        } else if (DataServiceType.RESTJSR_VECTORTILE == serviceType) {
            serviceTypeStr = "vectortile";
        } else if (serviceTypeStr.indexOf("rest_") != -1) {
            serviceTypeStr = serviceTypeStr.replace("rest_", "");
        } else if (serviceTypeStr.indexOf("rest") != -1) {
            serviceTypeStr = serviceTypeStr.replace("rest", "");
        }
        // Every "unknown" inside the spelling is removed, and a blank remainder is set back to
        // "unknown", so the id part is never empty.
        String pinyin = spelling.getSpelling(dataName).replace("unknown", "");
        if (StringUtils.isBlank(pinyin)) {
            pinyin = "unknown";
        }
        String urlId = serviceTypeStr + "_" + slugify(pinyin).toLowerCase();
        return urlId + "_" + randomString(8, null);
    }

    /**
     * Draws strLength characters uniformly from a 36-character lowercase alphanumeric alphabet, or
     * from charset when one is given and non-empty. A length of zero or less throws
     * IllegalArgumentException.
     */
    private String randomString(int strLength, String charset) {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        if (charset != null && charset.length() != 0) {
            str = charset;
        }
        int length = str.length();
        if (strLength <= 0) {
            throw new IllegalArgumentException();
        }
        StringBuilder sb = new StringBuilder();
        SecureRandom secureRandom = new SecureRandom();
        for (int i = 0; i < strLength; i++) {
            char c = str.charAt(secureRandom.nextInt(length));
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Replaces each character that is not an ASCII letter, digit, underscore or hyphen with a
     * hyphen, so "a b.c" becomes "a-b-c"; Java's \w is ASCII-only here, so other letters become
     * hyphens too.
     */
    private String slugify(String text) {
        Pattern nonLatin = Pattern.compile("[^\\w-]");
        return nonLatin.matcher(text).replaceAll("-");
    }


    /**
     * Loads one item with its tags, permissions, favorite count and download count; a missing row
     * returns null. Database types also get their connection in masked form, which needs a
     * successful call to the JDBC data server.
     */
    @Override
    public DataItem getDataItemByDataId(Integer dataId) {
        DataItem dataItem = dataItemDao.getDataItemByDataID(dataId);
        if (dataItem != null) {
            if (isDBDataItemType(dataItem.type)) {
                dataItem.dataMetaInfo = dataItem.dataMetaInfo == null ? new DataMetaInfo() : dataItem.dataMetaInfo;
                dataItem.dataMetaInfo.setDatabaseInfo(getDatabaseInfo(dataId, false));
            }
            dataItem.tags = tagDao.selectDataTagsById(dataId);
            fillAuthorizeSettings(Arrays.asList(dataItem));
            dataItem.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceEntity.ResourceType.DATA, dataItem.id);

            dataItem.downloadCount = this.getDownloadCount(dataId);
        }
        return dataItem;
    }

    /**
     * GETs the stored connection for a data id from the JDBC data server. A null body or a body
     * without connection info becomes a 400 HttpException. An I/O failure instead yields an object
     * with empty connection info, which passes that check and is returned with blank fields.
     */
    @Override
    public DatabaseInfo getDatabaseInfo(Integer dataId, boolean isFullInfo) {
        String url = Tool.encodeURLWithUTF8(getQueryUserDBRootUrl() + DB_CONNECTION_INFOS_PATH + PATH_SEPARATOR + dataId);
        HttpGet get = new HttpGet(url);
        HttpResponse response = null;
        DatabaseInfo connectionInfo = null;
        try {
            response = getClient().execute(get);
            connectionInfo = JSON.parseObject(EntityUtils.toString(response.getEntity()), DatabaseInfo.class);
        } catch (IOException e) {
            logger.warn(e.getMessage());
            connectionInfo = new DatabaseInfo();
            connectionInfo.connectionInfo = new RegisterDBConnectionInfo();
        } finally {
            HttpClientUtils.closeQuietly(response);
        }

        if (connectionInfo == null || connectionInfo.connectionInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_FAILED_TO_LOAD_DATA_INFO, "DB"));
        }
        //服务器返回此字段，屏蔽
        connectionInfo.connectionInfo.driver = "";
        // Without full info, username and password are blanked and the host is masked, so the
        // result can be shown to clients.
        if (!isFullInfo) {
            connectionInfo.connectionInfo.password = "";
            connectionInfo.connectionInfo.username = "";
            connectionInfo.connectionInfo.host = this.maskIPorDomain(connectionInfo.connectionInfo.host);
        }
        return connectionInfo;
    }

    /**
     * Keeps the first dot-separated part and replaces each later part with "***", so "a.b.c"
     * becomes "a.***.***". A value without dots, or a blank one, is returned unchanged. split
     * drops trailing empty parts, so "a.b." becomes "a.***".
     */
    public String maskIPorDomain(String ipOrDomain) {
        if (StringUtils.isBlank(ipOrDomain)) {
            return ipOrDomain;
        }

        String[] parts = ipOrDomain.split("\\.");
        for (int i = 1; i < parts.length; i++) {
            parts[i] = "***";
        }
        return String.join(".", parts);
    }

    /**
     * Asks the statistics component for the download total of one data item from time 0 up to now,
     * grouped by month.
     */
    private Long getDownloadCount(Integer dataId) {
        ResDownloadCountChangeParameter param = new ResDownloadCountChangeParameter();
        param.startTime = 0L;
        param.endTime = System.currentTimeMillis();
        param.resourceType = ResourceEntity.ResourceType.DATA;
        param.intervalType = ChangeParameter.IntervalType.MONTH;
        param.resourceIds = Arrays.asList(dataId);
        return resStatisticsComponent.getDataDownloadCountFromES(param);
    }

    @Override
    public boolean addService(DataServiceInfo curDataService) {
        return dataServiceInfoDao.addService(curDataService);
    }

    @Override
    public boolean updateServiceStatusByServiceID(String serviceID, DataItem.ServiceStatus status) {
        return dataServiceInfoDao.updateServiceStatusByServiceID(serviceID, status);
    }

    @Override
    public List<String> getServiceIDsBydataId(Integer dataID) {
        return dataServiceInfoDao.getServiceIDsBydataId(dataID);
    }

    @Override
    public boolean deleteServiceByServiceID(String serviceID) {
        return dataServiceInfoDao.deleteServiceByServiceID(serviceID);
    }

    @Override
    public List<DataServiceInfo> getDataServiceInfosByDataId(Integer dataID) {
        List<DataServiceInfo> dataServiceInfos = dataServiceInfoDao.getDataServiceInfosByDataId(dataID);
        if (CollectionUtils.isNotEmpty(dataServiceInfos)) {
            for (DataServiceInfo dataServiceInfo : dataServiceInfos) {
                buildAddress(dataServiceInfo);
            }
        }
        return dataServiceInfos;
    }

    /**
     * Sets the public address of a published service. Services on the JDBC node use the configured
     * JDBC root plus "/services/", the service name and "/rest". Other services resolve their
     * monitor node by id; an unknown node gives an empty address. Otherwise the address is the
     * node address plus "/services/" and the service id, with an extra "/iserver" segment on
     * cloud-native nodes, followed by a type-specific suffix.
     */
    public static void buildAddress(DataServiceInfo dataServiceInfo) {
        if (JDBC_DATA_SERVER.equals(dataServiceInfo.serviceNode)) {
            String jdbcServiceRoot = IportalSettingManager.getInstance().getIportalSetting().modulesConfig.jdbcDataServerConfig.serverRootUrl;
            dataServiceInfo.address = jdbcServiceRoot + "/services/" + dataServiceInfo.serviceName + "/rest";
            return;
        }
        MonitorNodeInfo monitorNodeInfo = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoById(dataServiceInfo.serviceNode);
        String address = "";
        if (null == monitorNodeInfo) {
            dataServiceInfo.address = address;
        } else {
            if (monitorNodeInfo.supportCloudNative) {
                address = monitorNodeInfo.address + "/iserver/services/" + dataServiceInfo.serviceID;
            } else {
                address = monitorNodeInfo.address + "/services/" + dataServiceInfo.serviceID;
            }
            String rest = null;
            // Three types end in "/restjsr", OGC types end in their lowercase type name, for
            // example WMS130 ending in "/wms130", WMTSCHINA ends in "/wmts-china", and every other
            // type ends in "/rest".
            switch (dataServiceInfo.serviceType) {
                case RESTSPATIALANALYST:
                case RESTJSR_VECTORTILE:
                case IMAGESERVICE:
                    rest = address + "/restjsr";
                    break;
                case WMS111:
                case WMS130:
                case WMTS100:
                case WFS100:
                case WFS200:
                    rest = address + "/" + dataServiceInfo.serviceType.toString().toLowerCase();
                    break;
                case WMTSCHINA:
                    rest = address + "/wmts-china";
                    break;
                default:
                    rest = address + "/rest";
            }
            dataServiceInfo.address = rest;
        }
    }

    @Override
    public DataServiceInfo getDataServiceInfoByServiceId(String serviceId) {
        DataServiceInfo dataServiceInfo = dataServiceInfoDao.getDataServiceInfoByServiceId(serviceId);
        if (null != dataServiceInfo) {
            buildAddress(dataServiceInfo);
        }
        return dataServiceInfo;
    }

    @Override
    public boolean verifyDataIsExist(Integer[] dataIds) {
        return dataItemDao.verifyDataIsExist(dataIds);
    }

    @Override
    public boolean updateDataServiceAccessCountByServiceID(String serviceID, long count) {
        return dataServiceInfoDao.updateAccessCountByServiceId(serviceID, count);
    }

    @Override
    public boolean updateStatus(Integer dataId, StoredItemInfo.Status dataItemStatus) {
        return dataItemDao.updateStatus(dataId, dataItemStatus);
    }

    @Override
    public boolean updateDataCoordType(Integer dataId, DataItem.DataCoordType dataCoordType) {
        return dataItemDao.updateCoordType(dataId, dataCoordType);
    }

    @Override
    public boolean addMD5(Integer dataId, String MD5) {
        return dataItemDao.addMD5(dataId, MD5);
    }

    @Override
    public DataItem getDataItemByServiceId(String serviceId) {
        return dataItemDao.getDataItemByServiceId(serviceId);
    }

    @Override
    public List<DataServiceInfo> getDataServiceInfosByServiceNode(String serviceNode) {
        return dataServiceInfoDao.getDataServiceInfosByServiceNode(serviceNode);
    }

    /**
     * Passes when the upload fits into the free space plus the space a replacement will release.
     * For example max 100, used 80 and releasing 10 allow uploads of up to 30.
     */
    @Override
    public boolean isDataCapacityEnough(String currentUserName, long uploadingDataItemLength, long willReleaseCapacity) {
        DataCapacityInfo userDataCapacity = getUserDataCapacity(currentUserName);
        return uploadingDataItemLength <= (userDataCapacity.maxCapacity - userDataCapacity.usedCapacity + willReleaseCapacity);
    }

    /**
     * Returns a new list; a missing settings manager, setting, upload setting or list at any step
     * gives an empty list instead of null.
     */
    @Override
    public List<String> getFileSuffixBlackList() {
        List<String> result = new ArrayList<>();
        Optional.ofNullable(IportalSettingManager.getInstance())
                .flatMap(iportalSettingManager -> Optional.ofNullable(iportalSettingManager.getIportalSetting())
                        .flatMap(iportalSetting -> Optional.ofNullable(iportalSetting.uploadSetting))
                        .flatMap(uploadSetting -> Optional.ofNullable(uploadSetting.fileSuffixBlackList)))
                .ifPresent(result::addAll);
        return result;
    }

    /**
     * Same null-tolerant chain as the blacklist, reading the whitelist instead.
     */
    @Override
    public List<String> getFileSuffixWhiteList() {
        List<String> result = new ArrayList<>();
        Optional.ofNullable(IportalSettingManager.getInstance())
                .flatMap(iportalSettingManager -> Optional.ofNullable(iportalSettingManager.getIportalSetting())
                        .flatMap(iportalSetting -> Optional.ofNullable(iportalSetting.uploadSetting))
                        .flatMap(uploadSetting -> Optional.ofNullable(uploadSetting.fileSuffixWhiteList)))
                .ifPresent(result::addAll);
        return result;
    }

    /**
     * A per-user extension row wins. Otherwise the global userMaxCapacity setting is parsed as a
     * long and multiplied by 1024*1024, so "10" gives 10485760. A non-numeric setting throws
     * NumberFormatException, and a value of 0 or less leaves maxCapacity at the DataCapacityInfo
     * default.
     */
    @Override
    public DataCapacityInfo getUserDataCapacity(String userName) {
        DataCapacityInfo dataCapacityInfo = getUserDataCapacityFromExtension(userName);
        if (null != dataCapacityInfo) {
            return dataCapacityInfo;
        }
        dataCapacityInfo = new DataCapacityInfo();
        long maxCapacity = Long.parseLong(iportalSettingManager.getIportalSetting().uploadSetting.userMaxCapacity) * 1024 * 1024;
        if (maxCapacity > 0) {
            dataCapacityInfo.maxCapacity = maxCapacity;
        }
        dataCapacityInfo.usedCapacity = getUserCurrentCapacity(userName);
        return dataCapacityInfo;
    }

    /**
     * Returns null when the user has no extension row, which tells getUserDataCapacity to use the
     * global setting.
     */
    private DataCapacityInfo getUserDataCapacityFromExtension(String userName) {
        UserExtension userExtension = userExtensionDao.selectUserExtensionByUserName(userName);
        if (null == userExtension) {
            return null;
        }
        DataCapacityInfo dataCapacityInfo = new DataCapacityInfo();
        dataCapacityInfo.usedCapacity = getUserCurrentCapacity(userName);
        dataCapacityInfo.maxCapacity = userExtension.maxDataCapacity;
        return dataCapacityInfo;
    }

    /**
     * Each item of the manageable page gets its permission list and its DATA tags.
     */
    @Override
    public Page<DataItem> getCanManagedDataItems(DataItemSearchParameter parameter) {
        Page<DataItem> results = dataItemDao.selectCanManagedDataItems(parameter);
        fillAuthorizeSettings(results.content);
        fillTags(results.content);
        return results;
    }

    /**
     * Costs three permission queries per item and replaces any authorizeSetting the item already
     * had.
     */
    private void fillAuthorizeSettings(List<DataItem> content) {
        if (CollectionUtils.isNotEmpty(content)) {
            for (DataItem dataItem : content) {
                List<IportalDataAuthorizeEntity> dataAuthorize = new ArrayList<>();
                dataAuthorize.addAll(iportalPermissionDao.selectDataPermission(dataItem.id));
                dataAuthorize.addAll(iportalPermissionDao.selectDataPermissionToGroup(dataItem.id));
                dataAuthorize.addAll(iportalPermissionDao.selectDataPermissionToDepartment(dataItem.id));
                dataItem.authorizeSetting = dataAuthorize;
            }
        }
    }

    private void fillTags(List<DataItem> content) {
        if (CollectionUtils.isNotEmpty(content)) {
            for (DataItem dataItem : content) {
                dataItem.tags = tagDao.selectTags(TagType.DATA, dataItem.id);
            }
        }
    }

    /**
     * Deletes items and their traces. Full items are loaded before the rows go, because the later
     * check-info cleanup needs each item's MD5 and type. Shared-directory removal and metadata
     * deletion happen before the DAO delete and stay done even if the DAO delete returns false.
     */
    @Override
    public boolean deleteDataItems(List<Integer> dataIds) {
        dataSharedDirComponent.deleteDataInSharedDir(dataIds);
        List<DataItem> dataItems = this.getDataItemsAllInfo(dataIds);

        // Only items whose status is not CREATED have their data metadata removed.
        List<Integer> validDataIdsInServer = dataItems.stream().filter(dataItem -> dataItem.status != StoredItemInfo.Status.CREATED).map(dataItem -> dataItem.id).collect(Collectors.toList());
        dataSharedDirComponent.deleteDataMetaInfo(validDataIdsInServer);

        boolean result = dataItemDao.deleteDataItem(dataIds);
        if (result) {
            tagDao.deleteTags(TagType.DATA, dataIds);
            iportalPermissionDao.deletePermissions(ResourceEntity.ResourceType.DATA, dataIds);
            keycodeResourceDao.deleteByResources(dataIds, KeyResourceTypeEnum.DATA);

            //数据源删除还需要处理的逻辑
            for (DataItem dataItem : dataItems) {
                deleteDataCheckInfoWhenNoDataExisted(dataItem.MD5, dataItem.type);
            }
            directoryInfoDao.deleteDirResources(null, dataIds);

            updateDataItemCountSnapShot();
            ResourceESMessenger.getInstance().deleteResources(ResourceEntity.ResourceType.DATA, dataIds);

            // Favorites are removed one data id at a time.
            dataIds.forEach(dataId -> userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceEntity.ResourceType.DATA, dataId));
            return true;
        }
        return false;
    }

    @Override
    public boolean areDataItemsCreatedByThoseUsers(List<Integer> dataIds, List<String> usernames) {
        return dataItemDao.areDataItemsCreatedByThoseUsers(dataIds, usernames);
    }

    /**
     * Decides whether a user may manage an item. An unknown creator, a null user or null roles
     * give false, and the ADMIN role gives true. Otherwise the current Shiro subject needs one of
     * two admin data permissions. When department management is explicitly disabled, that
     * permission is enough; otherwise the creator must be among the users this user can manage.
     */
    @Override
    public boolean isPermitManageByUser(Integer dataId, User currentUser) {
        String createdBy = dataItemDao.selectCreatorByDataItemId(dataId);
        if (createdBy == null || currentUser == null || currentUser.roles == null) {
            return false;
        }
        if (currentUser.isRole("ADMIN")) {
            return true;
        }
        Subject subject = ThreadContext.getSubject();
        if (subject.isPermitted("portal:admin:viewData") || subject.isPermitted("portal:admin:updateDeleteData")) {
            IportalSetting iportalSetting = iportalSettingManager.getIportalSetting();
            if (iportalSetting != null && iportalSetting.departmentSetting != null
                    && !iportalSetting.departmentSetting.enable) {
                // 启用部门管理的时候才做下面的权限判断
                return true;
            }
            List<String> canManagedUserNames = IportalManagerUtil.getCanManagedUserNames(departmentComponent, currentUser.name);
            if (canManagedUserNames.contains(createdBy)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean insertDataItemCheckInfoOnDuplicateUpdate(DataItemCheckInfo dataItemCheckInfo) {
        return dataItemCheckInfoDao.insertDataItemCheckInfoOnDuplicateUpdate(dataItemCheckInfo);
    }

    /**
     * Removes the item and service check info for an MD5 and type once no data item with them
     * remains. The lookup uses a transient user carrying only the ADMIN role and goes through
     * getDataItems, which also loads tags and favorite counts for any item found. It returns true
     * only when it deleted.
     */
    @Override
    public boolean deleteDataCheckInfoWhenNoDataExisted(String MD5, DataItem.DataItemType dataItemType) {
        DataItemSearchParameter parameter = new DataItemSearchParameter();
        User currentUser = new User();
        currentUser.addRole("ADMIN");
        parameter.currentUser = currentUser;
        parameter.md5s = new String[]{MD5};
        parameter.types = new DataItem.DataItemType[]{dataItemType};


        Page<DataItem> dataItemPage = this.getDataItems(parameter);
        if (CollectionUtils.isEmpty(dataItemPage.content)) {
            dataItemCheckInfoDao.deleteDataItemCheckInfo(MD5, dataItemType);
            dataItemServicesCheckInfoDao.deleteDataItemServicesCheckInfos(MD5, dataItemType);
            return true;
        }
        // 如果还有其他原库的资源,不删除
        return false;
    }

    @Override
    public DataItemCheckInfo getDataItemCheckInfo(String MD5, DataItem.DataItemType dataItemType) {
        return dataItemCheckInfoDao.getDataItemCheckInfo(MD5, dataItemType);
    }

    @Override
    public boolean insertDataItemServiceCheckInfoOnDuplicateUpdate(DataItemServiceCheckInfo dataItemServiceCheckInfo) {
        return dataItemServicesCheckInfoDao.insertDataItemServiceCheckInfoOnDuplicateUpdate(dataItemServiceCheckInfo);
    }

    @Override
    public List<DataItemServiceCheckInfo> getDataItemServiceCheckInfosByDataItem(String MD5, DataItem.DataItemType dataItemType) {
        return dataItemServicesCheckInfoDao.getDataItemServiceCheckInfos(MD5, dataItemType);
    }

    /**
     * Writes the same maximum to each listed user, updating or inserting their extension row; it
     * returns true whatever the DAO calls report, and false only for a null parameter or no user
     * names.
     */
    @Override
    public boolean updateMaxDataCapacity(UserDataCapacityParameter parameter) {
        if (parameter == null || ArrayUtils.isEmpty(parameter.userNames)) {
            return false;
        }
        for (String userName : parameter.userNames) {
            userExtensionDao.updateOrInsertMaxDataCapacity(userName, parameter.maxDataCapacity);
        }
        return true;
    }

    /**
     * Depending on a deployment-mode check, the record goes either to the download table through
     * the DAO or to the search index as an access record. The resource heat is raised by 1 only
     * when that write succeeded.
     */
    @Override
    public boolean addDownloadRecord(DataDownloadRecord record) {
        ResourceESMessenger resourceESMessenger = ResourceESMessenger.getInstance();
        boolean result = false;
        if (SupermapOnlineUtil.isSuperMapOL()) {
            result = dataItemDao.insertDownloadRecord(record);
        } else {
            result = resourceESMessenger.batchIndexAccessRecords(Collections.singletonList(new ResourceAccessRecord(record))).isSucceed();
        }
        if (result) {
            resourceESMessenger.updateResourceHeat(ResourceEntity.ResourceType.DATA, record.dataId, 1);
        }
        return result;
    }

    @Override
    public boolean updateStorageId(Integer dataId, String newStorageId) {
        return dataItemDao.updateStorageId(dataId, newStorageId);
    }

    /**
     * Returns a preview of a stored file. The request's fileEncoding is honored only when its
     * uppercase form is UTF-8 or GBK, so "utf-8" becomes "UTF-8"; otherwise the item metadata
     * encoding is used. Only JSON, GEOJSON, CSV, EXCEL and SHP are accepted; other types get 406.
     * A missing storage id, item id or storage helper returns an empty result without file name or
     * type.
     */
    @Override
    public DataContentInfo getDataContent(HttpServletRequest request, HttpServletResponse response, DataItem dataItem, DataContentSearchParameter parameter) {
        boolean isGetFirstRowAsHeader = true;
        String separator = DEFAULT_SEPARATOR;
        String fileEncodingParam = request.getParameter("fileEncoding");
        String fileEncoding = null;
        List<String> sameFileEncoding = Arrays
                .asList(new String[]{UTF8_ENCODING, "GBK"});
        if (StringUtils.isNotEmpty(fileEncodingParam) && sameFileEncoding.contains(fileEncodingParam.toUpperCase())) {
            fileEncoding = fileEncodingParam.toUpperCase(Locale.ENGLISH);
        } else if (dataItem.dataMetaInfo != null) {
            fileEncoding = dataItem.dataMetaInfo.getFileEncoding();
        }

        boolean supportedDataItemType = dataItem.type == DataItem.DataItemType.JSON || dataItem.type == DataItem.DataItemType.GEOJSON
                || dataItem.type == DataItem.DataItemType.CSV || dataItem.type == DataItem.DataItemType.EXCEL || dataItem.type == DataItem.DataItemType.SHP;
        if (supportedDataItemType) {
            if (dataItem.dataMetaInfo != null) {
                // Header and separator settings come from metadata only when it exists; otherwise
                // the defaults of a header row and a comma stay.
                isGetFirstRowAsHeader = dataItem.dataMetaInfo.getFirstRowIsHead();
                separator = dataItem.dataMetaInfo.getSeparator();
                separator = normalizeSeparator(separator);
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, resourceManager
                    .getMessage(IPortalResource.DATA_FORMAT_UNSUPPORT));
        }

        HttpServletFileStreamStorageHelper httpServletFileStreamStorageHelper = ServletContextUtil.getHttpServletFileStreamStorageHelper(request);
        DataContentInfo info = new DataContentInfo();
        if (StringUtils.isEmpty(dataItem.storageId) || dataItem.id == null) {
            return info;
        }
        if (httpServletFileStreamStorageHelper == null) {
            return info;
        }
        // A random UUID file name keeps concurrent previews from sharing a temporary file.
        String tempPath = Tool.getApplicationPath(TEMP_PATH_KEY) + File.separator + UUID.randomUUID().toString() + ".data";
        File directory = new File(Tool.getApplicationPath(TEMP_PATH_KEY));
        // The temporary directory is created when absent; mkdir creates only the last path level.
        if (!directory.exists() && !directory.isDirectory()) {
            directory.mkdir();
        }
        try (FileOutputStream outputStream = new FileOutputStream(tempPath)) {
            long position = 0;
            long size = dataItem.size;
            // The whole stored file is copied, from position 0 for the item's recorded size,
            // before any parsing starts.
            httpServletFileStreamStorageHelper.output(dataItem.storageId, outputStream, position, size);
            switch (dataItem.type) {
                case JSON:
                case GEOJSON:
                    info.content = readJsonFile(tempPath, fileEncoding);
                    break;
                case EXCEL:
                    info = readExcelContent(tempPath, parameter, isGetFirstRowAsHeader, separator, fileEncoding);
                    break;
                case CSV:
                    info = readCsvContent(tempPath, fileEncoding, isGetFirstRowAsHeader, separator, parameter);
                    break;
                case SHP:
                    info.content = parseShapefileContent(tempPath, fileEncoding);
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Error parameter");
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        } finally {
            // The temporary file is deleted on every path, including failures.
            FileUtils.deleteQuietly(new File(tempPath));
        }
        info.fileName = dataItem.fileName;
        info.type = dataItem.type;
        return info;
    }

    /**
     * An empty separator becomes a comma, and a separator that is a lone double quote is refused
     * with 406; anything else is returned as given.
     */
    private String normalizeSeparator(String separator) {
        if (StringUtils.isEmpty(separator)) {
            return DEFAULT_SEPARATOR;
        }
        if ("\"".equals(separator)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, resourceManager
                    .getMessage(IPortalResource.DATA_FORMAT_UNSUPPORT));
        }
        return separator;
    }

    /**
     * Unzips the copied archive into a new folder, parses each extracted file as a shapefile layer
     * and returns {"layers":[...]} holding the non-empty layer texts. The encoding defaults to
     * GBK, and a missing temporary file gives null. The unzip folder is always deleted.
     */
    private String parseShapefileContent(String tempPath, String fileEncoding) throws IOException {
        if (StringUtils.isEmpty(fileEncoding)) {
            fileEncoding = "GBK";
        }
        File tempFile = new File(tempPath);
        if (!tempFile.exists()) {
            return null;
        }
        // The UUID is appended directly to the parent path with no separator, so the folder is a
        // sibling of the temporary directory whose name starts with that directory's name.
        File unzipFolder = new File(tempFile.getParent() + UUID.randomUUID().toString());
        List<String> layers = new ArrayList<>();
        try {
            List<String> unzipFileNames = unzipShapefileArchive(tempPath, unzipFolder, fileEncoding);
            for (String unzipFileName : unzipFileNames) {
                // StringUtils.join over a single string returns that string, so each extracted
                // path is used as is.
                String layerText = ShapefileConvertor.parseSHP(new File(StringUtils.join(unzipFileName)), fileEncoding);
                if (StringUtils.isNotEmpty(layerText)) {
                    layers.add(layerText);
                }
            }
        } finally {
            FileUtils.deleteDirectory(unzipFolder);
        }
        // List.toString wraps the layer texts in brackets and separates them with ", ", inserting
        // each text unquoted.
        return "{\"layers\":" + layers.toString() + "}";
    }

    /**
     * Rewrites the crs name of a GeoJSON feature collection to "EPSG:" plus the code looked up for
     * crs. The input is returned unchanged when the code space is not EPSG, when the lookup
     * throws, when there is no crs or properties object, or when the name already matches.
     * Otherwise the collection is reserialized with the new name.
     */
    public static String replaceCRS(String originFeatureCollection, CoordinateReferenceSystem crs) {
        String newCrsName = "";
        try {
            if (!"EPSG".equalsIgnoreCase(crs.getName().getCodeSpace())) {
                return originFeatureCollection;
            }
            newCrsName = crs.getName().getCodeSpace() + ":" + CRS.lookupIdentifier(crs.getName().getAuthority(), crs, true);
        } catch (FactoryException e) {
            return originFeatureCollection;
        }

        JSONObject featureCollection = (JSONObject) JSON.parse(originFeatureCollection);
        JSONObject origionCRS = (JSONObject) featureCollection.get("crs");
        if (origionCRS == null) {
            return originFeatureCollection;
        }
        JSONObject properties = (JSONObject) origionCRS.get("properties");
        if (properties == null) {
            return originFeatureCollection;
        }
        if (StringUtils.isNotEmpty(newCrsName) && newCrsName.equals(properties.get("name"))) {
            return originFeatureCollection;
        }
        properties.put("name", newCrsName);
        origionCRS.put("properties", properties);
        featureCollection.put("crs", origionCRS);
        return JSON.toJSONString(featureCollection);
    }

    /**
     * Extracts a zip archive after checking every entry path. The first pass uses the given
     * encoding; if an entry's path cannot be resolved, the encoding switches, GBK to UTF-8 and
     * anything else to GBK. The second pass then rechecks strictly and extracts with the switched
     * encoding. Both passes throw IOException for an entry that resolves outside the folder, and
     * the archive is read twice either way.
     */
    private static List<String> unzipShapefileArchive(String source, File folder, String fileEncoding) throws IOException {
        File file = new File(source);
        List<String> unzipFileNames = new ArrayList<>();
        boolean fileNameError = false;
        fileNameError = fileName(file, folder, fileEncoding);
        if (fileNameError) {
            // entry names could not be resolved, retry with the other encoding
            fileEncoding = "GBK".equals(fileEncoding) ? "UTF-8" : "GBK";
            verifyEntryNames(file, folder, fileEncoding);
            try (FileInputStream fileInputStream = new FileInputStream(file);
                 BufferedInputStream bis = new BufferedInputStream(fileInputStream);
                 ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(bis, fileEncoding);
            ) {
                CollectionUtils.addAll(unzipFileNames, ShapefileConvertor.unZip(zipInputStream, folder));
            }

        } else {
            try (FileInputStream fileInputStream = new FileInputStream(file);
                 BufferedInputStream bis = new BufferedInputStream(fileInputStream);
                 ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(bis, fileEncoding);
            ) {
                CollectionUtils.addAll(unzipFileNames, ShapefileConvertor.unZip(zipInputStream, folder));
            }

        }
        return unzipFileNames;
    }


    /**
     * Returns true at the first entry whose canonical path cannot be computed, which
     * unzipShapefileArchive treats as a wrong name encoding. It returns false when every entry
     * resolves inside the folder and throws through checkEntryInFolder for an entry outside it.
     */
    private static boolean fileName(File file, File folder, String fileEncoding) throws IOException {
        String canonicalFolderPath = folder.getCanonicalPath();
        try (FileInputStream fileInputStream = new FileInputStream(file); BufferedInputStream bis = new BufferedInputStream(fileInputStream);
             ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(bis, fileEncoding)) {
            ZipArchiveEntry entry;
            while ((entry = zipInputStream.getNextZipEntry()) != null) {
                File entryFile = new File(folder, entry.getName());
                String canonicalDestinationPath;
                try {
                    canonicalDestinationPath = entryFile.getCanonicalPath();
                } catch (IOException e) {
                    return true;
                }
                checkEntryInFolder(canonicalDestinationPath, canonicalFolderPath, entry.getName());
            }
        }
        return false;
    }

    /**
     * A destination must equal the folder or start with the folder plus a separator. The separator
     * suffix stops a sibling such as "out2" from passing as inside "out".
     */
    private static void checkEntryInFolder(String canonicalDestinationPath, String canonicalFolderPath, String entryName) throws IOException {
        if (!canonicalDestinationPath.equals(canonicalFolderPath)
                && !canonicalDestinationPath.startsWith(canonicalFolderPath + File.separator)) {
            throw new IOException("Zip entry is outside of the target folder: " + entryName);
        }
    }

    /**
     * Like fileName, except that a path that cannot be resolved is thrown as an IOException
     * instead of being reported, since no further encoding is tried.
     */
    private static void verifyEntryNames(File file, File folder, String fileEncoding) throws IOException {
        String canonicalFolderPath = folder.getCanonicalPath();
        try (FileInputStream fileInputStream = new FileInputStream(file); BufferedInputStream bis = new BufferedInputStream(fileInputStream);
             ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(bis, fileEncoding)) {
            ZipArchiveEntry entry;
            while ((entry = zipInputStream.getNextZipEntry()) != null) {
                File entryFile = new File(folder, entry.getName());
                String canonicalDestinationPath;
                try {
                    canonicalDestinationPath = entryFile.getCanonicalPath();
                } catch (IOException e) {
                    throw new IOException(e);
                }
                checkEntryInFolder(canonicalDestinationPath, canonicalFolderPath, entry.getName());
            }
        }
    }

    /**
     * Reads one page of an Excel file through the converter with the row window [(page-1)*size,
     * page*size), so page 3 of size 20 asks for rows 40 to 60. Only the first result of process()
     * is used, a blank encoding defaults to UTF-8 and lineNumber is the converter's total record
     * count.
     */
    private DataContentInfo readExcelContent(String path, DataContentSearchParameter parameter, boolean isGetFirstRowAsHeader, String separator, String fileEncoding) {
        DataContentInfo info = new DataContentInfo();
        TableContent tableContent = new TableContent();
        int startRow = (parameter.currentPage - 1) * parameter.pageSize;
        int maxRow = parameter.currentPage * parameter.pageSize;
        File excelFile = new File(path);
        ResolveParameter resolveParameter = new ResolveParameter();
        resolveParameter.firstRowIsHead = isGetFirstRowAsHeader;
        resolveParameter.separator = separator;
        resolveParameter.fileEncoding = StringUtils.isBlank(fileEncoding) ? "UTF-8" : fileEncoding;
        EasyExcelConvertor convetor = new EasyExcelConvertor(excelFile, resolveParameter, startRow, maxRow);
        CommonDataContentInfo commonDataContentInfo = convetor.process().get(0);
        tableContent.colTitles = commonDataContentInfo.fieldNames;
        tableContent.rows = commonDataContentInfo.records;
        info.lineNumber = commonDataContentInfo.totalRecordCount;
        info.content = tableContent;
        return info;
    }

    /**
     * Reads one page of a CSV file with the same row window as the Excel reader. A second,
     * separate pass over the whole file with the header flag off gives the line count.
     */
    private DataContentInfo readCsvContent(String path, String fileEncoding, boolean isGetFirstRowAsHeader, String separator, DataContentSearchParameter
            parameter) throws IOException {
        DataContentInfo info = new DataContentInfo();
        TableContent tableContent = new TableContent();
        if (StringUtils.isEmpty(fileEncoding)) {
            fileEncoding = UTF8_ENCODING;
        }
        List<List<String>> rows = new ArrayList<>();
        List<String[]> rowsData = null;
        Integer startRow = (parameter.currentPage - 1) * parameter.pageSize;
        Integer maxRow = parameter.currentPage * parameter.pageSize;
        File excelFile = new File(path);
        ResolveParameter resolveParameter = new ResolveParameter();
        resolveParameter.fileEncoding = fileEncoding;
        resolveParameter.firstRowIsHead = isGetFirstRowAsHeader;
        resolveParameter.separator = separator;
        EasyExcelConvertor easyExcelConvertor = null;
        easyExcelConvertor = new EasyExcelConvertor(excelFile, resolveParameter, startRow, maxRow, ExcelTypeEnum.CSV);
        CommonDataContentInfo commonDataContentInfo = null;
        try {
            commonDataContentInfo = easyExcelConvertor.process().get(0);
        } catch (IllegalStateException | UncheckedIOException e) {
            Pattern pattern = Pattern.compile("line: (\\d+)");
            Matcher matcher = pattern.matcher(e.getMessage());
            if (matcher.find()) {
                String number = matcher.group(1);
                throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, resourceManager.getMessage(IPortalResource.INVALID_CHARACTER_EXISTS, number));
            }
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
        }
        rowsData = commonDataContentInfo.records;
        if (isGetFirstRowAsHeader) {
            // Without a header row the column titles are an empty list.
            tableContent.colTitles = commonDataContentInfo.fieldNames;
        } else {
            tableContent.colTitles = new ArrayList<String>();
        }
        for (String[] str : rowsData) {
            // Arrays.asList wraps each record in a fixed-size view backed by the same array.
            List<String> list = Arrays.asList(str);
            rows.add(list);
        }
        tableContent.rows = rows;
        ResolveParameter countParameter = new ResolveParameter();
        countParameter.fileEncoding = fileEncoding;
        countParameter.separator = separator;
        countParameter.firstRowIsHead = false;
        try (InputStream csvInputStream = new FileInputStream(excelFile)) {
            Integer totalCount = CsvConvertor.resolveCSV(csvInputStream, countParameter, 0, 0, true).totalRecordCount;
            // The header row is subtracted when present, so a file of 101 lines with a header
            // reports 100.
            info.lineNumber = isGetFirstRowAsHeader ? totalCount - 1 : totalCount;
        }
        info.content = tableContent;
        return info;
    }

    /**
     * Reads the whole file as text in the given encoding, with null meaning UTF-8. Lines are
     * joined with their line breaks removed. An I/O failure becomes a 500, and an empty file gives
     * null.
     */
    private String readJsonFile(String path, String fileEncoding) {
        String content = null;
        if (fileEncoding == null) {
            fileEncoding = UTF8_ENCODING;
        }
        try (InputStream inputStreamT = new FileInputStream(path);
             InputStreamReader inputStreamReader = new InputStreamReader(inputStreamT, fileEncoding);
             BufferedReader bufferedQueryReaderT = new BufferedReader(inputStreamReader)) {
            StringBuilder queryBuilder = new StringBuilder();
            String line;
            while ((line = bufferedQueryReaderT.readLine()) != null) {
                queryBuilder.append(line);
            }
            content = queryBuilder.toString();
        } catch (IOException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        if (StringUtils.isEmpty(content)) {
            content = null;
        }
        return content;
    }

    @Override
    public List<DataItem> selectSameFileNameByBaseName(String dataName, DataItem.DataItemType dataType, String userName) {
        return dataItemDao.selectSameFileInfosByBaseNameWithBracket(dataName, dataType, userName);
    }

    @Override
    public List<DataItem> selectSameFileNameByFullName(String dataName, DataItem.DataItemType dataType, String userName) {
        return dataItemDao.selectSameFileInfosByFullName(dataName, dataType, userName);
    }

    /**
     * Transactional update of editable attributes. For database types any database info in the
     * input is dropped first, so connection details cannot be written through this path. The type
     * comes from the caller, not from the stored item, and the current user's name is recorded as
     * creator of the new tags.
     */
    @Override
    @Transactional
    public boolean updateDataItemAttributes(DataItemAttributes dataItemAttributes, User currentUser, DataItem.DataItemType dataItemType) {
        if (dataItemAttributes == null) {
            return false;
        }
        // 数据库类型的数据置空数据库连接信息
        if (isDBDataItemType(dataItemType) && dataItemAttributes.dataMetaInfo != null
                && dataItemAttributes.dataMetaInfo.getDatabaseInfo() != null) {
            dataItemAttributes.dataMetaInfo.setDatabaseInfo(null);
        }
        return updateAttributesAndTags(dataItemAttributes, currentUser.name);
    }

    /**
     * Runs its follow-up steps only when the attribute update succeeds. It clears the permission
     * cache, replaces the item's tags by delete-then-insert and pushes the new attributes to the
     * index.
     */
    private boolean updateAttributesAndTags(DataItemAttributes dataItemAttributes, String createdBy) {
        boolean result = dataItemDao.updataDateItemAttributes(dataItemAttributes);
        if (result) {
            iportalPermissionDao.clearUserPermissionCache(Collections.singletonList(null));
            List<Integer> ids = new ArrayList<>();
            ids.add(dataItemAttributes.id);
            tagDao.deleteDataTags(ids);
            tagDao.insertDataTags(dataItemAttributes.id, createdBy, dataItemAttributes.tags);
            ResourceESMessenger.getInstance().updateDataItem(dataItemAttributes);
            return true;
        }
        return false;
    }

    /**
     * Records the total item count, with no filters, as of now; add and delete call it after
     * changing rows.
     */
    private void updateDataItemCountSnapShot() {
        ResourceCountSnapShot snapShot = new ResourceCountSnapShot();
        snapShot.time = System.currentTimeMillis();
        snapShot.resourceType = ResourceEntity.ResourceType.DATA;
        snapShot.count = dataItemDao.selectDataItemsCount(null, null).intValue();
        resourcesCountSnapShotComponent.addSnapShot(snapShot);
    }

    @Override
    public boolean updateServiceEditableByServiceId(String serviceId, boolean editable) {
        return dataServiceInfoDao.updateEditableByServiceId(serviceId, editable);
    }

    @Override
    public boolean updateServiceIdAndStatus(Integer dataId, String serviceType, String serviceId, DataItem.ServiceStatus status) {
        return dataServiceInfoDao.updateServiceIdAndStatus(dataId, serviceType, serviceId, status);
    }

    @Override
    public DataServiceInfo getDataItemServiceByServiceTypeAndDataId(String serviceType, String dataId) {
        DataServiceInfo dataServiceInfo = dataServiceInfoDao.getDataItemServiceByServiceTypeAndDataId(serviceType, dataId);
        if (null != dataServiceInfo) {
            buildAddress(dataServiceInfo);
        }
        return dataServiceInfo;
    }

    /**
     * A null id returns null without a DAO call.
     */
    @Override
    public String getRelationshipStorageId(Integer dataId) {
        if (dataId == null) {
            return null;
        }
        return relationshipStorageIdDao.get(dataId);
    }

    /**
     * Reports, per requested service type, whether publishing is possible. With a positive data id
     * the item must exist, and it counts as imported into relationship storage when it has a
     * non-blank relationship storage id. With only a data type, it counts as imported when a
     * relationship storage instance is configured. With neither, the result is an empty map.
     */
    @Override
    public Map<String, Object> publishValidate(PublishValidateParameter publishValidateParameter) {
        boolean isImportRS = false;
        DataItem.DataItemType dataItemType = null;
        if (publishValidateParameter.dataId != null && publishValidateParameter.dataId > 0) {
            DataItem curDataItem = dataItemDao.getDataItemByDataID(publishValidateParameter.dataId);
            if (curDataItem == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_DATA_PUBLISH_VALIDATE_NOTEXIST_OR_NOPERMISSION_DATAID));
            }
            dataItemType = curDataItem.type;
            if (StringUtils.isNotBlank(this.getRelationshipStorageId(publishValidateParameter.dataId))) {
                isImportRS = true;
            }
        } else if (publishValidateParameter.dataType != null) {
            dataItemType = publishValidateParameter.dataType;
            if (StorageManager.getInstance().getRSStorageInstance() != null) {
                isImportRS = true;
            }
        }
        return buildPublishValidateResult(isImportRS, dataItemType, publishValidateParameter.publishServiceTypes);
    }

    /**
     * Returns one flag per input id, in input order. A flag is true when some relationship record
     * for that id names a storage id listed in datasetNames of the storage helper's metadata JSON.
     * No records, an empty metadata string or an empty name list make every flag false.
     */
    @Override
    public Boolean[] checkDataImportedToRSS(HttpServletRequest request, Integer[] dataIds) {
        if (dataIds == null || dataIds.length == 0) {
            return new Boolean[0];
        }
        Boolean[] result = new Boolean[dataIds.length];
        List<RelationshipInfo> relationshipInfos = this.relationshipStorageIdDao.getRelationshipStorageInfos(dataIds);
        if (relationshipInfos.isEmpty()) {
            this.fillFalse(dataIds, result);
            return result;
        }
        String storageMetaInfo = ServletContextUtil.getHttpServletFileStreamStorageHelper(request).select();
        if (storageMetaInfo.isEmpty()) {
            fillFalse(dataIds, result);
            return result;
        }
        JSONObject storageMetaJSON = JSON.parseObject(storageMetaInfo);
        List<String> datasetNames = storageMetaJSON.getObject("datasetNames", ArrayList.class);
        if (datasetNames.isEmpty()) {
            fillFalse(dataIds, result);
            return result;
        }
        // The inner loop overwrites the flag for each record and stops at the first match, so a
        // flag stays false when no record matches.
        for (int i = 0; i < dataIds.length; i++) {
            for (RelationshipInfo relationshipInfo : relationshipInfos) {
                result[i] = Objects
                        .equals(relationshipInfo.getDataId(),
                                dataIds[i])
                        && datasetNames.contains(relationshipInfo
                        .getRelationshipStorageId());
                if (result[i]) {
                    break;
                }
            }
        }
        return result;
    }

    private void fillFalse(Integer[] dataIds, Boolean[] result) {
        for (int j = 0; j < dataIds.length; j++) {
            result[j] = false;
        }
    }

    /**
     * Loads the items and fills in tags and the combined permission list of each one.
     */
    @Override
    public List<DataItem> getDataItemsAllInfo(List<Integer> dataIds) {
        List<DataItem> dataItems = dataItemDao.selectDataItemsByIds(dataIds);
        for (DataItem dataItem : dataItems) {
            dataItem.tags = tagDao.selectTags(TagType.DATA, dataItem.id);
        }
        fillAuthorizeSettings(dataItems);
        return dataItems;
    }

    @Override
    public boolean updateLastPushedNodeId(Integer dataId, String nodeId) {
        return dataItemDao.updateLastPushedNodeId(dataId, nodeId);
    }

    /**
     * A type is reported true only when it is configured as supported for this data type and
     * import state and a hosted monitor node is available. Keys are the type names; no requested
     * types or no data type give an empty map.
     */
    private Map<String, Object> buildPublishValidateResult(boolean isImportRS, DataItem.DataItemType dataItemType,
                                                           DataServiceType[] publishServiceTypes) {
        Map<String, Object> result = new HashMap<>();
        if (ArrayUtils.isEmpty(publishServiceTypes) || dataItemType == null) {
            return result;
        }
        boolean isSupportPublish = MonitorNodesInfoUtils.getInstance().getAvailableHostedMonitorNodeInfo() != null;

        Set<DataServiceType> supportedServiceTypes = DataServiceTypeConfiguration.getSupportedServiceTypes(dataItemType, isImportRS);
        for (DataServiceType serviceType : publishServiceTypes) {
            boolean supportTypes = supportedServiceTypes.contains(serviceType) && isSupportPublish;
            result.put(serviceType.toString(), supportTypes);
        }

        return result;
    }

    /**
     * Stores a new thumbnail and updates only the thumbnail field of the index document, whose id
     * is "DATA" plus the data id, such as "DATA7". A null id or blank thumbnail returns false.
     */
    @Override
    public boolean updateThumbnailByDataId(Integer dataId, String newThumbnail) {
        if (dataId == null || StringUtils.isBlank(newThumbnail)) {
            return false;
        }

        String thumbnailURL = newThumbnail;
        // A relative "./resources/a.png" becomes
        // "${iportalDirectoryServicesRootUrl}/../resources/a.png", because "/." is put in front of
        // the leading "./".
        if (StringUtils.startsWith(thumbnailURL, "./resources")) {
            thumbnailURL = "${iportalDirectoryServicesRootUrl}/." + thumbnailURL;
        }
        boolean result = commonDao.updateResourceThumbnailById(IportalResourceUtil.getResourceTableNameByType(ResourceEntity.ResourceType.DATA)
                , dataId, thumbnailURL);

        if (result) {
            ResourceItem resourceItem = new ResourceItem();
            resourceItem.id = ResourceEntity.ResourceType.DATA.name() + dataId;
            resourceItem.thumbnail = thumbnailURL;
            UpdateResourceEntity.ItemField[] itemFields = new UpdateResourceEntity.ItemField[1];
            itemFields[0] = UpdateResourceEntity.ItemField.THUMBNAIL;
            ResourceESMessenger.getInstance().updateResourceItem(resourceItem, itemFields);
        }

        return result;
    }

    @Override
    public List<DataItem> getDataItemsByMD5s(String[] md5s) {
        return dataItemDao.getDataItemByMD5(md5s);
    }

    /**
     * Sends the object as a JSON body; the caller owns the response and must close it.
     */
    private HttpResponse postJsonToServer(String url, Object json) throws IOException {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(EntityBuilder.create().setText(JSON.toJSONString(json))
                .setContentType(ContentType.APPLICATION_JSON).build());
        return getClient().execute(httpPost);
    }

    /**
     * Lists table names on a database the user describes. The failure counter is consulted first
     * and then raised, and it is lowered only after a successful 200 response. Validation errors,
     * non-200 answers and I/O failures all leave it raised.
     */
    @Override
    public Page<String> getDBTableNames(String currentUserName, TableNameSearchParameter parameter) {
        registrationFailedTimesCache.checkRegistrationFailedTimes(currentUserName);

        registrationFailedTimesCache.increaseRegistrationFailedTimes(currentUserName);
        DatabaseInfo databaseInfo = new DatabaseInfo();
        databaseInfo.connectionInfo = parameter.connectionInfo;

        checkConnection(databaseInfo);
        UrlManager manager = new UrlManager(getQueryUserDBRootUrl(), "");
        HttpResponse response = null;
        Page<String> stringPage = null;
        try {
            response = postJsonToServer(manager.getDBTableNamesUrl(), parameter);
            String jsonStr = EntityUtils.toString(response.getEntity());
            // A non-200 body is parsed as a MethodResult, and its error message, or a generic one,
            // is thrown as 400. This HttpException is not an IOException, so it bypasses the catch
            // below, and the finally still closes the response.
            if (response.getStatusLine().getStatusCode() != 200) {
                MethodResult methodResult = JSON.parseObject(jsonStr, MethodResult.class);
                String errorMsg = methodResult.getError() != null && StringUtils.isNotEmpty(methodResult.getError().getErrorMsg()) ? methodResult.getError().getErrorMsg() : resourceManager.getMessage(IPortalResource.QUERY_DATABASE_SERVICE_ERROR);
                throw new HttpException(400, errorMsg);
            }
            stringPage = JSON.parseObject(jsonStr, Page.class);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(400, resourceManager.getMessage(IPortalResource.QUERY_DATABASE_SERVICE_ERROR));
        } finally {
            HttpClientUtils.closeQuietly(response);
        }
        registrationFailedTimesCache.reduceRegistrationFailedTimes(currentUserName);
        return stringPage;
    }

    /**
     * Registers the metadata database from the GPA configuration on the JDBC data server under the
     * fixed id 1000 and the alias iportal_data_metainfo. An existing record with that id is
     * deleted before adding. A missing configuration is only logged, HttpExceptions are logged as
     * warnings and swallowed, and the add result is not checked.
     */
    @Override
    public void initDataMetaInfoDB() {
        GPAConfig gpaConfig = propertiesComponent.getGPAConfig();
        if (gpaConfig == null || gpaConfig.getDataMetaInfoDataBase() == null) {
            logger.warn("no iportal_data_metainfo, skip config jdbc-data-server");
            return;
        }
        RegisterDBConnectionInfo connectionInfo = gpaConfig.getDataMetaInfoDataBase();
        DatabaseInfo databaseInfo = new DatabaseInfo();
        databaseInfo.connectionInfo = connectionInfo;
        connectionInfo.alias = "iportal_data_metainfo";
        databaseInfo.id = 1000;
        try {
            checkConnection(databaseInfo);
            if (isDatabaseInfoExist(databaseInfo.id)) {
                deleteDBDataConnectionInfo(Collections.singletonList(databaseInfo.id));
            }
            doAddDatabaseInfoToServer(databaseInfo);
        } catch (HttpException e) {
            logger.warn("failed to config iportal_data_metainfo db in jdbc-data-server");
        }

    }

    /**
     * Runs off the calling thread: up to five reachability checks, sleeping retryIntervalSeconds
     * after each of the first four failures, configuring on the first success and warning after
     * the fifth failure. An interrupt restores the flag, so later sleeps throw at once and the
     * remaining checks run without delay.
     */
    @Override
    public void initDataMetaInfoDBAsync() {
        runAsync(() -> {
            for (int i = 0; i < 5; i++) {
                if (checkJDBCService()) {
                    //start configuring if jdbc check succeed.
                    initDataMetaInfoDB();
                    break;
                } else {
                    if (i < 4) {
                        try {
                            TimeUnit.SECONDS.sleep(retryIntervalSeconds);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        logger.warn("configure DataMetaInfo Database failed, please reconfigure in admin-ui");
                    }
                }
            }
        });
    }

    /**
     * Uses the default asynchronous executor of CompletableFuture; being protected, it can be
     * overridden to run the task differently.
     */
    protected CompletableFuture<Void> runAsync(Runnable runnable) {
        return CompletableFuture.runAsync(runnable);
    }

    /**
     * Any HTTP response with a positive status code counts as reachable, error statuses included;
     * only an I/O failure gives false. A missing or invalid root URL throws from
     * getQueryUserDBRootUrl, which ends the asynchronous task.
     */
    protected boolean checkJDBCService() {
        UrlManager manager = new UrlManager(getQueryUserDBRootUrl(), "");
        HttpResponse httpResponse = null;
        try {
            HttpGet httpGet = new HttpGet(manager.getAddDBConnectionInfoUrl());
            httpResponse = getClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() > 0) {
                return true;
            }
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        } finally {
            HttpClientUtils.closeQuietly(httpResponse);
        }
        return false;
    }

    /**
     * Returns connection details for a data item. Database types return the full stored
     * connection. Structured data creates a read-only database user for this item, named with the
     * random string from the caller's token, and converts its JDBC URL into host, port and
     * database name with schema "public". Other types return null.
     */
    @Override
    public RegisterDBConnectionInfo getDBConnectionInfo(Integer dataId) {
        DataItem dataItem = getDataItemByDataId(dataId);
        RegisterDBConnectionInfo connectionInfo = null;
        if (isDBDataItemType(dataItem.type)) {
            DatabaseInfo databaseInfo = getDatabaseInfo(dataId, true);
            connectionInfo = databaseInfo.connectionInfo;
        } else if (DataItem.DataItemType.STRUCTUREDDATA.equals(dataItem.type)) {
            com.torrerio.iportal.structureddata.storage.StorageManager storageManager = com.torrerio.iportal.structureddata.storage.StorageManager.getInstance();
            DataSourceConnectionPoolInfo readOnlyDataSourceInfo = null;
            readOnlyDataSourceInfo = storageManager.createReadOnlyUser(storageManager.getStorage(), Collections.singletonList(dataId), getRandomStrFromAccessToken());
            if (readOnlyDataSourceInfo != null) {
                connectionInfo = new RegisterDBConnectionInfo();
                // Removing "jdbc:" leaves a URI whose host, port and path can be read; the path
                // minus its leading slash becomes the database name, and the port is -1 when the
                // URL has none.
                URI uri = URI.create(readOnlyDataSourceInfo.jdbcUrl.replace("jdbc:", ""));
                connectionInfo.schema = "public";
                connectionInfo.host = uri.getHost();
                connectionInfo.port = uri.getPort();
                connectionInfo.dbName = uri.getPath().substring(1);
                connectionInfo.username = readOnlyDataSourceInfo.username;
                connectionInfo.password = readOnlyDataSourceInfo.password;
                connectionInfo.dbType = RegisterDBTypeEnum.POSTGIS;
                connectionInfo.tableNames = new ArrayList<>();
            }
        }
        return connectionInfo;
    }

    /**
     * Takes any principal of the current subject's "digestrealm" realm, decodes it as a JWT and
     * reads its structureddataRandomUser claim. A missing subject or principal, or a token that
     * cannot be decoded, gives null.
     */
    protected String getRandomStrFromAccessToken() {
        String randomStr = null;
        Subject subject = ThreadContext.getSubject();
        Collection<String> collection = null;
        if (subject != null && subject.getPrincipals() != null) {
            collection = subject.getPrincipals().fromRealm("digestrealm");
        }

        if (CollectionUtils.isNotEmpty(collection)) {
            String jwt = collection.stream().findAny().orElse(null);
            Optional<JwtClaims> optional = decodeJwt(jwt);

            if (optional.isPresent()) {
                randomStr = optional.get().getClaimValueAsString("structureddataRandomUser");
            }
        }

        return randomStr;
    }

    /**
     * Extracts the claims of a compact JWT. The consumer is built with all validators and
     * signature verification turned off, so the claims are returned as written in the token. A
     * token that cannot be processed is logged at debug level and gives an empty Optional.
     */
    protected Optional<JwtClaims> decodeJwt(String jwt) {
        JwtConsumer jwtConsumer = new JwtConsumerBuilder()
                .setSkipAllValidators()
                .setSkipSignatureVerification()
                .build();
        try {
            return Optional.of(jwtConsumer.processToClaims(jwt));
        } catch (InvalidJwtException e) {
            logger.debug("Invalid JWT!", e);
            return Optional.empty();
        }
    }

    /**
     * Drops the read-only structured-data user named by the random string; any exception is logged
     * at debug level and reported as false.
     */
    @Override
    public boolean deleteStructuredDataDBUser(String randomStr) {
        try {
            com.torrerio.iportal.structureddata.storage.StorageManager storageManager = com.torrerio.iportal.structureddata.storage.StorageManager.getInstance();
            storageManager.deleteReadonlyUser(storageManager.getStorage(), randomStr);
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * True whenever getDatabaseInfo does not throw an HttpException. Because that method turns I/O
     * failures into an empty object, an unreachable server also counts as existing.
     */
    protected boolean isDatabaseInfoExist(Integer id) {
        try {
            getDatabaseInfo(id, false);
            return true;
        } catch (HttpException e) {
            // do nothing
        }
        return false;
    }

    /**
     * Builds the client on first use with HTTP_CLIENT_TIMEOUT and reuses it afterwards; being
     * protected, it can be replaced by overriding.
     */
    protected HttpClient getClient() {
        if (client == null) {
            client = UrlTool.getHttpClient(HTTP_CLIENT_TIMEOUT);
        }
        return client;
    }

    /**
     * Closes the shared client when the container destroys this bean.
     */
    @PreDestroy
    public void destroy() {
        HttpClientUtils.closeQuietly(client);
    }
}
