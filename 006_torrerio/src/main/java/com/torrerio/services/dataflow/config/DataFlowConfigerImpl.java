/*
 * Keeps the dataflow configuration in memory as a DataFlowSetting loaded from iserver-dataflow.xml
 * under the configured path, and mirrors each change to that file through a
 * DataFlowSettingNodeWriter. Adds change memory first and undo that change if the file write
 * fails. The server setting update writes the file first and only then replaces the in-memory
 * value. Every public method except getDataflowSetting checks dataFlowSetting for null, so after a
 * failed load reads return null and changes return false or do nothing.
 */
package com.torrerio.services.dataflow.config;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DataFlowConfigerImpl implements DataFlowConfiger {
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    static final LocLogger logger = LogUtil.getLocLogger(DataFlowConfigerImpl.class, resourceManager);
    private static final String configFileName = "iserver-dataflow.xml";

    private File configFile;
    private DataFlowSetting dataFlowSetting;
    private DataFlowSettingParser settingParser;
    private DataFlowSettingNodeWriter nodeWriter;

    public DataFlowConfigerImpl() {
        String configPath = Tool.getConfigPath();
        this.configFile = new File(configPath, configFileName);
        settingParser = new DataFlowSettingParser(configFile);
        nodeWriter = new DefaultDataFlowSettingNodeWriter(configFile);
        // Loading runs in the constructor. If parsing fails, only a warning is logged and the
        // setting stays null: getters then return null and changes are refused.
        load();
    }

    /**
     * Builds a new set of new DataFlowServiceSetting objects made from each loaded one, so the
     * loaded set itself is not handed out.
     */
    @Override
    public Set<DataFlowServiceSetting> getServices() {
        if (dataFlowSetting == null) return null;
        Set<DataFlowServiceSetting> set = Sets.newHashSet();
        for (DataFlowServiceSetting setting : dataFlowSetting.serviceSettings) {
            set.add(new DataFlowServiceSetting(setting));
        }
        return set;
    }

    /**
     * Returns false when the set already holds an equal setting or when the file write fails. In
     * the second case the setting is removed again, so memory and file stay in step.
     */
    @Override
    public boolean addService(DataFlowServiceSetting setting) {
        if (dataFlowSetting == null) return false;
        if (dataFlowSetting.serviceSettings.add(setting)) {
            if (nodeWriter.addService(setting)) {
                return true;
            }
            dataFlowSetting.serviceSettings.remove(setting);
        }
        return false;
    }


    /**
     * Finds the first setting whose name matches; the match is null-safe, so a null name matches a
     * setting with a null name. The file node is deleted only if the in-memory removal succeeded,
     * and an unknown name does nothing.
     */
    @Override
    public void removeService(String name) {
        DataFlowServiceSetting setting = null;
        if (dataFlowSetting == null) return;
        for (DataFlowServiceSetting setting1 : dataFlowSetting.serviceSettings) {
            if (setting1 != null && StringUtils.equals(name, setting1.name)) {
                setting = setting1;
                break;
            }
        }
        if (setting != null) {
            if (dataFlowSetting.serviceSettings.remove(setting)) {
                nodeWriter.removeService(name);
            }
        }
    }

    /**
     * Unlike getServices, returns the loaded set itself, so changes the caller makes to it bypass
     * the file writer.
     */
    @Override
    public Set<DataFlowInterfaceSetting> getInterfaces() {
        if (dataFlowSetting == null)
            return null;
        return dataFlowSetting.interfaceSettings;
    }

    /**
     * Interfaces are equal by name only, so adding a second interface with an existing name
     * returns false without writing.
     */
    @Override
    public boolean addInterface(DataFlowInterfaceSetting setting) {
        if (dataFlowSetting == null) return false;
        if (dataFlowSetting.interfaceSettings.add(setting)) {
            if (nodeWriter.addInterface(setting)) {
                return true;
            }
            dataFlowSetting.interfaceSettings.remove(setting);
        }
        return false;
    }

    @Override
    public void removeInterface(String name) {
        DataFlowInterfaceSetting setting = null;
        if (dataFlowSetting == null) return;
        for (DataFlowInterfaceSetting setting1 : dataFlowSetting.interfaceSettings) {
            if (setting1 != null && StringUtils.equals(name, setting1.name)) {
                setting = setting1;
                break;
            }
        }
        if (setting != null) {
            if (dataFlowSetting.interfaceSettings.remove(setting)) {
                nodeWriter.removeInterface(name);
            }
        }
    }

    @Override
    public DataFlowServerSetting getServerSetting() {
        if (dataFlowSetting == null) return null;
        return dataFlowSetting.serverSetting;
    }

    /**
     * The file is written before memory changes, so a failed write leaves the current server
     * setting untouched and returns false.
     */
    @Override
    public boolean updateDataFlowServerSetting(DataFlowServerSetting setting) {
        if (dataFlowSetting == null) return false;
        if (nodeWriter.updateDataFlowServerSetting(setting)) {
            dataFlowSetting.serverSetting = setting;
            return true;
        }
        return false;
    }

    /**
     * InvalidConfigException is logged, with its stack trace only at debug, and leaves
     * dataFlowSetting null. Runtime exceptions from the parser propagate out of the constructor.
     */
    private void load() {
        try {
            settingParser.parse();
            dataFlowSetting = settingParser.getDataFlowSetting();
        } catch (InvalidConfigException e) {
            logger.warn("Load datafow config file failed.");
            logger.debug("Load datafow config file failed.", e);
        }
    }

    @Override
    public DataFlowServerMetaInfo getDataFlowServerMetaInfo() {
        if (dataFlowSetting == null) return null;
        return dataFlowSetting.dataFlowServerMetaInfo;
    }

    @Override
    public DataFlowSetting getDataflowSetting() {
        return dataFlowSetting;
    }

    /**
     * Test hook that swaps the writer, so later changes go to the given writer instead of the
     * file.
     */
    @VisibleForTesting
    void setNodeWriter(DataFlowSettingNodeWriter nodeWriter) {
        this.nodeWriter = nodeWriter;
    }

    @VisibleForTesting
    void setDataFlowSetting(DataFlowSetting dataFlowSetting) {
        this.dataFlowSetting = dataFlowSetting;
    }
}
