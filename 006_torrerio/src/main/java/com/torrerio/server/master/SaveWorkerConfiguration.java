/*
 * Tracks the current MultiWorkerSetting from three sources: an initial value, explicit updates
 * that are also written through ConfigWriter, and config changes. It uses that setting with an
 * injected container to decide whether a component may run multiple instances.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.MultiInstanceInfoContainer;
import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.commontypes.ServiceConfigEventLog;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.MultiWorkerSetting;

import java.util.List;

public class SaveWorkerConfiguration implements MultiWorkerConfiguration {
    private MultiInstanceInfoContainer multiInstanceContainer;
    private MultiWorkerSetting multiWorkerSetting;
    private ConfigWriter configWriter;

    public SaveWorkerConfiguration() {
    }

    @Override
    public boolean updateMultiWorkerSetting(MultiWorkerSetting toUpdate) {
        // The local copy is replaced before the write. It keeps the new value even when
        // configWriter reports failure by returning false.
        multiWorkerSetting = toUpdate;
        return configWriter.updateMultiWorkerSetting(toUpdate);
    }

    @Override
    public MultiWorkerSetting getMultiWorkerSetting() {
        return multiWorkerSetting;
    }

    public void setConfigWriter(ConfigWriter configWriter) {
        this.configWriter = configWriter;
    }

    public void setOriginalMultiWorkerSetting(MultiWorkerSetting originalSetting) {
        this.multiWorkerSetting = originalSetting;
    }

    public void handleChange(Config newConfig, List<ServiceConfigEventLog> eventLogs){
    }

    public void handleChange(Config newConfig) {
        // A null config leaves the setting unchanged.
        if (newConfig == null) {
            return;
        }
        MultiWorkerSetting newSetting = newConfig.getMultiWorkerSetting();
        // An equal setting is treated as no change.
        if (this.multiWorkerSetting != null && this.multiWorkerSetting.equals(newSetting)) {
            return;
        }
        // A config with no multi-worker setting falls back to MultiWorkerSetting.defaultSetting(),
        // so after a config change the field is not null.
        this.multiWorkerSetting = newSetting == null ? MultiWorkerSetting.defaultSetting() : newSetting;
    }

    public void setMultiInstanceInfoContainer(MultiInstanceInfoContainer container) {
        this.multiInstanceContainer = container;
    }

    /**
     * Returns false unless both dependencies are set, the setting is enabled and the container
     * supports the component. With enabled false, the answer is false for every name.
     */
    public boolean supportMultiInstance(String componentName) {
        if (multiWorkerSetting == null || multiInstanceContainer == null) {
            return false;
        }
        return multiWorkerSetting.enabled && multiInstanceContainer.supportMultiInstance(componentName);
    }
}
