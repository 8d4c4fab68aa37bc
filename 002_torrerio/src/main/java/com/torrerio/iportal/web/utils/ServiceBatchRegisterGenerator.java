/*
 * Picks the batch-register implementation for a BatchRegisterSetting after validating the setting
 * and normalizing it in place. generate checks the setting and its root URL, strips an explicit
 * ":80" port, and writes defaults for server type and status back into the caller's object. It
 * then chooses the implementation by server type. A replaceable static instance serves as the
 * shared generator.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;

import org.apache.commons.lang3.StringUtils;

public class ServiceBatchRegisterGenerator {
    private static ServiceBatchRegisterGenerator instance = new ServiceBatchRegisterGenerator();

    public synchronized static ServiceBatchRegisterGenerator getInstance() {
        return instance;
    }

    public synchronized static void setInstance(ServiceBatchRegisterGenerator instance) {
        ServiceBatchRegisterGenerator.instance = instance;
    }

    public AbstractServiceBatchRegister generate(BatchRegisterSetting batchRegisterSetting) {
        if (batchRegisterSetting == null) {
            throw new IllegalArgumentException("BatchRegisterSetting must not be null!");
        }
        if (StringUtils.isEmpty(batchRegisterSetting.rootUrl)) {
            throw new IllegalArgumentException("BatchRegisterSetting.rootUrl must not be null!");
        }

        if (batchRegisterSetting.rootUrl.indexOf(":80/") > -1) {
            batchRegisterSetting.rootUrl = batchRegisterSetting.rootUrl.replaceAll(":80/", "/");
        }

        batchRegisterSetting.gisServerType = (batchRegisterSetting.gisServerType == null) ? BatchRegisterSetting.GISServerType.SuperMap
                : batchRegisterSetting.gisServerType;
        batchRegisterSetting.status = (batchRegisterSetting.status == null) ? ServiceRootUrlStatus.HOSTING
                : batchRegisterSetting.status;
        AbstractServiceBatchRegister result = null;
        // Arcgis and GeoServer leave result null, so callers get null for those types; every other
        // type, including the defaulted SuperMap, gets the IServer implementation.
        switch (batchRegisterSetting.gisServerType) {
        case Arcgis:
        case GeoServer:
            break;
        default:
            result = new IServerServiceBatchRegisterImpl();
            break;
        }
        return result;
    }

}
