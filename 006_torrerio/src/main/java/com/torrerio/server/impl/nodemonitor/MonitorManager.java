/*
 * Builds the node monitor's parts from one Config and holds them together: a config manager, a
 * nodes manager seeded with the configured nodes, and an alarm manager that is handed that same
 * nodes manager. The tile source and cloud node strategy lists are copied once at construction and
 * handed out only as fresh copies. The monitor record database is opened from the constructor
 * through updateMonitorRecordDSCPInfo, is rebuilt only when the pool info changes, and is torn
 * down by dispose after the alarm and nodes managers.
 */
package com.torrerio.server.impl.nodemonitor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.IportalCloudNodeSelectStrategy;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.cal10n.LocLogger;

/**
 * The node monitor of this server, a façade over the monitor config manager, the monitored nodes
 * manager, the alarm manager and the database of the monitor records. It is kept in the servlet
 * context under "com.torrerio.server.impl.monitor.MonitorManager".
 */
public class MonitorManager {
    private static LocLogger logger = LogUtil.getLocLogger(MonitorManager.class);
    private final MonitorConfigManager monitorConfigManager;
    private final MonitoredNodesManager monitoredNodesManager;
    private final MonitorAlarmManager monitorAlarmManager;
    /**
     * Filled once in the constructor and only ever copied out afterwards, so callers cannot change
     * it.
     */
    private final List<TileSourceInfo> tileSourceInfos;
    private final List<IportalCloudNodeSelectStrategy> cloudNodeSelectStrategies;
    /**
     * Volatile because the getter reads it without the lock that updateMonitorRecordDSCPInfo
     * writes it under.
     */
    private volatile DataSourceConnectionPoolInfo monitorRecordDSCPInfo;
    /**
     * Read and written only from the synchronized update and dispose paths; null while no pool
     * info is set and after dispose.
     */
    private MonitorDatabaseContextBuilder monitorDatabase;

    public MonitorManager(Config config) {
        this.monitorConfigManager = new MonitorConfigManager(config);
        this.monitoredNodesManager = new MonitoredNodesManager(config.getMonitorNodeInfos());
        // Built after the nodes manager because it receives that instance.
        this.monitorAlarmManager = new MonitorAlarmManager(config.getAlarmConfigs(), monitoredNodesManager);
        // A null list in the config becomes an empty list, so neither getter ever returns null.
        this.tileSourceInfos = config.getIportalTileSourceInfos() == null ? new ArrayList<TileSourceInfo>()
                : new ArrayList<TileSourceInfo>(config.getIportalTileSourceInfos());
        this.cloudNodeSelectStrategies = config.getIportalCloudNodeSelectStrategies() == null
                ? new ArrayList<IportalCloudNodeSelectStrategy>()
                : new ArrayList<IportalCloudNodeSelectStrategy>(config.getIportalCloudNodeSelectStrategies());
        // The field starts null, so a null config value returns at the equality check and opens no
        // database, while a non-null value opens one.
        updateMonitorRecordDSCPInfo(config.getMonitorRecordDSCPInfo());
    }

    public MonitorConfigManager getMonitorConfigManager() {
        return monitorConfigManager;
    }

    public MonitoredNodesManager getMonitoredNodesManager() {
        return monitoredNodesManager;
    }

    public MonitorAlarmManager getMonitorAlarmManager() {
        return monitorAlarmManager;
    }

    public List<TileSourceInfo> getTileSourceInfos() {
        return new ArrayList<TileSourceInfo>(tileSourceInfos);
    }

    public List<IportalCloudNodeSelectStrategy> getCloudNodeSelectStrategies() {
        return new ArrayList<IportalCloudNodeSelectStrategy>(cloudNodeSelectStrategies);
    }

    /** Listeners hear every change of the monitor configuration. */
    public void addMonitorManagerListener(MonitorManagerListener listener) {
        monitorConfigManager.addMonitorManagerListener(listener);
    }

    /**
     * The connection pool of the database that keeps the monitor records. A new one starts the database
     * on it, creating the monitor tables that it lacks.
     */
    public synchronized void updateMonitorRecordDSCPInfo(DataSourceConnectionPoolInfo info) {
        // Objects.equals accepts null on either side, so passing info equal to the current value
        // reopens nothing.
        if (Objects.equals(info, monitorRecordDSCPInfo)) {
            return;
        }
        this.monitorRecordDSCPInfo = info;
        // The old database is destroyed before a new one is built, and also when info turns null,
        // which leaves monitorDatabase null.
        destroyMonitorDatabase();
        if (info != null) {
            // Passes a new instance built from info rather than info itself.
            monitorDatabase = MonitorDatabaseContextBuilder.getInstance(new DataSourceConnectionPoolInfo(info));
            MonitorDBStructureDAOImpl structure = new MonitorDBStructureDAOImpl(monitorDatabase.getSqlSession(),
                    monitorDatabase.getDataSource());
            // createTable runs only for names that isTableExist rejects, so tables already present
            // are left alone.
            for (String tableName : structure.getTableNames()) {
                if (!structure.isTableExist(tableName)) {
                    structure.createTable(tableName);
                }
            }
        }
    }

    private void destroyMonitorDatabase() {
        if (monitorDatabase != null) {
            monitorDatabase.destroy();
            monitorDatabase = null;
        }
    }

    public DataSourceConnectionPoolInfo getMonitorRecordDSCPInfo() {
        return monitorRecordDSCPInfo;
    }

    /** A monitor message from another node arrived; its sender is alive. */
    void onMonitorMessage(String message) {
        try {
            JSONObject json = JSON.parseObject(message);
            if (json != null) {
                // Only the "address" field is used, and a null parse result is ignored; the nodes
                // manager matches the address after trimming a trailing slash, so a missing
                // address marks no node.
                monitoredNodesManager.reported(json.getString("address"));
            }
        } catch (JSONException e) {
            logger.debug("ignore monitor message that is not JSON: " + message);
        }
    }

    public synchronized void dispose() {
        // The order is alarms, then node checks, then the database; the lock keeps the database
        // from being rebuilt while dispose runs.
        monitorAlarmManager.dispose();
        monitoredNodesManager.dispose();
        destroyMonitorDatabase();
    }
}
