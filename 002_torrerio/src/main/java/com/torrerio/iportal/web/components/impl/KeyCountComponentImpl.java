/*
 * Tracks and enforces access quotas in two forms: per-user counts kept through AccessCountDao,
 * scoped to a service group or to the user alone, and per-key resource quotas kept through
 * KeycodeResourceDao that bind a key to services or data items. Periodic resets compare the
 * current calendar field with the time of the last successful reset read from OperationRecordDao,
 * then write a new operation record after each attempt. Key-resource edits validate resources
 * first, then insert or diff quota rows and clear the key's proxy cache entry so later lookups
 * reload quotas. verifyKey joins these for an incoming request: key checks, limitation and expiry,
 * quota lookup, then usage increment and data-access logging.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.commontypes.AccessCountSearchParameter;
import com.torrerio.iportal.web.commontypes.AccessUsage;
import com.torrerio.iportal.web.commontypes.DataAccessRecord;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyInfo.MaxCountType;
import com.torrerio.iportal.web.commontypes.KeyProcessException;
import com.torrerio.iportal.web.commontypes.KeyResourceInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.commontypes.KeySearchParameter;
import com.torrerio.iportal.web.commontypes.KeyUsage;
import com.torrerio.iportal.web.commontypes.LimitCountEntity;
import com.torrerio.iportal.web.commontypes.LimitCountInfo;
import com.torrerio.iportal.web.commontypes.OperationRecord;
import com.torrerio.iportal.web.commontypes.OperationRecord.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceAccessRecord;
import com.torrerio.iportal.web.commontypes.UserAccessUsage;
import com.torrerio.iportal.web.commontypes.UserExtension;
import com.torrerio.iportal.web.components.KeyCountComponent;
import com.torrerio.iportal.web.dao.AccessCountDao;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.KeyDao;
import com.torrerio.iportal.web.dao.KeycodeResourceDao;
import com.torrerio.iportal.web.dao.OperationRecordDao;
import com.torrerio.iportal.web.dao.ResourceApplyInfoDao;
import com.torrerio.iportal.web.dao.ServiceGroupDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.UserExtensionDao;
import com.torrerio.iportal.web.rest.resources.IPortalKeyResource;
import com.torrerio.iportal.web.utils.HttpClientInfoUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.KeyUtil;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.TimeUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @see KeyCountComponent
 */
@Service("keyCountComponent")
public class KeyCountComponentImpl implements KeyCountComponent {

    private static final Logger                   logger          = LoggerFactory.getLogger(KeyCountComponentImpl.class);
    /**
     * Resolves localized messages keyed by IPortalKeyResource constants; every error text built in
     * this class comes through it.
     */
    private static final ResourceManager          resourceManager = new ResourceManager(IPortalKeyResource.class);
    @Autowired
    private KeyDao                                keyDao;
    @Autowired
    private OperationRecordDao                    operationRecordDao;
    @Autowired
    private AccessCountDao                        accessCountDao;
    @Autowired
    private ServiceGroupDao                       serviceGroupDao;

    @Autowired
    private UserExtensionDao                      userExtensionDao;

    /**
     * Cache of key and quota lookups; each successful write to a key's resources here clears that
     * key's entry so stale quotas are not served.
     */
    @Autowired
    private ProxyCacheComponentWrapper            proxyCacheComponentWrapper;

    @Autowired
    private KeycodeResourceDao                    keycodeResourceDao;

    @Autowired
    private DataItemDao                           dataItemDao;

    @Autowired
    private ServiceInfoDao                        serviceInfoDao;

    @Autowired
    private ResourceApplyInfoDao                  resourceApplyInfoDao;

    public KeyCountComponentImpl() {

    }

    /**
     * Wires all collaborators directly without the container; the UserExtensionDao argument is
     * stored in userExtensionDao.
     */
    public KeyCountComponentImpl(KeyDao keyDao, OperationRecordDao operationRecordDao, AccessCountDao accessCountDao, ServiceGroupDao serviceGroupDao, UserExtensionDao supermapOlUserDao, ProxyCacheComponentWrapper proxyCacheComponentWrapper,
            KeycodeResourceDao keycodeResourceDao, ServiceInfoDao serviceInfoDao, DataItemDao dataItemDao, ResourceApplyInfoDao resourceApplyInfoDao) {
        this.keyDao = keyDao;
        this.operationRecordDao = operationRecordDao;
        this.accessCountDao = accessCountDao;
        this.serviceGroupDao = serviceGroupDao;
        this.userExtensionDao = supermapOlUserDao;
        this.proxyCacheComponentWrapper = proxyCacheComponentWrapper;
        this.keycodeResourceDao = keycodeResourceDao;
        this.serviceInfoDao = serviceInfoDao;
        this.dataItemDao = dataItemDao;
        this.resourceApplyInfoDao = resourceApplyInfoDao;
    }

    @Override
    public boolean increaseUserAccessCount(String userName, Integer serviceId) {
        // The counter row that is incremented depends on whether the service belongs to a group,
        // as decided by buildAccessCountParameter; no limit is checked here, so enforcement needs
        // hasRemainedAccessCountThenIncrease.
        AccessCountSearchParameter countParam = buildAccessCountParameter(userName, serviceId);
        return accessCountDao.increaseAccessCount(countParam);
    }

