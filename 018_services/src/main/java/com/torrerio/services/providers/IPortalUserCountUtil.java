/*
 * Computes how many portal users an IServer license allows: 5 for the listed enterprise and ultra
 * feature IDs, plus 20 when the trial supplier returns true. ENTERPRISE with a trial gives 25; any
 * other license without a trial gives 0.
 */
package com.torrerio.services.providers;

import java.util.function.Supplier;

import javax.annotation.Nonnull;

import org.apache.commons.lang.ArrayUtils;

class IPortalUserCountUtil {

    public static int fromIServerLicense(@Nonnull LicenseType iServerLicenseType, @Nonnull Supplier<Boolean> hasTrial) {
        int userCount = 0;
        int featureId = iServerLicenseType.featureId();
        if (ArrayUtils.contains(new int[]{
                LicenseType.ENTERPRISE.featureId(),
                LicenseType.ENTERPRISE_16CORES.featureId(),
                LicenseType.ENTERPRISE_32CORES.featureId(),
                LicenseType.ULTRA_16CORES.featureId(),
                LicenseType.ULTRA_32CORES.featureId()
        }, featureId)) {
            // IServer 企业版 & 旗舰版, 可添加 5 个用户
            userCount = 5;
        }

        if (hasTrial.get()) {
            // IServer 试用版 20 个用户
            userCount += 20;
        }

        return userCount;
    }


}
