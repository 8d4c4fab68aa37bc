/*
 * Checks whether a master server's licenses allow this node to join it: the master's license info
 * is fetched through LicenseChecker and the master is rejected when any of its entries is a core
 * service-node license.
 */
package com.torrerio.services.licenses;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.host.webapp.LicenseException;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ModuleLicenseEntryInfo;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class LicenseManagerHelper {
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(LicenseManagerHelper.class,resourceManager);
    /**
     * Returns true or throws LicenseException: a missing answer, an IOException, a reported
     * failure or a core license on the master all throw, so false is never returned.
     */
    public static boolean checkMasterNodeValid(String serverUrl) throws LicenseException {
        try{
            boolean hasServiceNodeLicense = false;
            JSONObject info = LicenseChecker.getLicInfosFromMasterServer(serverUrl);
            if (info == null) {
                throw new LicenseException(resourceManager.getMessage(Resource.LicenseManager_ConnectToMasterServerFailed));
            }
            // A reply with succeed set to false carries an error object whose errorMsg value is
            // passed to the resource manager as the message key.
            if (info.containsKey("succeed") && !(boolean) info.get("succeed")) {
                JSONObject error = (JSONObject) info.get("error");
                throw new LicenseException(resourceManager.getMessage((String) error.get("errorMsg")));
            } else {
                JSONArray entryInfos = (JSONArray) info.get("entryInfos");
                for (int i = 0; i < entryInfos.size(); i++) {
                    JSONObject entryInfo = (JSONObject) entryInfos.get(i);
                    // The expireDate key is removed before binding, so that field of the entry is
                    // not filled from the master's JSON.
                    entryInfo.remove("expireDate");
                    ModuleLicenseEntryInfo licenseEntryInfo = JSONObject.parseObject(entryInfo.toJSONString(), ModuleLicenseEntryInfo.class);
                    // A non-zero licenseID is matched by feature id against the core license
                    // types; an entry with licenseID 0 is matched by name against the core and
                    // core extension module names. The first match ends the scan.
                    if (licenseEntryInfo.licenseID != 0) {
                        LicenseType licenseType = LicenseType.fromFeatureId((int) licenseEntryInfo.licenseID);
                        if (licenseType != null && ArrayUtils.contains(LicenseChecker.CoreLics, licenseType)) {
                            hasServiceNodeLicense = true;
                            break;
                        }
                    } else {//没有 licenseID 时按名称判断
                        String name = licenseEntryInfo.licenseName;
                        if (StringUtils.isNotBlank(name) && (LicenseChecker.CoreLicNames.containsKey(name) || LicenseChecker.CoreExtendModuleNames.containsKey(name))) {
                            hasServiceNodeLicense = true;
                            break;
                        }
                    }
                }
                if (hasServiceNodeLicense) {
                    throw new LicenseException(resourceManager.getMessage(Resource.LicenseManager_CoreMasterNotSupportServiceNodeLic));
                }
                return true;
            }
        }catch (IOException e){
            logger.debug(e.getMessage(), e);
            throw new LicenseException(resourceManager.getMessage(Resource.LicenseManager_ConnectToMasterServerFailed));
        }
    }
}
