package com.torrerio.server.api;

import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.MultiWorkerSetting;

/**
 * The multi-worker setting of the master, following the server configuration.
 */
public interface MultiWorkerConfiguration extends ConfigListener {
    boolean updateMultiWorkerSetting(MultiWorkerSetting toUpdate);
    MultiWorkerSetting getMultiWorkerSetting();
}
