package com.torrerio.server.api;

import com.torrerio.server.config.ReporterSetting;
import java.util.List;

public class ReporterSettingsListener {
    public void onReportSettingsUpdated(List<String> arg0, List<String> arg1, List<ReporterSetting> arg2) {
    }
}
