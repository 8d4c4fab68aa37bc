/*
 * Holds the most recent access records in one list guarded by the instance lock, dropping the
 * oldest once the list passes MAX_RECORDS. Each statistic is built by count from two filters and a
 * key function that picks the field to group by. The between filter checks the time range, and the
 * on filter checks the optional proxy node and URL prefix.
 */
package com.torrerio.server.impl.monitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import com.torrerio.server.api.InstanceAccessRecordManager;
import com.torrerio.server.commontypes.InstanceAccessQueryParameter;
import com.torrerio.server.commontypes.InstanceAccessRecord;

/**
 * Keeps the latest access records (at most MAX_RECORDS) in memory and answers the statistics
 * over them.
 */
class MemoryInstanceAccessRecordManager implements InstanceAccessRecordManager {
    static final int MAX_RECORDS = 10000;
    private final LinkedList<InstanceAccessRecord> records = new LinkedList<>();

    @Override
    public synchronized void addInstanceAccessRecord(InstanceAccessRecord record) {
        records.addLast(record);
        // Trims from the front, so with 10000 records stored, adding one more discards the oldest.
        while (records.size() > MAX_RECORDS) {
            records.removeFirst();
        }
    }

    @Override
    public synchronized List<InstanceAccessRecord> getInstanceAccessRecord(InstanceAccessQueryParameter queryParameter) {
        // Returns a copy taken under the lock, so the caller can iterate it while new records
        // arrive.
        return new ArrayList<>(records);
    }

    @Override
    public List<String> getUsers(long fromTime, long toTime) {
        // The keys come from count, so each user appears only once, in the order first met in the
        // records.
        return new ArrayList<>(count(between(fromTime, toTime), r -> r.userName).keySet());
    }

    @Override
    public Map<String, Integer> getUserRequestsStatistics(long fromTime, long toTime) {
        return count(between(fromTime, toTime), r -> r.userName);
    }

    @Override
    public List<String> getProxyNodes(long fromTime, long toTime) {
        return new ArrayList<>(count(between(fromTime, toTime), r -> r.proxyNode).keySet());
    }

    @Override
    public Map<String, Integer> getProxyNodeRequestsStatistics(long fromTime, long toTime) {
        return count(between(fromTime, toTime), r -> r.proxyNode);
    }

    @Override
    public Map<String, Integer> getInstanceRequestsStatistics(long fromTime, long toTime, String proxyNode, String uri) {
        return count(between(fromTime, toTime).and(on(proxyNode, uri)), r -> r.instanceName);
    }

    @Override
    public Map<String, Integer> getComponentRequestsStatistics(long fromTime, long toTime, String proxyNode, String uri) {
        return count(between(fromTime, toTime).and(on(proxyNode, uri)), r -> r.componentType);
    }

    @Override
    public synchronized int getTotalCount(long fromTime, long toTime, String proxyNodeName) {
        // A null uri leaves only the time range and the proxy node test.
        Predicate<InstanceAccessRecord> filter = between(fromTime, toTime).and(on(proxyNodeName, null));
        return (int) records.stream().filter(filter).count();
    }

    @Override
    public synchronized void deleteInstanceAccessRecords(String[] instanceNames) {
        // A null instanceNames array matches no record, so nothing is removed.
        records.removeIf(r -> ArrayUtils.contains(instanceNames, r.instanceName));
    }

    private static Predicate<InstanceAccessRecord> between(long fromTime, long toTime) {
        // Both bounds are inclusive: a range from 1000 to 2000 takes a record at 2000 but not one
        // at 2001.
        return r -> r.accessTime >= fromTime && r.accessTime <= toTime;
    }

    private static Predicate<InstanceAccessRecord> on(String proxyNode, String uri) {
        // An empty or null proxyNode or uri applies no test for that part. The uri matches as a
        // prefix of requestURL, so /a matches /a/b.
        return r -> (StringUtils.isEmpty(proxyNode) || proxyNode.equals(r.proxyNode))
                && (StringUtils.isEmpty(uri) || StringUtils.startsWith(r.requestURL, uri));
    }

    /**
     * This method is synchronized, so the public statistics methods that are not synchronized
     * still read the records under the lock.
     */
    private synchronized Map<String, Integer> count(Predicate<InstanceAccessRecord> filter, Function<InstanceAccessRecord, String> key) {
        Map<String, Integer> result = new LinkedHashMap<>();
        for (InstanceAccessRecord record : records) {
            // Records whose key is null are left out. The LinkedHashMap keeps keys in the order
            // they first appear, oldest record first.
            if (filter.test(record) && key.apply(record) != null) {
                result.merge(key.apply(record), 1, Integer::sum);
            }
        }
        return result;
    }
}
