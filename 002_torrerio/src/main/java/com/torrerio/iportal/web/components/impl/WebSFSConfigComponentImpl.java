/*
 * Spring service that answers the web file service's questions about per-user file-size quota and
 * upload settings. It delegates quota lookups to ResourceQuotaComponent and upload settings to the
 * portal settings manager.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.UserResourceQuota;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.websfs.rest.components.IWebSFSConfigComponent;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.commontypes.ResourceQuota;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.IportalUploadSetting;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("webSFSConfigComponent")
public class WebSFSConfigComponentImpl implements IWebSFSConfigComponent{

    @Autowired
    IportalSettingManager settingManager;

    @Autowired
    ResourceQuotaComponent resourceQuotaComponent;
    @Override
    public ResourceQuota getLimitFileSize(String userName, QuotaType quotaType){
        List<String> userNames=new ArrayList<String>();
        userNames.add(userName);
        List<QuotaType> quotaTypes=new ArrayList<QuotaType>();
        quotaTypes.add(quotaType);
        // The single user and quota type are wrapped in one-element lists to fit the batch lookup
        // API.
        List<UserResourceQuota> quotas=resourceQuotaComponent.selectResourceQuotas(userNames,quotaTypes);
        // Takes the first quota of the first user. An empty result makes get(0) throw
        // IndexOutOfBoundsException.
        return quotas.get(0).resourceQuotas.get(0);
    }

    @Override
    public IportalUploadSetting getUploadSetting() {
        IportalSetting setting = settingManager.getIportalSetting();
        // A null setting from the manager makes this field access throw NullPointerException.
        return setting.uploadSetting;
    }


}
