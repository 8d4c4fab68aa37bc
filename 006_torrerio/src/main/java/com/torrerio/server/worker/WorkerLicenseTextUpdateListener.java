/*
 * Applies license updates pushed to a worker. Non-blank license text is stored and the license
 * state refreshed, then the enabled modules are set from the given list and master address. Blank
 * text only updates the modules, and only when the list is non-empty. An IOException from setting
 * modules is logged as a warning and not rethrown.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.LicenseTextUpdateListener;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class WorkerLicenseTextUpdateListener implements LicenseTextUpdateListener {
    private static final LocLogger logger = LogUtil.getLocLogger(WorkerLicenseTextUpdateListener.class,
            new ResourceManager(Resource.class));

    @Override
    public void licenseChange(String licenseTxt, String[] modules, String masterAddress) {

        logger.debug(StringUtils.join("LicenseChange : " + licenseTxt));
        String updateLicenseFaildMSG = "Child process license update failed due to:";
        if (StringUtils.isNotBlank(licenseTxt)) {
            LicenseTool.setLicenseTxt(licenseTxt);
            // The refresh comes before the modules are set, so the module update runs against the
            // new license text.
            LicenseTool.refresh();
            try {
                LicenseChecker.setEnabledmodules(modules, masterAddress);
            } catch (IOException e) {
                logger.warn(updateLicenseFaildMSG + e.getMessage());
            }
        } else if (ArrayUtils.isNotEmpty(modules)) {
            try {
                LicenseChecker.setEnabledmodules(modules, masterAddress);
            } catch (IOException e) {
                logger.warn(updateLicenseFaildMSG + e.getMessage());
            }
        }
    }

}
