package com.torrerio.iportal.gpa.component;

import com.torrerio.server.config.HttpConnPoolInfo;
import com.torrerio.server.config.MonitorNodeInfo;

/**
 * Node lookup may throw IllegalStateException. clearCachedGPAServerNodeInfo lets the next lookup
 * skip the cached node.
 */
public interface GPAConfigComponent {
    /**
     * gpaconfigxml ïŋ―ïŋ―Č?GPA ïŋ―ïŋ―????Úĩã?ïŋŌŧïŋ??Äžïŋïŋ―Ö§ïŋ―Ö¶ïŋïŋ―ïŋ―ïŋ―ïŋ―ïŋ―
     * @return
     * @throws IllegalStateException
     */
    public MonitorNodeInfo getGPAServerNodeInfo() throws IllegalStateException;
    /**
     * gpaconfigxml httpconnpoolinfo ïŋ―?Óŋïŋ―ïŋ―ïŋ―ïŋ―??
     * @return
     */
    public HttpConnPoolInfo getHttpConnPoolInfoSetting();

    /**
     * Clear cached GPA server node info.
     */
    public void clearCachedGPAServerNodeInfo();
}
