/*
 * A periodic timer job that re-checks licenses and shrinks what the server may use, keeping all
 * its state in static fields of LicenseChecker. An extend-module node takes its per-core platform
 * feature id from the master and drops cached licenses that fail verification; a null answer or
 * IOException wipes both license collections. A node with the node-addition license syncs
 * enabledmodules with the master; any other node only drops failed licenses.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Sets;
import com.torrerio.License;
import com.torrerio.services.util.ModuleLicenseEntryInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 定时器任务：校验缓存在 licVerifyCache 中的License，移除已失效的许可
 */
class LicVerifyTask extends TimerTask {

    /**
     * SERVICE_NODE_ADDITION stays in enabledmodules in every outcome except a failed fetch, which
     * returns and leaves the array untouched until the next run.
     */
    private void verifyNodeAdditionLicense() {
        // 有节点增补MServer授权
        License Lic = LicenseChecker.licVerifyCache.get(LicenseType.SERVICE_NODE_ADDITION.featureId());
        // A verify() result of 0 counts as passing; a missing or failing license falls to the else
        // branch, which cuts enabledmodules to the node-addition entry alone.
        if (Lic != null && Lic.verify() == 0) {
            // master服务地址为空，则不能获取许可
            if (StringUtils.isBlank(LicenseChecker.getMasterServerAddress())) {
                LicenseChecker.locLogger.warn("主节点许可服务地址为空，不能从主节点获取许可！");
                LicenseChecker.enabledmodules = new String[]{LicenseType.SERVICE_NODE_ADDITION.name()};
            } else {
                // master服务地址不为空，则从master获取许可
                List<String> masterLics = null;
                try {
                    masterLics = LicenseChecker.getAvailableExtendLicenseFromMaser(LicenseChecker.getMasterServerAddress());
                } catch (IOException e) {
                    LicenseChecker.locLogger.warn("主节点许可服务访问失败，请检测网络连接！");
                    return;
                }
                // 将增补许可添加到返回列表首位
                masterLics.add(0, LicenseType.SERVICE_NODE_ADDITION.name());
                // master返回的许可为仅有SERVICE_NODE_ADDITION
                if (masterLics.size() == 1) {
                    LicenseChecker.locLogger.warn("主节点许可为空，不能继续使用！");
                    // A size of 1 means the master sent no modules, only the entry prepended
                    // above.
                    LicenseChecker.enabledmodules = masterLics.toArray(new String[masterLics.size()]);
                    return;
                }
                // 判断iserver许可列表中，是否含有master返回的列表中没有的许可
                Set<LicenseType> removeLicenses = Sets.newHashSet();
                // Example: enabledmodules [SERVICE_NODE_ADDITION, SPATIAL, NETWORK] and the master
                // sends [SPATIAL, CHART]. masterLics becomes [SERVICE_NODE_ADDITION, SPATIAL,
                // CHART]; NETWORK is removed here, and CHART is appended below.
                for (String licenseModule : LicenseChecker.enabledmodules) {
                    if (!masterLics.contains(licenseModule)) {
                        removeLicenses.add(LicenseType.valueOf(licenseModule));
                    }
                }
                for (LicenseType licenseType : removeLicenses) {
                    // ArrayUtils.removeElement and add return new arrays, so the static field is
                    // reassigned each time. Only the first occurrence of a name is removed.
                    LicenseChecker.enabledmodules = (String[]) ArrayUtils.removeElement(LicenseChecker.enabledmodules, licenseType.name());
                    LicenseChecker.locLogger.info("移除不可用的许可 " + licenseType.name());
                }
                // 增加iserver许可列表中，没有master许可列表中有的许可
                for (String licenseModule : masterLics) {
                    LicenseType licenseType = LicenseType.valueOf(licenseModule);
                    if (licenseType != null && !ArrayUtils.contains(LicenseChecker.enabledmodules, licenseType.name())) {
                        LicenseChecker.enabledmodules = (String[]) ArrayUtils.add(LicenseChecker.enabledmodules, licenseType.name());
                        LicenseChecker.locLogger.info("新增可用许可 " + licenseModule);
                    }
                }
            }
        } else {
            LicenseChecker.locLogger.warn("当前，服务节点许可连接失败，不能继续使用！");
            LicenseChecker.enabledmodules = new String[]{LicenseType.SERVICE_NODE_ADDITION.name()};
        }
    }

