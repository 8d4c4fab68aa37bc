package com.torrerio.server.api;

import com.torrerio.server.config.ReporterSetting;

import java.util.List;

/**
 * Told when the cluster reporter settings change from the console: the report addresses before and after, and the new settings.
 */
public interface ReporterSettingsListener {
    void onReportSettingsUpdated(List<String> addressesOld, List<String> addressesNew, List<ReporterSetting> settings);
}
