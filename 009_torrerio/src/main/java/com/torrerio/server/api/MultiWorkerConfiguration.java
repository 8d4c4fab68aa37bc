package com.torrerio.server.api;

import com.torrerio.server.config.MultiWorkerSetting;

public interface MultiWorkerConfiguration {
    boolean updateMultiWorkerSetting(MultiWorkerSetting toUpdate);
    MultiWorkerSetting getMultiWorkerSetting();
}
