/*
 * Declares writes of proxy access records and operation records, and a read of aggregated
 * statistics for a StatisticSearchParameter.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.OperationRecord;
import com.torrerio.iportal.web.commontypes.ProxyServiceAccessRecord;
import com.torrerio.iportal.web.commontypes.StatisticCountInfoSet;
import com.torrerio.iportal.web.commontypes.StatisticSearchParameter;

import java.util.Collection;

public interface KeyStatisticsComponent {
    boolean insertKeyAccessRecord(ProxyServiceAccessRecord accessRecord);

    /**
     * Batch form over any Collection. It returns void, where the single-record insert returns a
     * boolean.
     */
    void insertKeyAccessRecords(Collection<ProxyServiceAccessRecord> accessRecords);

    boolean insertOperationRecord(OperationRecord operationRecord);

    StatisticCountInfoSet getStatisticCountInfoSet(StatisticSearchParameter searchParameter);
}