    @Override
    public boolean hasRemainedAccessCount(String userName, Integer serviceId) {
        // The limit test is delegated to AccessUsage.isNotReachMax on the usage row chosen by
        // group or user scope.
        AccessUsage serviceAccessUsage = getUserServiceAccessUsage(userName, serviceId);
        return AccessUsage.isNotReachMax(serviceAccessUsage);
    }

    @Override
    public boolean hasRemainedAccessCountThenIncrease(String userName, Integer serviceId) {
        // When the usage row has a count limit, the counter is increased only while below the
        // maximum and the DAO result becomes the answer; without a limit the call returns true and
        // the counter is left alone. The group lookup runs twice, once here and once inside
        // getUserServiceAccessUsage.
        AccessCountSearchParameter countParam = buildAccessCountParameter(userName, serviceId);
        AccessUsage serviceAccessUsage = getUserServiceAccessUsage(userName, serviceId);

        if (AccessUsage.hasCountLimited(serviceAccessUsage)) {
            return AccessUsage.isNotReachMax(serviceAccessUsage) ? accessCountDao.increaseAccessCount(countParam) : false;
        } else {
            return true;
        }
    }

    @Override
    public AccessUsage getUserServiceAccessUsage(String userName, Integer serviceId) {
        AccessCountSearchParameter countParam = buildAccessCountParameter(userName, serviceId);
        return accessCountDao.selectAccessCountInfo(countParam);
    }

    /**
     * A service whose group id is zero or more is counted against the user's row for that group
     * (searchId); a negative id, e.g. -1, falls back to the user's own row. userName is set in
     * both cases.
     */
    private AccessCountSearchParameter buildAccessCountParameter(String userName, Integer serviceId) {
        AccessCountSearchParameter countParam;
        int serviceGroupId = serviceGroupDao.selectServiceGroupIdByServiceId(serviceId);
        if (serviceGroupId >= 0) {
            countParam = new AccessCountSearchParameter(AccessCountSearchParameter.AccessCountType.USER_GROUP);
            countParam.searchId = serviceGroupId;
        } else {
            countParam = new AccessCountSearchParameter(AccessCountSearchParameter.AccessCountType.USER_SELF);
        }
        countParam.userName = userName;
        return countParam;
    }

    @Override
    public boolean hasRemainedKeyAccessCount(Integer keyId) {
        return false;
    }

    @Override
    public boolean resetAccessCount() {
        // With no earlier successful daily reset on record, the reset runs at once.
        OperationRecord lastRecord = operationRecordDao.selectLastSuccessOperationRecord(OperationType.RESET_ACCESS_COUNT);
        if (lastRecord == null) {
            return resetAccessCountAndRecord();
        }

        // currentDate must be read before setTimeInMillis reuses the same Calendar for the last
        // reset time.
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        int currentDate = calendar.get(Calendar.DAY_OF_YEAR);
        long lastTime = lastRecord.time;
        calendar.setTimeInMillis(lastTime);
        int lastDate = calendar.get(Calendar.DAY_OF_YEAR);

        boolean isReset = false;
        // A reset happens only when the clock has moved forward and the day-of-year differs: last
        // reset at 23:50 on day 100 and now 00:10 on day 101 gives a reset, while a later call on
        // day 101 finds the same day number and returns false. Only the day-of-year is compared,
        // not the year.
        boolean isNewDay = currentTime > lastTime && (!(currentDate == lastDate));
        if (isNewDay) {
            isReset = resetAccessCountAndRecord();
        }

        return isReset;
    }

    @Override
    public boolean resetAccessCountByMaxCountType(MaxCountType maxCountType) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        long lastTime = 0;
        int currentTypeValue = 0;
        int lastTypeValue = 0;
        // This default operation type stays only when maxCountType matches none of the cases; both
        // field values then stay 0 with lastTime 0, so isNewType is false and nothing is reset.
        OperationType operationType = OperationType.RESET_ACCESS_COUNT_DAY;
        switch (maxCountType) {
            case HOUR:
                currentTypeValue = calendar.get(Calendar.HOUR_OF_DAY);
                operationType = OperationType.RESET_ACCESS_COUNT_HOUR;
                OperationRecord lastRecord = operationRecordDao.selectLastSuccessOperationRecord(operationType);
                lastTime = lastRecord == null ? 0 : lastRecord.time;
                calendar.setTimeInMillis(lastTime);
                lastTypeValue = (lastTime == 0 ? -1 : calendar.get(Calendar.HOUR_OF_DAY));
                break;
            case DAY:
                currentTypeValue = calendar.get(Calendar.DAY_OF_YEAR);
                operationType = OperationType.RESET_ACCESS_COUNT_DAY;
                lastRecord = operationRecordDao.selectLastSuccessOperationRecord(operationType);
                lastTime = lastRecord == null ? 0 : lastRecord.time;
                calendar.setTimeInMillis(lastTime);
                lastTypeValue = (lastTime == 0 ? -1 : calendar.get(Calendar.DAY_OF_YEAR));
                break;
            case MONTH:
                // MONTH compares Calendar.MONTH alone, 0 to 11; e.g. a last reset in March (2) and
                // now April (3) resets.
                currentTypeValue = calendar.get(Calendar.MONTH);
                operationType = OperationType.RESET_ACCESS_COUNT_MONTH;
                lastRecord = operationRecordDao.selectLastSuccessOperationRecord(operationType);
                lastTime = lastRecord == null ? 0 : lastRecord.time;
                calendar.setTimeInMillis(lastTime);
                lastTypeValue = (lastTime == 0 ? -1 : calendar.get(Calendar.MONTH));
                break;
            case YEAR:
                // YEAR compares calendar years, so a record from the same year blocks the reset.
                currentTypeValue = calendar.get(Calendar.YEAR);
                operationType = OperationType.RESET_ACCESS_COUNT_YEAR;
                lastRecord = operationRecordDao.selectLastSuccessOperationRecord(operationType);
                lastTime = lastRecord == null ? 0 : lastRecord.time;
                calendar.setTimeInMillis(lastTime);
                lastTypeValue = (lastTime == 0 ? -1 : calendar.get(Calendar.YEAR));
                break;
            default:
                break;
        }

