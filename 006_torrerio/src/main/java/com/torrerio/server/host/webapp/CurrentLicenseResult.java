package com.torrerio.server.host.webapp;

import java.util.List;

import com.torrerio.services.components.commontypes.LicenseEntryInfo;
import com.torrerio.services.components.commontypes.LicenseSetting;

/**
 * The licence currently in force: its setting and the modules it grants.
 */
public class CurrentLicenseResult {
    public List<? extends LicenseEntryInfo> licenseEntryList;
    public LicenseSetting licenseSetting;
}
