/*
 * Checks the API key of each proxied service request, optionally counts and records the access,
 * and resolves the key's owner as a User. processAndGetUser drives the flow:
 * verifyThenReturnKeyInfo looks up the key (cache first, then the key store) and checks the client
 * restriction and service permission. In the online mode it then charges the access quota and
 * builds an access record. Records gather in a bounded queue shared by all callers and are written
 * in batches of insertCountUnit on insertExecutor. destroy should be called last so queued records
 * are flushed before the pool shuts down.
 */
package com.torrerio.iportal.web.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Queues;
import com.torrerio.iportal.security.SecurityStorageManager;
import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.cache.component.impl.ProxyNoCacheComponentImpl;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyProcessException;
import com.torrerio.iportal.web.commontypes.ProxyServiceAccessRecord;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.components.KeyComponent;
import com.torrerio.iportal.web.components.KeyCountComponent;
import com.torrerio.iportal.web.components.KeyStatisticsComponent;
import com.torrerio.iportal.web.components.ServiceGroupComponent;
import com.torrerio.iportal.web.rest.resources.IPortalKeyResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class KeyParser {

    private static final String REFERER_HEADER = "referer";
    private static final int QUEUE_CAPACITY = 5000;
    private static final ResourceManager RESOURCE_MANAGER = new ResourceManager(IPortalKeyResource.class);
    private static final LocLogger LOGGER = LogUtil.getLocLogger(KeyParser.class, RESOURCE_MANAGER);

    private KeyComponent keyComponent;//提供api方法访问数据库,获取keyInfo
    private KeyStatisticsComponent keyStatisticsComponent;// iserver访问记录的存储
    private KeyCountComponent keyCountComponent;//提供api方法访问数据库,访问次数管理
    private ServiceGroupComponent serviceGroupComponent;//提供api方法访问数据库,服务分组管理

    /**
     * Replaced in the constructor by the given cache, or by a new no-cache instance when none is
     * given, so the field is never null.
     */
    private ProxyCacheComponent proxyCacheComponent= new ProxyNoCacheComponentImpl();

    /**
     * Holds at most QUEUE_CAPACITY records. When an offer fails, the record is written on its own
     * instead of being dropped.
     */
    private BlockingQueue<ProxyServiceAccessRecord> accessRecordQueue;//服务访问记录队列，用于批量存储

    /**
     * With the default of 1, every enqueued record is drained and submitted immediately, so
     * batching only takes effect after setInsertAccessRecordsCountUnit.
     */
    private int insertCountUnit = 1;//批量插入数据库的单元数

    private ExecutorService insertExecutor = Executors.newFixedThreadPool(3);

    private final static String UNKNOWN_VALUE = "unknown";

    public KeyParser(KeyComponent keyComponent, KeyStatisticsComponent keyStatisticsComponent, KeyCountComponent keyCountComponent, ServiceGroupComponent serviceGroupComponent, ProxyCacheComponent proxyCacheComponent) {
        this.keyComponent = keyComponent;
        this.keyStatisticsComponent = keyStatisticsComponent;
        this.keyCountComponent = keyCountComponent;
        this.serviceGroupComponent = serviceGroupComponent;
        if (proxyCacheComponent==null){
            this.proxyCacheComponent = new ProxyNoCacheComponentImpl();
        }else {
            this.proxyCacheComponent = proxyCacheComponent;
        }
        accessRecordQueue = Queues.newArrayBlockingQueue(QUEUE_CAPACITY);
    }

    public void setInsertRecordsExecutor(ExecutorService executor) {
        this.insertExecutor = executor;
    }

    /**
     * Remaining records are written synchronously on the calling thread before shutdown. Shutdown
     * still runs tasks that were already submitted but accepts no new ones.
     */
    public void destroy() {
        List<ProxyServiceAccessRecord> remainingRecords = Lists.newArrayList();
        accessRecordQueue.drainTo(remainingRecords);
        if (!remainingRecords.isEmpty()) {
            new RecordInsertTask(remainingRecords).run();
        }
        if (insertExecutor != null) {
            insertExecutor.shutdown();
        }
    }

    public void setInsertAccessRecordsCountUnit(int countUnit) {
        this.insertCountUnit = countUnit;
    }

    /**
     * Quota, counting and recording happen only when the online-mode check passes. Otherwise only
     * key verification and user resolution run.
     */
    public User processAndGetUser(HttpServletRequest request, ServiceInfo serviceInfo) throws KeyProcessException {
        KeyInfo keyInfo = verifyThenReturnKeyInfo(request, serviceInfo);
        if(SupermapOnlineUtil.isSuperMapOL()) {
            verifyAndIncreaseAccessCount(keyInfo.userName, serviceInfo.id);
            ProxyServiceAccessRecord accessRecord = getAccessRecord(request, keyInfo, serviceInfo);
            enqueueAccessRecord(accessRecord); //单条入队列，队列满了再批量分发
        }
        return resolveUser(keyInfo);
    }

    protected KeyInfo verifyThenReturnKeyInfo(HttpServletRequest request, ServiceInfo serviceInfo) throws KeyProcessException {
        //1.请求uri的querystring里面提取到key
        String key = KeyUtil.getKeyFromQueryString(request.getQueryString());
        if (key == null) {
            throw new KeyProcessException(RESOURCE_MANAGER.getMessage(IPortalKeyResource.KEY_IS_NULL));
        }
        // 长度检验
        if (!KeyUtil.isFormedKey(key)) {
            throw new KeyProcessException(RESOURCE_MANAGER.getMessage(IPortalKeyResource.KEY_LENGTH_ERROR, 24));
        }
        //2.根据提取到的key，获取KeyInfo数据
        KeyInfo keyInfo = proxyCacheComponent.getKeyInfo(key);
        // On a cache miss the key store is consulted, and a found KeyInfo is cached. An unknown
        // key throws and is not cached, so it is looked up again on every request.
        if (keyInfo==null){
            keyInfo = keyComponent.getKeyInfoByKey(key);
            if (keyInfo == null) {
                throw new KeyProcessException(RESOURCE_MANAGER.getMessage(IPortalKeyResource.KEY_NO_INFO));
            }
            proxyCacheComponent.addKeyInfo(key, keyInfo);
        }

        String wrongLimitationName = getWrongLimitationName(request, keyInfo);
        if (wrongLimitationName != null) {
            throw new KeyProcessException(RESOURCE_MANAGER.getMessage(IPortalKeyResource.KEY_ACCESS_PARAM_WRONG, wrongLimitationName));
        }
        // System default keys pass once the client restriction is met and skip the per-service id
        // check below.
        if (keyInfo.keyType == KeyInfo.KeyType.SYSTEM_DEFAULT) {
            return keyInfo;
        }

        if (!KeyUtil.isPermittedServiceId(serviceInfo.id, keyInfo.serviceIds)) {
            throw new KeyProcessException(RESOURCE_MANAGER.getMessage(IPortalKeyResource.KEY_ACCESS_PARAM_WRONG, RESOURCE_MANAGER.getMessage(IPortalKeyResource.KEY_NAME)));
        }
        return keyInfo;
    }

    /**
     * Returns null when the request meets the key's restriction, otherwise a message naming the
     * violated limit. A null request or keyInfo also yields null, which callers treat as passing.
     * The limitation string is read as a referer rule, an IP rule or an app id, depending on
     * clientType.
     */
    protected String getWrongLimitationName(HttpServletRequest request, KeyInfo keyInfo) {
        if (request == null || keyInfo == null) {
            return null;
        }

        String wrongLimitation = null;
        switch (keyInfo.clientType) {
            case WEB:
                String referer = getReferer(request);
                String webLimitation = keyInfo.limitation;
                if (!KeyUtil.isPermittedReferer(referer, webLimitation)) {
                    wrongLimitation = RESOURCE_MANAGER.getMessage(IPortalKeyResource.KEY_LIMITAION_REFERER_NAME);
                }
                break;
            case SERVER:
                String clientIp = getClientIp(request);
                String serverLimitation = keyInfo.limitation;
                if (!KeyUtil.isPermittedIp(clientIp, serverLimitation)) {
                    wrongLimitation = RESOURCE_MANAGER.getMessage(IPortalKeyResource.KEY_LIMITAION_IP_ADDRESS);
                }
                break;
            case MOBILE:
                String appId = getAppId(request);
                String appLimitation = keyInfo.limitation;
                // The app id comes from the appId request parameter and must equal the limitation,
                // ignoring case.
                if (!StringUtils.equalsIgnoreCase(appLimitation, appId)) {
                    wrongLimitation = RESOURCE_MANAGER.getMessage(IPortalKeyResource.KEY_LIMITAION_APP_ID);
                }
                break;
            default:
                wrongLimitation = "no this clientType";
        }
        return wrongLimitation;
    }

    private static String getReferer(HttpServletRequest request) {
        return request.getHeader(REFERER_HEADER);
    }

    /**
     * Snapshot of the request for statistics. The timestamp is taken here, at verification time,
     * not when the record is later inserted.
     */
    protected ProxyServiceAccessRecord getAccessRecord(HttpServletRequest request, KeyInfo keyInfo, ServiceInfo serviceInfo) {
        ProxyServiceAccessRecord accessRecord = new ProxyServiceAccessRecord();

        String method = request.getMethod().toUpperCase();
        String clientIp = getClientIp(request);
        String requestUrl = request.getRequestURI();
        String queryString = request.getQueryString();
        long time = System.currentTimeMillis();

        accessRecord.remoteAddress = clientIp;
        accessRecord.time = time;
        accessRecord.method = method;
        accessRecord.requestURL = requestUrl;
        accessRecord.queryString = queryString;
        accessRecord.serviceId = serviceInfo.id;
        accessRecord.serviceName = serviceInfo.resTitle;
        accessRecord.serviceLinkPage = serviceInfo.linkPage;
        accessRecord.keyId = keyInfo.id;
        accessRecord.keyName = keyInfo.name;
        accessRecord.key = keyInfo.key;
        accessRecord.userName = keyInfo.userName;
        return accessRecord;
    }

    /**
     * Tries the proxy headers in order and falls back to the socket address. A header that is
     * empty or "unknown" in any case counts as absent. A multi-address X-Forwarded-For value is
     * returned whole.
     */
    private String getClientIp(HttpServletRequest request) {
        //获取的是来源ip, 如浏览器
        String clientIp = request.getHeader("X-Forwarded-For");
        if (StringUtils.isEmpty(clientIp) || UNKNOWN_VALUE.equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(clientIp) || UNKNOWN_VALUE.equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("WL-Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(clientIp) || UNKNOWN_VALUE.equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("HTTP_CLIENT_IP");
        }
        if (StringUtils.isEmpty(clientIp) || UNKNOWN_VALUE.equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("HTTP_X_FORWARDED_FOR");
        }
        if (StringUtils.isEmpty(clientIp) || UNKNOWN_VALUE.equalsIgnoreCase(clientIp)) {
            clientIp = request.getRemoteAddr();
        }
        return clientIp;
    }

    private String getAppId(HttpServletRequest request) {
        return request.getParameter("appId");
    }

    /**
     * Writes one batch. On failure it logs the error and each record as JSON at info level; the
     * batch is not retried.
     */
    private class RecordInsertTask implements Runnable {
        List<ProxyServiceAccessRecord> records;

        public RecordInsertTask(List<ProxyServiceAccessRecord> records) {
            this.records = records;
        }

        @Override
        public void run() {
            try {
                keyStatisticsComponent.insertKeyAccessRecords(records);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(),e);
                for (ProxyServiceAccessRecord r : records) {
                    LOGGER.info(JsonConverter.toJson(r));
                }
            }
        }
    }

    /**
     * Adds one record and, once at least insertCountUnit are queued, drains one batch for
     * background insertion. For example, with a unit of 10, the tenth offer makes size 10, so 10
     * are drained and submitted. If concurrent callers left fewer than the unit to drain, those
     * records go back into the queue to wait for the next trigger.
     */
    private void enqueueAccessRecord(ProxyServiceAccessRecord accessRecord) {
        if (!accessRecordQueue.offer(accessRecord)) {
            insertExecutor.submit(new RecordInsertTask(Lists.newArrayList(accessRecord)));
            return;
        }
        if (isQueueFull(accessRecordQueue)) {//如果队列满了，就取出来在线程里面分发
            List<ProxyServiceAccessRecord> toInsertRecords = Lists.newArrayList();
            int drainedCount = accessRecordQueue.drainTo(toInsertRecords, this.insertCountUnit);
            //1.drainTo 并没有取到count个记录，再把记录重新加入队列
            if (!isCountReached(drainedCount)) {
                requeueRecords(toInsertRecords);
                return;
            }
            //2.执行访问信息存到数据库里
            insertExecutor.submit(new RecordInsertTask(toInsertRecords));
        }
    }

    /**
     * 队列是否已满，满了：队列大小>=单元数 or 剩余容量==0
     */
    private boolean isQueueFull(BlockingQueue<ProxyServiceAccessRecord> accessRecordQueue) {
        // The capacity test also triggers a drain when the unit is larger than the queue can ever
        // hold.
        return accessRecordQueue.size() >= this.insertCountUnit || accessRecordQueue.remainingCapacity() == 0;
    }

    /**
     * 是否达到批量插入数据库的单元数
     */
    private boolean isCountReached(int drainedCount) {
        return drainedCount >= this.insertCountUnit;
    }

    /**
     * 重新将记录加入队列
     */
    private void requeueRecords(Collection<ProxyServiceAccessRecord> records) {
        List<ProxyServiceAccessRecord> overflowRecords = Lists.newArrayList();
        for (ProxyServiceAccessRecord record : records) {
            if (!accessRecordQueue.offer(record)) {
                overflowRecords.add(record);
            }
        }
        if (!overflowRecords.isEmpty()) {
            insertExecutor.submit(new RecordInsertTask(overflowRecords));
        }
    }

    /**
     * Lookup order is cache, then the security Manager if one exists, otherwise the security
     * storage once it is initialised. If neither finds the user, a User carrying only the name is
     * created. The result is cached in every case.
     */
    private User resolveUser(KeyInfo keyInfo) {
        User user = proxyCacheComponent.getUser(keyInfo.userName);
        if (user==null){
            if (Manager.getInstance() != null) {
                user = Manager.getInstance().getUser(keyInfo.userName);
            } else if (SecurityStorageManager.getInstance().getIsInitSecurityStorage()) {
                user = SecurityStorageManager.getInstance().getUser(keyInfo.userName);
            }
            if (user == null) {
                user = new User();
                user.name = keyInfo.userName;
            }
            proxyCacheComponent.addUser(keyInfo.userName, user);
        }
        return user;
    }

    /**
     * 验证用户是否有权限并判断是否超出用户设置的访问只是否剩余大于0
     */
    public void verifyAndIncreaseAccessCount(String userName, Integer serviceId) throws KeyProcessException {
        //1.先查出来下面那个返回值否大于0，大于0就提高次数，在这个里面增加
        boolean metCondition = keyCountComponent.hasRemainedAccessCountThenIncrease(userName, serviceId);
        //2.不满足条件抛异常
        if(!metCondition) {
            throw new KeyProcessException(RESOURCE_MANAGER.getMessage(IPortalKeyResource.KEY_ACCESS_COUNT_MAX));
        }
    }

    /**
     * 验证用户所属服务是否属于分组中的服务
     * @param userName 用户名
     * @param serviceId 服务id
     * @return 是否有该用户下的服务权限
     */
    public boolean hasGroupServicePermission(String userName, Integer serviceId) {
        //1.查服务id的分组id，如果<0说明没分组
        int serviceGroupId = serviceGroupComponent.getServiceGroupIdByServiceId(serviceId);
        if(serviceGroupId < 0) {
            return false;
        } else {
            //2.返回的用户服务访问对象是否存在，存在就是有权限
            return keyCountComponent.getUserServiceAccessUsage(userName, serviceId) != null;
        }
    }
}