        boolean isReset = false;
        // Example for HOUR: last reset at 14:05 and now 15:01 gives 14 against 15 and a reset; now
        // 14:59 gives no reset.
        boolean isNewType = currentTime > lastTime && currentTypeValue != lastTypeValue;
        if (isNewType) {
            isReset = resetUsedCountByMaxCountTypeAndRecord(maxCountType, operationType);
        }
        return isReset;
    }

    /**
     * The counters are reset first and the record is inserted whatever the outcome, with isSuccess
     * holding the DAO result and time taken after the reset call.
     */
    private boolean resetAccessCountAndRecord() {
        boolean isReset;
        isReset = accessCountDao.resetAccessCount();
        OperationRecord operationRecord = new OperationRecord();
        operationRecord.isSuccess = isReset;
        operationRecord.type = OperationType.RESET_ACCESS_COUNT;
        operationRecord.time = System.currentTimeMillis();
        operationRecordDao.insertOperationRecord(operationRecord);
        return isReset;
    }

    /**
     * Same record keeping as resetAccessCountAndRecord, but resets key quota used counts of one
     * period type and records under the operation type passed in, which
     * resetAccessCountByMaxCountType looks up next time.
     */
    private boolean resetUsedCountByMaxCountTypeAndRecord(MaxCountType maxCountType, OperationType operationType) {
        boolean isReset;
        isReset = keycodeResourceDao.resetUsedCountByMaxCountType(maxCountType);
        OperationRecord operationRecord = new OperationRecord();
        operationRecord.isSuccess = isReset;
        operationRecord.type = operationType;
        operationRecord.time = System.currentTimeMillis();
        operationRecordDao.insertOperationRecord(operationRecord);
        return isReset;
    }

    @Override
    public boolean addLimitedAccessCountInfo(String userName, LimitCountEntity limitCountEntity) {
        // A missing entity, as judged by KeyUtil.isParamNull, returns false; only the KEY type is
        // handled and every other type returns false.
        if (KeyUtil.isParamNull(limitCountEntity)) {
            return false;
        }

        switch (limitCountEntity.type) {
            case KEY:
                return addLimitedAccessCounts(userName, limitCountEntity.infos);
            default:
                return false;
        }
    }

    private boolean addLimitedAccessCounts(String userName, List<LimitCountInfo> limitCountInfos) {
        // Ids of all keys owned by the user; any info naming another id aborts the call before
        // anything is written.
        List<KeyInfo> keyInfos = keyDao.selectKeyInfosBySearchParam(new KeySearchParameter(userName));
        List<Integer> keyIds = new ArrayList<>();
        for (KeyInfo keyInfo : keyInfos) {
            keyIds.add(keyInfo.id);
        }

        long sum = 0;
        for (LimitCountInfo limitCountInfo : limitCountInfos) {
            if (!keyIds.contains(limitCountInfo.id)) {
                return false;
            }
            // Negative counts are clamped to 0 and left out of the sum; a 0 count later resets
            // that key's used count instead of setting a maximum. Example: counts 100, -5 and 50
            // give sum 150, and the second entry becomes 0.
            if (limitCountInfo.count < 0) {
                limitCountInfo.count = 0;
            } else {
                sum += limitCountInfo.count;
            }
        }

        // The sum is checked against the user's own maximum, not a group's; with maxCount 120 the
        // example above returns false and no key is changed. An empty list gives sum 0 and
        // succeeds whenever the usage row exists.
        AccessCountSearchParameter parameter = new AccessCountSearchParameter(AccessCountSearchParameter.AccessCountType.USER_SELF);
        parameter.userName = userName;
        AccessUsage userAccessUsage = accessCountDao.selectAccessCountInfo(parameter);
        if (null == userAccessUsage) {
            return false;
        }

        if (sum > userAccessUsage.maxCount) {
            return false;
        }

        // execute update
        for (LimitCountInfo limitCountInfo : limitCountInfos) {
            // Writes start only after every check has passed: count 0 resets the key's used count,
            // and any positive count replaces the key's max count.
            if (limitCountInfo.count == 0) {
                keycodeResourceDao.resetUsedCountByKeycodeId(limitCountInfo.id);
            } else {
                keycodeResourceDao.updateMaxCountByKeycodeId(limitCountInfo.id, limitCountInfo.count);
            }
        }

        return true;
    }

    @Override
    public List<AccessUsage> getUserAccessUsages(String userName) {
        // One AccessUsage per usage row of the user; the name is the service group caption, or
        // null for rows without a group, costing one group lookup per grouped row.
        List<AccessUsage> accessUsages = new ArrayList<>();
        List<UserAccessUsage> accessCountInfos = accessCountDao.selectUserAccessCountInfos(userName);
        for (UserAccessUsage info : accessCountInfos) {
            AccessUsage accessUsage = new AccessUsage();
            accessUsage.count = info.count;
            accessUsage.maxCount = info.maxCount;
            Integer serviceGroupId = info.serviceGroupId;
            accessUsage.name = serviceGroupId == null ? null : serviceGroupDao.selectServiceGroupById(serviceGroupId).caption;
            accessUsages.add(accessUsage);
        }
        return accessUsages;
    }

    @Override
    public KeyUsage getUserKeySumUsage(String userName) {
        // count is the number of keys the user holds; maxCount is the user's own maxKeySum if set,
        // else the configured userDefaultMaxKeySum, else -1 when any link of the setting chain is
        // null.
        KeyUsage keyUsage = new KeyUsage();
        keyUsage.count = keyDao.selectUserKeyCount(userName);

        UserExtension userExtension = userExtensionDao.selectUserExtensionByUserName(userName);

        int defaultMaxKeySum = -1;
        if (IportalSettingManager.getInstance() != null && IportalSettingManager.getInstance().getIportalSetting() != null && IportalSettingManager.getInstance().getIportalSetting().keyConfig != null
                && IportalSettingManager.getInstance().getIportalSetting().keyConfig.userDefaultMaxKeySum != null) {
            defaultMaxKeySum = IportalSettingManager.getInstance().getIportalSetting().keyConfig.userDefaultMaxKeySum;
        }

        if (null != userExtension && null != userExtension.maxKeySum) {
            keyUsage.maxCount = userExtension.maxKeySum;
        } else {
            keyUsage.maxCount = defaultMaxKeySum;
        }

        return keyUsage;
    }

    @Override
    public boolean insertUserAccessCountInfo(String userName, Integer serviceGroupId, int count, int maxCount) {
        return accessCountDao.insertUserAccessCountInfo(userName, serviceGroupId, count, maxCount);
    }

    @Override
    public boolean addKeyResources(KeyInfo keyInfo) {
        // One SERVICE resource group is built from the comma-separated serviceIds; quota limits
        // come from keyInfo.maxCount and maxCountType.
        return addKeyResources(keyInfo, Lists.newArrayList(parseServiceResourceInfo(keyInfo.serviceIds)));
    }

    @Override
    public boolean addKeyResources(KeyInfo keyInfo, List<KeyResourceInfo> keyResourceInfos) {
        // Every resource group is validated before anything is inserted, so a failing group leaves
        // the key unchanged: checkResourceExists returns false for an empty or untyped group and
        // throws HttpException for unknown ids. One quota row per id is then built, and all rows
        // go in a single insert that clears the key's cache entry on success.
        List<KeyResourceQuotaInfo> resourceQuotaInfoList = Lists.newArrayList();
        for (KeyResourceInfo keyResourceInfo : keyResourceInfos) {
            // 确保资源存在
            if (!checkResourceExists(keyResourceInfo)) {
                return false;
            }
            // 构造插入数据
            for (Integer resourceId : keyResourceInfo.ids) {
                KeyResourceQuotaInfo resourceQuotaInfo = buildKeyResourceQuotaInfo(keyInfo, resourceId, keyResourceInfo.type);
                resourceQuotaInfoList.add(resourceQuotaInfo);
            }
        }
        return insertKeyResourceQuotas(resourceQuotaInfoList, keyInfo.key);
    }

    @Override
    public boolean increaseKeyAccessCount(KeyResourceQuotaInfo resourceQuotaInfo) {
        return increaseKeyAccessCount(resourceQuotaInfo, 1);
    }

    @Override
    public boolean increaseKeyAccessCount(KeyResourceQuotaInfo resourceQuotaInfo, int increaseValue) {
        // A null quota or a non-positive step, e.g. 0, returns false without touching the DAO.
        if (resourceQuotaInfo != null && increaseValue > 0) {
            return keycodeResourceDao.increaseUsedCount(resourceQuotaInfo.id, increaseValue);
        }
        return false;
    }

    /**
     * Only DATA access is logged, with key, user, request method, client address, URL and query
     * string; SERVICE access returns true without a record and other types return false. When
     * SupermapOnlineUtil.isSuperMapOL() is true the record goes through a DAO insert, otherwise it
     * is indexed as a batch of one through ResourceESMessenger.
     */
    public boolean insertResourceAccessInfo(HttpServletRequest request, KeyResourceQuotaInfo resourceQuotaInfo, KeyInfo keyInfo) {
        switch (resourceQuotaInfo.resourceType) {
            case DATA:
                DataAccessRecord dataAccessRecord = new DataAccessRecord();
                dataAccessRecord.dataId = resourceQuotaInfo.resourceId;
                dataAccessRecord.keyId = keyInfo.id;
                dataAccessRecord.keyName = keyInfo.name;
                dataAccessRecord.userName = keyInfo.userName;
                dataAccessRecord.keyCode = keyInfo.key;
                dataAccessRecord.fileName = resourceQuotaInfo.resourceName;
                dataAccessRecord.method = request.getMethod();
                dataAccessRecord.remoteAddress = HttpClientInfoUtil.getRemoteAddress(request);
                dataAccessRecord.requestURL = request.getRequestURL().toString();
                dataAccessRecord.queryString = request.getQueryString();
                dataAccessRecord.time = System.currentTimeMillis();
                boolean result;
                if (SupermapOnlineUtil.isSuperMapOL()) {// 判断是否是SuperMap Online
                    result = keycodeResourceDao.insertDataAccessRecord(dataAccessRecord);
                } else {
                    result = ResourceESMessenger.getInstance().batchIndexAccessRecords(Collections.singletonList(new ResourceAccessRecord(dataAccessRecord))).isSucceed();
                }
                return result;
            case SERVICE:
                return true;
            default:
                return false;
        }

    }

    @Override
    public AccessUsage getKeyAccessUsage(KeyInfo keyInfo) {
        // Usage for one key, selected by SINGLE_KEY scope with the key id as searchId.
        AccessCountSearchParameter countParam = new AccessCountSearchParameter(AccessCountSearchParameter.AccessCountType.SINGLE_KEY);
        countParam.searchId = keyInfo.id;
        return accessCountDao.selectAccessCountInfo(countParam);
    }

    @Override
    public boolean updateKeyResources(KeyInfo keyInfo) {
        // Before rebuilding, the limits of the first existing SERVICE quota are copied into
        // keyInfo, so newly added service quotas carry the same maxCount and maxCountType as the
        // current ones; with no SERVICE quotas keyInfo keeps its own limits. After a successful
        // update the key's max-count apply info is refreshed.
        KeyResourceSearchParameter parameter = new KeyResourceSearchParameter();
        parameter.keycodeId = keyInfo.id;
        parameter.resourceType = KeyResourceTypeEnum.SERVICE;
        List<KeyResourceQuotaInfo> quotaInfos = keycodeResourceDao.selectKeyResourceQuotas(parameter);
        if (!CollectionUtils.isEmpty(quotaInfos)) {
            keyInfo.maxCount = quotaInfos.get(0).maxCount;
            keyInfo.maxCountType = quotaInfos.get(0).maxCountType;
        }
        if (updateKeyResources(keyInfo, Lists.newArrayList(parseServiceResourceInfo(keyInfo.serviceIds)))) {
            resourceApplyInfoDao.refreshKeyMaxCountApplyInfo(keyInfo.id);
            return true;
        }
        return false;
    }

    @Override
    public boolean updateKeyResources(KeyInfo keyInfo, List<KeyResourceInfo> keyResourceInfos) {
        // All groups are checked before any row is deleted, so a failure here leaves the key's
        // associations untouched.
        for (KeyResourceInfo keyResourceInfo : keyResourceInfos) {
            // 确保资源存在
            if (!checkResourceExists(keyResourceInfo)) {
                return false;
            }
        }
        // Page 1 with pageSize -1 is passed, and the diff below treats the result as every
        // existing association of the key.
        KeyResourceSearchParameter parameter = new KeyResourceSearchParameter();
        parameter.keycodeId = keyInfo.id;
        parameter.currentPage = 1;
        parameter.pageSize = -1;
        // 获取原有密钥资源关联信息
        List<KeyResourceQuotaInfo> existsResourceQuotas = keycodeResourceDao.selectKeyResourceQuotas(parameter);
        Map<KeyResourceTypeEnum, List<KeyResourceQuotaInfo>> existsResourceQuotaInfersGroup =
                existsResourceQuotas.stream().collect(Collectors.groupingBy(quotaInfo -> quotaInfo.resourceType));

        // 获取更新的密钥资源关联信息
        Map<KeyResourceTypeEnum, List<Integer>> updateResourcesTypeGroups = Maps.newHashMap();
        // Groups the requested ids by type; a type given in more than one group is merged and
        // deduplicated, and the merge appends into the ids list of the first KeyResourceInfo of
        // that type.
        for (KeyResourceInfo keyResourceInfo : keyResourceInfos) {
            List<Integer> existsResourceIdInfers = updateResourcesTypeGroups.get(keyResourceInfo.type);
            if (existsResourceIdInfers == null) {
                updateResourcesTypeGroups.put(keyResourceInfo.type, keyResourceInfo.ids);
            } else {
                existsResourceIdInfers.addAll(keyResourceInfo.ids);
                updateResourcesTypeGroups.put(keyResourceInfo.type, existsResourceIdInfers.stream().distinct().collect(Collectors.toList()));//去重
            }
        }
        List<Integer> remainIds = Lists.newArrayList();
        List<KeyResourceQuotaInfo> willInsertIds = Lists.newArrayList();
        // 找到更新后资源关联和原有关联不一致的需要删除的资源关联，以及需要新增的资源关联
        for (KeyResourceTypeEnum resourceTypeEnum : KeyResourceTypeEnum.values()) {
            List<Integer> updateResourceIds = updateResourcesTypeGroups.getOrDefault(resourceTypeEnum, Lists.newArrayList());
            List<KeyResourceQuotaInfo> existsResourceQuotaInfers = existsResourceQuotaInfersGroup.getOrDefault(resourceTypeEnum, Lists.newArrayList());
            if (!updateResourceIds.isEmpty()) {
                if (existsResourceQuotaInfers.isEmpty()) {
                    for (Integer resourceId : updateResourceIds) {
                        KeyResourceQuotaInfo resourceQuotaInfo = buildKeyResourceQuotaInfo(keyInfo, resourceId, resourceTypeEnum);
                        willInsertIds.add(resourceQuotaInfo);
                    }
                } else {
                    //筛选
                    for (Integer resourceId : updateResourceIds) {
                        boolean isNew = true;
                        for (KeyResourceQuotaInfo quotaInfo : existsResourceQuotaInfers) {
                            if (Integer.compare(resourceId, quotaInfo.resourceId) == 0) {
                                isNew = false;
                                remainIds.add(quotaInfo.id);
                                break;
                            }
                        }
                        if (isNew) {
                            KeyResourceQuotaInfo resourceQuotaInfo = buildKeyResourceQuotaInfo(keyInfo, resourceId, resourceTypeEnum);
                            willInsertIds.add(resourceQuotaInfo);
                        }
                    }
                }
            }
        }
        // Deletes every quota row of the key whose id is not in remainIds before inserting; when
        // nothing is new the cache entry is cleared here, otherwise insertKeyResourceQuotas clears
        // it after a successful insert.
        keycodeResourceDao.deleteByKeycodeIdAndReaminIds(keyInfo.id, remainIds);
        if (willInsertIds.isEmpty()) {
            proxyCacheComponentWrapper.deleteKeyInfos(keyInfo.key);
            return true;
        } else {
            return insertKeyResourceQuotas(willInsertIds, keyInfo.key);
        }
    }

    @Override
    public boolean updateKeyResourceQuotas(int keyId, List<KeyResourceQuotaInfo> keyResourceQuotaInfos) {
        // Updates stop at the first failed quota and return false, leaving earlier ones written.
        // Each success drops the cached quota entry, e.g. key 7, resource 42 and type SERVICE give
        // "7&42&SERVICE&keyResourceQuotaInfo" when the enum prints its name.
        for (KeyResourceQuotaInfo resourceQuotaInfo : keyResourceQuotaInfos) {
            boolean result = keycodeResourceDao.updateQuota(resourceQuotaInfo);
            if (!result) {
                return false;
            }
            String cacheKey = keyId + "&" + resourceQuotaInfo.resourceId + "&" + resourceQuotaInfo.resourceType + "&keyResourceQuotaInfo";
            proxyCacheComponentWrapper.deleteKeyResourceQuotaInfos(cacheKey);
        }
        // The key is reloaded by id to get its key string, which the key-info cache entry is keyed
        // by.
        KeyInfo keyInfo = keyDao.selectKeyInfoById(keyId);
        proxyCacheComponentWrapper.deleteKeyInfos(keyInfo.key);
        return true;
    }

    @Override
    public boolean updateKeyResourceQuotasByKeyInfos(List<KeyInfo> keyInfos) {
        // Applies each key's maxCount and maxCountType to all of its quota rows, stopping at the
        // first failure; the key is reloaded because the cache is keyed by the key string, not the
        // id.
        for (KeyInfo keyInfo : keyInfos) {
            boolean result = keycodeResourceDao.updateQuotasByKeycodeId(keyInfo.id, keyInfo.maxCount, keyInfo.maxCountType);
            if (!result) {
                return false;
            }
            keyInfo = keyDao.selectKeyInfoById(keyInfo.id);
            proxyCacheComponentWrapper.deleteKeyInfos(keyInfo.key);
        }
        return true;
    }

    @Override
    public Page<KeyResourceQuotaInfo> getKeyResourceQuotaInfos(KeyResourceSearchParameter parameter) {
        // Two queries with the same parameter: one for the page content and one for the total that
        // calculateTotalPage uses.
        Page<KeyResourceQuotaInfo> page = new Page<>();
        page.content = keycodeResourceDao.selectKeyResourceQuotas(parameter);
        page.currentPage = parameter.currentPage;
        page.pageSize = parameter.pageSize;
        page.total = keycodeResourceDao.selectKeyResourceQuotasCount(parameter);
        page.calculateTotalPage();
        return page;
    }

    @Override
    public void verifyKey(HttpServletRequest request, Integer resourceId, KeyResourceTypeEnum resourceTypeEnum) throws KeyProcessException {
        // Checks run in order: key present, well formed, known, within its client limitation and
        // expiry, bound to the requested resource, and under its quota. Each failure throws
        // KeyProcessException except the quota check, which throws HttpException with 429; an
        // empty key gives an exception with an empty message.
        String key = UrlTool.parseParamValue("key", UrlTool.buildUrlParameter(request), String.class, null);
        //验证key是否存在
        if (StringUtils.isEmpty(key)) {
            throw new KeyProcessException("");
        }
        if (!KeyUtil.isFormedKey(key)) {
            // The malformed-key message is filled with the argument 24.
            throw new KeyProcessException(resourceManager.getMessage(IPortalKeyResource.KEY_LENGTH_ERROR, new Object[]{24}));
        }
        //验证key是否合法
        KeyInfo keyInfo = keyDao.selectKeyInfoByKey(key);
        if (keyInfo == null) {
            throw new KeyProcessException(resourceManager.getMessage(IPortalKeyResource.KEY_ACCESS_PARAM_WRONG, new Object[]{resourceManager.getMessage(IPortalKeyResource.KEY_NAME)}));
        }
        //验证是否超过限制
        String error = getLimitationError(request, keyInfo);
        if (error != null) {
            // The limitation or expiry text is wrapped into the wrong-parameter message.
            throw new KeyProcessException(resourceManager.getMessage(IPortalKeyResource.KEY_ACCESS_PARAM_WRONG, new Object[]{error}));
        }
        //验证key下面是否有资源
        KeyResourceSearchParameter parameter = new KeyResourceSearchParameter();
        parameter.keycodeId = keyInfo.id;
        parameter.resourceId = resourceId;
        parameter.resourceType = resourceTypeEnum;
        List<KeyResourceQuotaInfo> keycodeResources = keycodeResourceDao.selectKeyResourceQuotas(parameter);
        // Only the first matching quota row is used; the used count is incremented after the limit
        // check passes, and the results of the increment and of the access log are not checked.
        if (!CollectionUtils.isEmpty(keycodeResources)) {
            KeyResourceQuotaInfo keyResourceQuotaInfo = keycodeResources.get(0);
            checkMaxCount(request, keyResourceQuotaInfo);
            this.increaseKeyAccessCount(keyResourceQuotaInfo);
            insertResourceAccessInfo(request, keyResourceQuotaInfo, keyInfo);
        } else {
            // A key with no quota row for the resource gets the same message as an unknown key.
            throw new KeyProcessException(resourceManager.getMessage(IPortalKeyResource.KEY_ACCESS_PARAM_WRONG, new Object[]{resourceManager.getMessage(IPortalKeyResource.KEY_NAME)}));
        }

    }

    /**
     * Splits on commas with no trimming: "3,7" gives [3, 7], while "3, 7" makes Integer.valueOf
     * throw NumberFormatException, and a null string throws NullPointerException.
     */
    private KeyResourceInfo parseServiceResourceInfo(String serviceIds) {
        List<Integer> serviceIdList = Lists.newArrayList();
        String[] serviceIdsArray = serviceIds.split(",");
        for (String s : serviceIdsArray) {
            serviceIdList.add(Integer.valueOf(s));
        }
        KeyResourceInfo keyResourceInfo = new KeyResourceInfo();
        keyResourceInfo.type = KeyResourceTypeEnum.SERVICE;
        keyResourceInfo.ids = serviceIdList;
        return keyResourceInfo;
    }

    /**
     * Returns false for an invalid group or a type other than DATA or SERVICE, but throws
     * HttpException with 400 when ids of a known type do not exist, so callers meet both outcomes.
     */
    private boolean checkResourceExists(KeyResourceInfo keyResourceInfo) {
        if (!isResourceInfoValid(keyResourceInfo)) {
            return false;
        }
        switch (keyResourceInfo.type) {
            case DATA:
                boolean isDataExist = dataItemDao.verifyDataIsExist(keyResourceInfo.ids.toArray(new Integer[keyResourceInfo.ids.size()]));
                if (!isDataExist) {
                    logger.warn("datas {} do not exist.", keyResourceInfo.ids);
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalKeyResource.RESOURCE_NOT_EXIST, new Object[]{keyResourceInfo.ids, KeyResourceTypeEnum.DATA}));
                }
                break;
            case SERVICE:
                boolean isServiceExist = serviceInfoDao.selectServicesIsExist(keyResourceInfo.ids);
                if (!isServiceExist) {
                    logger.warn("services {} do not exist.", keyResourceInfo.ids);
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalKeyResource.RESOURCE_NOT_EXIST, new Object[]{keyResourceInfo.ids, KeyResourceTypeEnum.SERVICE}));
                }
                break;
            default:
                logger.warn("the type of resources {} is null", keyResourceInfo.ids);
                return false;
        }
        return true;
    }

    private boolean isResourceInfoValid(KeyResourceInfo keyResourceInfo) {
        // Valid means non-null, with at least one id and a type; this also keeps a null type out
        // of the switch in checkResourceExists.
        return keyResourceInfo != null && org.apache.commons.collections4.CollectionUtils.isNotEmpty(keyResourceInfo.ids) && keyResourceInfo.type != null;
    }

    private KeyResourceQuotaInfo buildKeyResourceQuotaInfo(KeyInfo keyInfo, int resourceId, KeyResourceTypeEnum resourceType) {
        // keycodeId, maxCount and maxCountType come from the key, so all quotas built in one call
        // share the key's limits.
        KeyResourceQuotaInfo resourceQuotaInfo = new KeyResourceQuotaInfo();
        resourceQuotaInfo.keycodeId = keyInfo.id;
        resourceQuotaInfo.resourceId = resourceId;
        resourceQuotaInfo.resourceType = resourceType;
        resourceQuotaInfo.maxCount = keyInfo.maxCount;
        resourceQuotaInfo.maxCountType = keyInfo.maxCountType;
        return resourceQuotaInfo;
    }

    private boolean insertKeyResourceQuotas(List<KeyResourceQuotaInfo> resourceQuotaInfoList, String keycode) {
        // The cache entry is cleared only when the insert succeeds.
        boolean result = keycodeResourceDao.insertKeycodeResourceInfos(resourceQuotaInfoList);
        if (result) {
            proxyCacheComponentWrapper.deleteKeyInfos(keycode);
            return true;
        }
        return false;
    }

    private String getLimitationError(HttpServletRequest request, KeyInfo keyInfo) {
        // WEB keys check the Referer header and SERVER keys the client address against limitation
        // through KeyUtil; MOBILE keys need the appId request parameter to equal limitation
        // ignoring case, which StringUtils.equalsIgnoreCase also counts as a match when both are
        // null. An unknown client type yields a plain-text error.
        String error = null;
        switch (keyInfo.clientType) {
            case WEB:
                String refererLimitation = keyInfo.limitation;
                if (!KeyUtil.isPermittedReferer(getReferer(request), refererLimitation)) {
                    error = resourceManager.getMessage(IPortalKeyResource.KEY_LIMITAION_REFERER_NAME);
                }
                break;
            case SERVER:
                String ipLimitation = keyInfo.limitation;
                if (!KeyUtil.isPermittedIp(HttpClientInfoUtil.getRemoteAddress(request), ipLimitation)) {
                    error = resourceManager.getMessage(IPortalKeyResource.KEY_LIMITAION_IP_ADDRESS);
                }
                break;
            case MOBILE:
                if (!StringUtils.equalsIgnoreCase(keyInfo.limitation, this.getAppId(request))) {
                    error = resourceManager.getMessage(IPortalKeyResource.KEY_LIMITAION_APP_ID);
                }
                break;
            default:
                error = "no this clientType";
                break;
        }
        // Expiry is checked last and replaces any earlier error; null or 0 means no expiry, e.g.
        // expiration 1000 with a current time above it gives the expired message.
        if (keyInfo.expiration != null && keyInfo.expiration != 0 && System.currentTimeMillis() > keyInfo.expiration) {
            error = resourceManager.getMessage(IPortalKeyResource.KEY_IS_EXPIRED);
        }
        return error;
    }

    private String getReferer(HttpServletRequest request) {
        return request.getHeader("Referer");
    }

    private String getAppId(HttpServletRequest request) {
        return request.getParameter("appId");
    }

    private void checkMaxCount(HttpServletRequest request, KeyResourceQuotaInfo resourceQuotaInfo) {
        // A quota without a max count, with -1, or without a period type is unlimited and skips
        // the check.
        if (resourceQuotaInfo.maxCount == null || resourceQuotaInfo.maxCount == -1 || resourceQuotaInfo.maxCountType == null) {
            return;
        }
        Long currentTimeValue = System.currentTimeMillis();
        Long restoreTimeValue = 0L;
        switch (resourceQuotaInfo.maxCountType) {
            case DAY:
                restoreTimeValue = TimeUtil.getNextDaysZeroTime(currentTimeValue, 1);
                break;
            case MONTH:
                restoreTimeValue = TimeUtil.getNextMonthsZeroTime(currentTimeValue, 1);
                break;
            case YEAR:
                Calendar calendar = TimeUtil.getCalendarByTime(currentTimeValue);
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                restoreTimeValue = calendar.getTimeInMillis();
                break;
            default:
                restoreTimeValue = TimeUtil.getNextHoursZeroTime(currentTimeValue, 1);
        }
        // The count stored before this request is compared: with maxCount 100, usedCount 99 passes
        // because 100 is not above 100, and verifyKey then raises it to 100; the next request,
        // with usedCount 100, gets 429.
        if (resourceQuotaInfo.usedCount + 1 > resourceQuotaInfo.maxCount)
            throw new HttpException(Status.CLIENT_ERROR_TOO_MANY_REQUESTS, resourceManager.getMessage(IPortalKeyResource.TOO_MANY_REQUESTS));

    }

}
