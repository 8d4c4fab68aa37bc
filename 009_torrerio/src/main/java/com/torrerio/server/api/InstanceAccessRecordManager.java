/*
 * Stores and queries records of accesses to service instances. Most queries take a fromTime/toTime
 * range. The statistics methods return counts keyed by user, proxy node, instance or component,
 * and the instance and component counts can be narrowed by proxy node and URI. Records can be
 * deleted by instance name.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstanceAccessQueryParameter;
import com.torrerio.server.commontypes.InstanceAccessRecord;

import java.util.List;
import java.util.Map;

public interface InstanceAccessRecordManager {
    void addInstanceAccessRecord(InstanceAccessRecord instanceAccessRecord);

    List<InstanceAccessRecord> getInstanceAccessRecord( InstanceAccessQueryParameter queryParameter );

    List<String> getUsers(long fromTime, long toTime  );
    Map<String, Integer> getUserRequestsStatistics( long fromTime, long toTime );

    List<String> getProxyNodes(long fromTime, long toTime);
    Map<String, Integer> getProxyNodeRequestsStatistics(long fromTime, long toTime);

    Map<String, Integer> getInstanceRequestsStatistics( long fromTime, long toTime, String proxyNode, String uri );
    Map<String, Integer> getComponentRequestsStatistics(long fromTime, long toTime, String proxyNode, String uri );

    int getTotalCount(long fromTime, long toTime, String proxyNodeName);

    void deleteInstanceAccessRecords(String[] instanceNames);
}