    @Override
    public void run() {
        if (LicenseChecker.isExtendModule()) {
            // 如果是服务节点
            try {
                // 如果从主服务器获取不到有效的按核许可，则所有许可全部销毁
                ModuleLicenseEntryInfo superLicInfo = LicenseChecker.getAvailablePlatformCoreLicFromMasterServer(LicenseChecker.getMasterServerAddress());
                if (superLicInfo == null) {
                    LicenseChecker.locLogger.warn("主节点没有可用的按核许可，因此将销毁本机所有许可。");
                    LicenseChecker.licNotNeedVerify.clear();
                    LicenseChecker.licVerifyCache.clear();
                } else {
                    // 否则将主服务器许可标识替换为许可值
                    final int featureId;
                    // A name found in CoreLicNames maps to that LicenseType's feature id.
                    // Otherwise the master's licenseID is narrowed to int.
                    if (StringUtils.isNotEmpty(superLicInfo.licenseName) && LicenseChecker.CoreLicNames.containsKey(superLicInfo.licenseName)) {
                        featureId = LicenseChecker.CoreLicNames.get(superLicInfo.licenseName).featureId();
                    } else {
                        featureId = (int) superLicInfo.licenseID;
                    }

                    // The master's id must end up at index 0. It is inserted into an empty list,
                    // overwrites index 0 when the current head is a platform license, and
                    // otherwise goes in front, shifting the other entries right.
                    if (LicenseChecker.licNotNeedVerify.isEmpty()) {
                        LicenseChecker.licNotNeedVerify.add(0, featureId);
                    } else {
                        // 如果licNotNeedVerify的第一项产品包含于平台级产品中，则进行覆盖替换。
                        if (ArrayUtils.contains(LicenseChecker.iServerPlatformLicenses(), LicenseChecker.licNotNeedVerify.get(0))) {
                            LicenseChecker.licNotNeedVerify.set(0, featureId);
                        } else {
                            LicenseChecker.licNotNeedVerify.add(0, featureId);
                        }
                    }
                    removeUnverifiedLicenses();
                }
            } catch (IOException e) {
                LicenseChecker.locLogger.warn(e.getMessage());
                LicenseChecker.locLogger.warn("主节点没有可用的按核许可，因此将销毁本机所有许可。");
                LicenseChecker.licNotNeedVerify.clear();
                LicenseChecker.licVerifyCache.clear();
            }

            // if not include platform license anymore stop check other license.
            if (LicenseChecker.licVerifyCache.isEmpty()) {
                // An empty cache leaves this node with no licenses, so licNotNeedVerify is cleared
                // to match and the license state is marked invalid.
                LicenseChecker.locLogger.warn("本地许可已全部销毁，服务将不可使用。");
                LicenseChecker.licNotNeedVerify.clear();

                LicenseChecker.setLicenseValid(false);
            }
        } else if (ArrayUtils.isNotEmpty(LicenseChecker.enabledmodules) &&
                ArrayUtils.contains(LicenseChecker.enabledmodules, LicenseType.SERVICE_NODE_ADDITION.name()) &&
                LicenseChecker.hasNodeAdditionLicense() &&
                StringUtils.isNotBlank(LicenseChecker.getMasterServerAddress())) {

            verifyNodeAdditionLicense();
        } else {
            removeUnverifiedLicenses();
        }

        // This check runs after every branch, so any path that leaves no platform license marks
        // the license state invalid.
        if (!LicenseChecker.hasPlatformLicenseOrNot(false)) {
            LicenseChecker.setLicenseValid(false);
        }
    }

    /**
     * Only ids that also have a cached License are checked; ids with no cache entry are kept. A
     * nonzero verify() or any exception marks an id. Marked ids are removed after the loop, so
     * indexes stay valid while scanning.
     */
    private void removeUnverifiedLicenses() {
        // remove old license if license expired.
        final int size = LicenseChecker.licNotNeedVerify.size();
        List<Integer> toRemoveList = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            Integer item = LicenseChecker.licNotNeedVerify.get(i);
            try {
                if (LicenseChecker.licVerifyCache.containsKey(item)) {
                    final int verifyCode = LicenseChecker.licVerifyCache.get(item).verify();
                    if (verifyCode != 0) {
                        toRemoveList.add(item);
                    }
                }
            } catch (Exception e) {
                toRemoveList.add(item);
            }
        }
        for (Integer item : toRemoveList) {
            // item is an Integer, so List.remove(Object) removes it by value rather than by index.
            // The same id is also removed from licVerifyCache.
            LicenseChecker.licNotNeedVerify.remove(item);
            LicenseChecker.licVerifyCache.remove(item);
            // 65400 matches no LicenseType constant, so this is its only warning.
            if (item == 65400) {
                LicenseChecker.locLogger.warn("Trial license verification failed, please check if it has expired or been reclaimed.");
            }
            if (LicenseType.fromFeatureId(item) != null) {
                LicenseChecker.locLogger.warn("License"
                        + LicenseType.fromFeatureId(item)
                        + "Validation failed, please check if it has expired or been reclaimed");
            }
        }

    }
}
