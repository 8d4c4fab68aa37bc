/*
 * Static helper that tests whether a data item's combined check state, its data check together
 * with its service check, matches any status in an expected list; the private constructor prevents
 * instances.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItemCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;

import java.util.List;

public class DataStatusChecker {
    private DataStatusChecker() {

    }

    public static boolean isServiceCheckStatusExpected(DataItemCheckInfo dataCheckInfo,
                                                       DataItemServiceCheckInfo serviceCheckedInfo, List<DataCheckStatus> expectedCheckStatusList) {
        // A missing data or service check record counts as UNCHECKED, so a null info object never
        // reaches the comparisons.
        DataCheckStatus dataCheckStatus = null;
        if (null == dataCheckInfo) {
            dataCheckStatus = DataCheckStatus.UNCHECKED;
        } else {
            dataCheckStatus = dataCheckInfo.checkStatus;
        }

        DataCheckStatus serviceCheckStatus = null;
        if (null == serviceCheckedInfo) {
            serviceCheckStatus = DataCheckStatus.UNCHECKED;
        } else {
            serviceCheckStatus = serviceCheckedInfo.checkStatus;
        }

        boolean matches = false;
        // Stops at the first expected status that matches, and an empty list returns false.
        // Example: data SUCCESS and service FAILED against [SUCCESS, FAILED] fails SUCCESS, which
        // needs both sides, then matches FAILED.
        for (DataCheckStatus checkStatus : expectedCheckStatusList) {
            matches = matchesExpectedStatus(dataCheckStatus, serviceCheckStatus, checkStatus);
            if (matches) {
                break;
            }
        }
        return matches;
    }

    private static boolean matchesExpectedStatus(DataCheckStatus dataCheckStatus, DataCheckStatus serviceCheckStatus,
                                                 DataCheckStatus expectedCheckStatus) {
        boolean matches = false;
        // UNCHECKED and FATALERROR match if either side has that status, and SUCCESS needs both
        // sides. FAILED means the data check failed, or the data succeeded while the service
        // failed. Any other expected value never matches.
        switch (expectedCheckStatus) {
            case UNCHECKED:
                matches = dataCheckStatus.equals(DataCheckStatus.UNCHECKED)
                        || serviceCheckStatus.equals(DataCheckStatus.UNCHECKED);
                break;
            case FATALERROR:
                matches = dataCheckStatus.equals(DataCheckStatus.FATALERROR)
                        || serviceCheckStatus.equals(DataCheckStatus.FATALERROR);
                break;
            case SUCCESS:
                matches = dataCheckStatus.equals(DataCheckStatus.SUCCESS)
                        && serviceCheckStatus.equals(DataCheckStatus.SUCCESS);
                break;
            case FAILED:
                matches = dataCheckStatus.equals(DataCheckStatus.FAILED)
                        || (dataCheckStatus.equals(DataCheckStatus.SUCCESS)
                        && serviceCheckStatus.equals(DataCheckStatus.FAILED));
                break;
            default:
                break;
        }
        return matches;
    }
}
