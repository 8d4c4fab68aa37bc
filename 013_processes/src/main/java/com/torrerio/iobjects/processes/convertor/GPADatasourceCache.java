/*
 * Keeps open Datasource objects in a set and finds them by comparing the connection info parsed
 * from a key string with each entry's own connection info. Every access to the set takes the write
 * lock, reads included, because reads first remove datasources that are no longer open. clear
 * closes every entry before emptying the set, and GPA calls it for cleanup.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import com.torrerio.sps.core.utils.IGPACache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * GPA框架内的数据源缓存类。
 *
 * GPA内部使用clear方法来对缓存数据源进行清理。
 *
 */
public class GPADatasourceCache implements IGPACache<Datasource> {
    /**
     * Guarded by lock. Entries are matched by connection info, not by the key strings passed to
     * put.
     */
    private final Set<Datasource> datasources = new HashSet<>();
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    public Class<? extends Datasource> getType() {
        return Datasource.class;
    }

    @Override
    public Datasource get(String keyConnection) {
        // The key is parsed the same way as a datasource string; a key that cannot be parsed gives
        // null.
        DatasourceConnectionInfo connectionInfo = DatasourceConvertorTool.readAsDatasourceConnectionInfo(keyConnection);
        if (connectionInfo == null) {
            return null;
        }
        // values() is a pruned copy, so the comparison runs outside the lock. The first entry with
        // an equal connection wins.
        return values().stream()
                .filter(dataSource -> DatasourceUtils.isConnectionEquals(dataSource.getConnectionInfo(), connectionInfo))
                .findFirst()
                .orElse(null);
    }

    @Override
    public void put(String keyConnection, Datasource value) {
        // The key is ignored. The entry is later found through its own connection info.
        cache(value);
    }

    @Override
    public void cache(Datasource value) {
        if (value == null) {
            return;
        }
        lock.writeLock().lock();
        try {
            if (datasources.contains(value)) {
                return;
            }
            datasources.add(value);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean containsKey(String keyConnection) {
        return get(keyConnection) != null;
    }

    public void remove(String keyConnection) {
        DatasourceConnectionInfo connectionInfo = DatasourceConvertorTool.readAsDatasourceConnectionInfo(keyConnection);
        if (connectionInfo == null) {
            return;
        }
        lock.writeLock().lock();
        try {
            // Iteration stops right after the removal, so the loop never continues over the
            // changed set, and only the first matching entry is removed.
            for (Datasource datasource : datasources) {
                if (DatasourceUtils.isConnectionEquals(datasource.getConnectionInfo(), connectionInfo)) {
                    try {
                    	datasources.remove(datasource);
                        // The entry is closed only if it is still open. Errors are logged as
                        // warnings, and the entry stays removed.
                        if (datasource.isOpened()) {
                            closeDatasource(datasource);
                        }
                    }
                    catch (Exception e){
                        LoggerUtils.getLogger(getClass()).warn(e.getMessage());
                    }
                    break;
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void clear() {
        lock.writeLock().lock();
        try {
            // 关闭所有缓存的数据源后清空缓存
            for (Datasource datasource : datasources) {
                closeDatasource(datasource);
            }
            datasources.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void closeDatasource(Datasource datasource) {
        try {
            datasource.close();
        } catch (Exception e) {
            LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
        }
    }

    public int size() {
        // Takes the write lock because pruning changes the set. The count covers only datasources
        // that are still open.
        lock.writeLock().lock();
        try {
            removeClosedDatasources();
            return datasources.size();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public List<Datasource> values() {
        List<Datasource> result = new ArrayList<>();
        lock.writeLock().lock();
        try {
            removeClosedDatasources();
            result.addAll(datasources);
        } finally {
            lock.writeLock().unlock();
        }
        return result;
    }

    /**
     * Collects closed entries first and removes them after the loop, so the set is not changed
     * while it is iterated. A datasource whose isOpened call throws is treated as closed. Callers
     * must hold the write lock.
     */
    private void removeClosedDatasources() {
        List<Datasource> closedDatasources = new ArrayList<>();
        for (Datasource datasource : datasources) {
            try {
                if (!datasource.isOpened()) {
                    closedDatasources.add(datasource);
                }
            } catch (Exception e) {
                closedDatasources.add(datasource);
            }
        }
        closedDatasources.forEach(datasources::remove);
    }
}
