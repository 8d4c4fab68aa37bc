/*
 * Extends the user profile with the key record and its quota, both set after construction and null
 * until then. The key authorizer refuses any profile whose key record is still null.
 */
package com.torrerio.iportal.web.proxy.commontypes;

import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.services.security.User;

/**
 * 和秘钥相关的用户信息
 */
public class KeyAccessProfile extends AccessProfile {
    private KeyInfo keyInfo;
    private KeyResourceQuotaInfo quotaInfo;

    public KeyAccessProfile(User user) {
        super(user);
    }

    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public KeyResourceQuotaInfo getQuotaInfo() {
        return quotaInfo;
    }

    public void setQuotaInfo(KeyResourceQuotaInfo quotaInfo) {
        this.quotaInfo = quotaInfo;
    }
}
