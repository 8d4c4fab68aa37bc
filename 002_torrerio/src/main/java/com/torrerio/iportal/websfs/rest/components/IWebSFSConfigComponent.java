package com.torrerio.iportal.websfs.rest.components;

import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.commontypes.ResourceQuota;
import com.torrerio.server.config.IportalUploadSetting;

/**
 * 获取配置信息。
 */
public interface IWebSFSConfigComponent {
    /**
     * 获取文件上传/下载限制配置。
     *
     * @param userName  用户名。
     * @param quotaType 限制配置的key。
     * @return 配置参数。
     */
    ResourceQuota getLimitFileSize(String userName, QuotaType quotaType);

    /**
     * 获取文件上传类型限制参数。
     *
     * @return 后续追加参数属性。
     */
    IportalUploadSetting getUploadSetting();
}
