/*
 * Decides whether the server counts as a basic edition.
 */
package com.torrerio.services.licenses;

import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LicenseTool;

public class LicenseUtil {
    public static boolean isBasic() {
        if (LicenseTool.getIsServerBasicVersion()) {
            return true;
        }
        if (LicenseChecker.isTrialVersion()) {
            return false;
        }
        // A server flagged basic wins and a trial license never counts; with a logged-in cloud
        // account, basic is checked only when its active license is not a trial, otherwise the
        // answer is false.
        CloudLicenseManager cloudLicenseManager = CloudLicenseManager.getInstance();
        if (cloudLicenseManager != null && cloudLicenseManager.isHasLogin() && !cloudLicenseManager.isTrial(cloudLicenseManager.getCloudLicenseSetting().activeLicenseId)) {
            return LicenseChecker.isAllowed(LicenseType.BASIC);
        }
        if (cloudLicenseManager != null && cloudLicenseManager.isHasLogin()) {
            return false;
        }
        return LicenseChecker.isAllowed(LicenseType.BASIC);
    }
}
