/*
 * Aggregates proxy-service access counts into a time series, and stores access and operation
 * records. getStatisticCountInfoSet asks splitByTimeRange for one search per time bucket and
 * queries the counts for each bucket. It then merges rows that share an id into one root entry,
 * whose sub-list holds one count per bucket. After that, padMissingCountInfos fills absent buckets
 * with zeros and resolveCountInfoName swaps in key or service names. Single records go straight to
 * their DAOs, while batches go either to the DAO or to ResourceESMessenger, depending on the
 * online-mode check.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.OperationRecord;
import com.torrerio.iportal.web.commontypes.ProxyServiceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResourceAccessRecord;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.StatisticCountInfo;
import com.torrerio.iportal.web.commontypes.StatisticCountInfoSet;
import com.torrerio.iportal.web.commontypes.StatisticSearchParameter;
import com.torrerio.iportal.web.components.KeyStatisticsComponent;
import com.torrerio.iportal.web.dao.KeyDao;
import com.torrerio.iportal.web.dao.OperationRecordDao;
import com.torrerio.iportal.web.dao.ProxyServiceAccessRecordDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.timegroup.TimeGroupContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("keyStatisticsComponent")
public class KeyStatisticsComponentImpl implements KeyStatisticsComponent {
    @Autowired
    private KeyDao keyDao;
    @Autowired
    private ProxyServiceAccessRecordDao proxyServiceAccessRecordDao;
    @Autowired
    private OperationRecordDao operationRecordDao;
    @Autowired
    private ServiceInfoDao serviceInfoDao;
    /**
     * Used when the container builds the bean; the DAOs then arrive through field injection.
     */
    public KeyStatisticsComponentImpl() {

    }


    public void setProxyServiceAccessRecordDao(ProxyServiceAccessRecordDao proxyServiceAccessRecordDao) {
        this.proxyServiceAccessRecordDao = proxyServiceAccessRecordDao;
    }

    /**
     * Wires the key, access-record and operation-record DAOs directly, without the container.
     */
    public KeyStatisticsComponentImpl(KeyDao keyDao, ProxyServiceAccessRecordDao proxyServiceAccessRecordDao, OperationRecordDao operationRecordDao) {
        this.keyDao = keyDao;
        this.proxyServiceAccessRecordDao = proxyServiceAccessRecordDao;
        this.operationRecordDao = operationRecordDao;
    }

    /**
     * Both single-record inserts return the DAO's own success flag; this class adds no check or
     * exception of its own.
     */
    @Override
    public boolean insertOperationRecord(OperationRecord operationRecord) {
        return operationRecordDao.insertOperationRecord(operationRecord);
    }

    @Override
    public boolean insertKeyAccessRecord(ProxyServiceAccessRecord keyAccessRecord) {
        return proxyServiceAccessRecordDao.insertProxyServiceAccessRecord(keyAccessRecord);
    }

    @Override
    public StatisticCountInfoSet getStatisticCountInfoSet(StatisticSearchParameter searchParam) {
        // Keyed by count-info id; the first row seen for an id becomes that id's root entry, and
        // later buckets add to its count.
        Map<Integer, StatisticCountInfo> rootMap = new HashMap<>();
        List<StatisticSearchParameter> splitedSearchParams = splitByTimeRange(searchParam);

        // The loop index is the bucket id given to each sub-entry, so sub-entries line up with
        // splitedSearchParams by position.
        for (int i = 0; i < splitedSearchParams.size(); i++) {
            StatisticSearchParameter statisticSearchParameter = splitedSearchParams.get(i);
            List<StatisticCountInfo> statisticCountInfos = proxyServiceAccessRecordDao.selectCountInfos(statisticSearchParameter);
            for (StatisticCountInfo currentCountInfo : statisticCountInfos) {
                StatisticCountInfo rootCountInfo = rootMap.get(currentCountInfo.id);
                if (null == rootCountInfo) {
                    // The query row itself is reused as the root, so its count already holds the
                    // first bucket's value and only later buckets are added in the else branch.
                    // Example: id 7 with counts 3 in bucket 0 and 5 in bucket 2 ends with root
                    // count 8 and sub-entries {0:3, 2:5} before padding.
                    rootCountInfo = currentCountInfo;
                    StatisticCountInfoSet subStatisticCountInfoSet = new StatisticCountInfoSet();
                    subStatisticCountInfoSet.statisticCountInfos = new ArrayList<>();
                    subStatisticCountInfoSet.statisticType = StatisticSearchParameter.StatisticType.TIME;
                    rootCountInfo.subStatisticCountInfoSet = subStatisticCountInfoSet;
                    rootMap.put(currentCountInfo.id, rootCountInfo);
                } else {
                    rootCountInfo.count += currentCountInfo.count;
                }
                // A fresh object is needed here because the root is the query row itself; the
                // sub-entry is named after the bucket label.
                StatisticCountInfo subStatisticCountInfo = new StatisticCountInfo();
                subStatisticCountInfo.id = i;
                subStatisticCountInfo.count = currentCountInfo.count;
                subStatisticCountInfo.name = statisticSearchParameter.title;
                rootCountInfo.subStatisticCountInfoSet.statisticCountInfos.add(subStatisticCountInfo);
            }
        }
        for (StatisticCountInfo statisticCountInfo : rootMap.values()) {
            List<StatisticCountInfo> statisticCountInfos = statisticCountInfo.subStatisticCountInfoSet.statisticCountInfos;
            // Padding waits until every bucket has been read, since an id missing from early
            // buckets has no root until it first appears.
            padMissingCountInfos(statisticCountInfos, splitedSearchParams);
            // The original search's statisticType picks the lookup; a switch on a null enum throws
            // NullPointerException, so the type must be set whenever any rows come back.
            statisticCountInfo.name = resolveCountInfoName(statisticCountInfo, searchParam.statisticType);
        }
        // Root order follows HashMap iteration, not id or count order.
        ArrayList<StatisticCountInfo> rootCountInfos = new ArrayList<>(rootMap.values());
        StatisticCountInfoSet statisticCountInfoSet = new StatisticCountInfoSet();
        statisticCountInfoSet.statisticType = searchParam.statisticType;
        statisticCountInfoSet.statisticCountInfos = rootCountInfos;
        return statisticCountInfoSet;
    }

    /**
     * Inserts a zero-count entry at position i for each bucket index i missing from the list.
     * Inserting at i works because entries were added in rising bucket order. With three buckets
     * and only bucket 1 present, [1] becomes [0,1] at i=0, stays the same at i=1, and becomes
     * [0,1,2] at i=2.
     */
    private static void padMissingCountInfos(List<StatisticCountInfo> statisticCountInfos, List<StatisticSearchParameter> splitedSearchParams) {
        for (int i = 0; i < splitedSearchParams.size(); i++) {
            boolean contains = false;
            for (StatisticCountInfo statisticCountInfo : statisticCountInfos) {
                if (statisticCountInfo.id == i) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                StatisticCountInfo statisticCountInfo = new StatisticCountInfo();
                statisticCountInfo.id = i;
                statisticCountInfo.count = 0L;
                statisticCountInfo.name = splitedSearchParams.get(i).title;
                statisticCountInfos.add(i, statisticCountInfo);
            }
        }
    }

    /**
     * Returns the key's name for KEY and the service's resTitle for SERVICE. Any other type, or an
     * id with no matching key or service, keeps the name the count query returned.
     */
    private String resolveCountInfoName(StatisticCountInfo currentCountInfo, StatisticSearchParameter.StatisticType statisticType) {
        int countInfoId = currentCountInfo.id;
        String defaultName = currentCountInfo.name;
        switch (statisticType) {
            case KEY: {
                KeyInfo keyInfo = keyDao.selectKeyInfoById(countInfoId);
                if (keyInfo != null) {
                    return keyInfo.name;
                }
                break;
            }
            case SERVICE:
                ServiceInfo serviceInfo = serviceInfoDao.selectServiceInfoById(countInfoId);
                if (serviceInfo != null) {
                    return serviceInfo.resTitle;
                }
                break;
            default:
                break;
        }
        return defaultName;
    }


    // 根据时间范围拆分出多个newSearch，用来做时间序表
    private static List<StatisticSearchParameter> splitByTimeRange(StatisticSearchParameter statisticSearchParameter) {
        List<StatisticSearchParameter> list = new ArrayList<>();
        Long startTime = statisticSearchParameter.startTime;
        Long endTime = statisticSearchParameter.endTime;
        // Without both bounds no split is made, and the caller's own parameter object becomes the
        // single entry, so its title names the lone bucket.
        if (null != startTime && null != endTime) {
            long duration = endTime - startTime;
            TimeGroupContext timeGroupContext = new TimeGroupContext(duration);
            // The boundaries come from a TimeGroupContext built from the span length. N boundaries
            // yield N-1 adjacent buckets, each running from one boundary to the next. Fewer than
            // two boundaries give an empty list and so an empty result.
            List<Long> times = timeGroupContext.getDividedTimes(startTime, endTime);
            for (int i = 0; i < times.size() - 1; i++) {
                StatisticSearchParameter searchParameter = new StatisticSearchParameter();
                // The filter lists are shared by reference with the original parameter, not
                // copied.
                searchParameter.userNames = statisticSearchParameter.userNames;
                searchParameter.statisticType = statisticSearchParameter.statisticType;
                searchParameter.keyIds = statisticSearchParameter.keyIds;
                searchParameter.serviceIds = statisticSearchParameter.serviceIds;
                searchParameter.startTime = times.get(i);
                searchParameter.endTime = times.get(i + 1);
                searchParameter.title = timeGroupContext.getLabel(times.get(i));
                list.add(searchParameter);
            }
            return list;
        }
        list.add(statisticSearchParameter);
        return list;
    }

    @Override
    public void insertKeyAccessRecords(Collection<ProxyServiceAccessRecord> recordCollection) {
        // Null or empty input returns without touching either store.
        if (CollectionUtils.isEmpty(recordCollection)) {
            return;
        }
        boolean succeed;
        // In online mode the records go to the DAO batch insert. Otherwise each is wrapped as a
        // ResourceAccessRecord and indexed in one batch through the ResourceESMessenger singleton.
        if (SupermapOnlineUtil.isSuperMapOL()) {
            succeed = proxyServiceAccessRecordDao.insertProxyServiceAccessRecords(recordCollection);
        } else {
            succeed = ResourceESMessenger.getInstance().batchIndexAccessRecords(recordCollection.stream().map(ResourceAccessRecord::new).collect(Collectors.toList())).isSucceed();
        }
        // Both paths report failure as a false flag, which is turned into ExecuteFailedException
        // here.
        if (!succeed) {
            throw new ExecuteFailedException("insertKeyAccessRecords failed");
        }
    }
}
