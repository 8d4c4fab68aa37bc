/*
 * Persists access records for proxied services and reads them back as counts, visit totals,
 * visitor pages and detail pages, each filtered by its own parameter object. Records can be added
 * singly or as a collection. They can be removed all at once, by service id or by service root URL
 * id.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.ProxyServiceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResAccessRecord;
import com.torrerio.iportal.web.commontypes.ResVisitCountParameter;
import com.torrerio.iportal.web.commontypes.ResVisitDetailParameter;
import com.torrerio.iportal.web.commontypes.ResVisitorInfo;
import com.torrerio.iportal.web.commontypes.ResVisitorParameter;
import com.torrerio.iportal.web.commontypes.StatisticCountInfo;
import com.torrerio.iportal.web.commontypes.StatisticSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.Collection;
import java.util.List;

public interface ProxyServiceAccessRecordDao {
    boolean insertProxyServiceAccessRecord(ProxyServiceAccessRecord proxyServiceAccessRecord);

    boolean insertProxyServiceAccessRecords(Collection<ProxyServiceAccessRecord> proxyServiceAccessRecords);

    List<StatisticCountInfo> selectCountInfos(StatisticSearchParameter searchParameter);

    boolean deleteAllRecords();

    Long selectVisitCount(ResVisitCountParameter parameter);

    @Deprecated
    Long selectFirstVisitTime();

    Page<ResVisitorInfo> selectVisitors(ResVisitorParameter parameter);

    Page<ResAccessRecord> selectVisitDetails(ResVisitDetailParameter parameter);

    boolean deleteRecordsByServiceIds(List<Integer> serviceIds);

    /**
     * Root URL ids are a separate key from service ids, so removing records for both needs both
     * delete calls.
     */
    boolean deleteRecordsByServiceRootUrlIds(List<Integer> rootUrlIds);

    /**
     * Takes a service id and a new name and returns nothing, so the caller gets no count of
     * changed records.
     */
    void updateRecordsServiceName(Integer serviceId, String serviceName);
}
