/*
 * Holds what a licence source reports about one licensed feature, as plain fields that only the
 * package's licence services set; the long constructor leaves m_licData and m_connectmode null,
 * and no getter reads them.
 */
package com.torrerio;

import java.util.Date;

/**
 * Stand-in for the native GIS engine's licence library (Java API not in the repo): what a licence source says about one licensed feature. The
 * licence services fill the m_ fields.
 */
public class LicenseFeatureInfo {

    long m_id;
    String m_name;
    String m_licData;
    String m_exportLevel;
    boolean m_isTrial;
    boolean m_vmEnabled;
    int m_maxlogins;
    Date m_startTime;
    Date m_expiredTime;
    long m_haspId;
    String m_keyType;
    String m_version;
    String m_connectmode;
    int m_watermarkMode;
    String m_userTrademark;

    public LicenseFeatureInfo() {
    }

    public LicenseFeatureInfo(long id, String name, String exportLevel, boolean isTrial, boolean vmEnabled,
            int maxLogins, Date startTime, Date expiredTime, long haspId, String keyType, String version,
            int watermarkMode, String userTrademark) {
        m_id = id;
        m_name = name;
        m_exportLevel = exportLevel;
        m_isTrial = isTrial;
        m_vmEnabled = vmEnabled;
        m_maxlogins = maxLogins;
        m_startTime = startTime;
        m_expiredTime = expiredTime;
        m_haspId = haspId;
        m_keyType = keyType;
        m_version = version;
        m_watermarkMode = watermarkMode;
        m_userTrademark = userTrademark;
    }

    public long getID() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public boolean isTrial() {
        return m_isTrial;
    }

    public int getMaxLogins() {
        return m_maxlogins;
    }

    public Date getStartTime() {
        return m_startTime;
    }

    public Date getExpiredTime() {
        return m_expiredTime;
    }

    public String getKeyType() {
        return m_keyType;
    }

    public String getVersion() {
        return m_version;
    }

    public int getWatermarkMode() {
        return m_watermarkMode;
    }

    public String getUserTrademark() {
        return m_userTrademark;
    }
}
