/*
 * Declares access-count bookkeeping. Per-user counters are addressed by a user name and an Integer
 * count type, and per-key quotas by KeyInfo or KeyResourceQuotaInfo. Counters can be reset as a
 * whole or by KeyInfo.MaxCountType. Key resources can be added or updated, either from the KeyInfo
 * alone or with an explicit list of KeyResourceInfo. verifyKey checks an incoming request and
 * reports failure only through KeyProcessException.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.AccessUsage;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyProcessException;
import com.torrerio.iportal.web.commontypes.KeyResourceInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.commontypes.KeyUsage;
import com.torrerio.iportal.web.commontypes.LimitCountEntity;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface KeyCountComponent {

    /**
     * The count type is an Integer here, but a KeyInfo.MaxCountType enum in
     * resetAccessCountByMaxCountType.
     */
    boolean increaseUserAccessCount(String userName, Integer countTypeInt);

    boolean resetAccessCount();

    boolean resetAccessCountByMaxCountType(KeyInfo.MaxCountType maxCountType);

    AccessUsage getUserServiceAccessUsage(String userName, Integer countTypeInt);

    boolean hasRemainedAccessCount(String userName, Integer countTypeInt);

    /**
     * Takes the same user name and count type as hasRemainedAccessCount and
     * increaseUserAccessCount.
     */
    boolean hasRemainedAccessCountThenIncrease(String userName, Integer countTypeInt);

    boolean hasRemainedKeyAccessCount(Integer keyId);

    boolean addLimitedAccessCountInfo(String userName, LimitCountEntity limitCount);

    List<AccessUsage> getUserAccessUsages(String userName);

    KeyUsage getUserKeySumUsage(String userName);

    /**
     * The current and maximum counts are primitive ints, so neither can be null.
     */
    boolean insertUserAccessCountInfo(String userName, Integer countTypeInt, int accessCount, int maxCount);

    boolean addKeyResources(KeyInfo keyInfo);

    /**
     * Overload that passes the KeyResourceInfo list explicitly beside the KeyInfo.
     */
    boolean addKeyResources(KeyInfo keyInfo, List<KeyResourceInfo> resourceInfos);

    boolean increaseKeyAccessCount(KeyResourceQuotaInfo quotaInfo);

    /**
     * Overload with an explicit primitive increment; the form above passes only the quota info.
     */
    boolean increaseKeyAccessCount(KeyResourceQuotaInfo quotaInfo, int increasedCount);

    AccessUsage getKeyAccessUsage(KeyInfo keyInfo);

    boolean updateKeyResources(KeyInfo keyInfo);

    boolean updateKeyResources(KeyInfo keyInfo, List<KeyResourceInfo> resourceInfos);

    /**
     * Takes the key id as a primitive int and replaces its quotas from the given list.
     */
    boolean updateKeyResourceQuotas(int keyId, List<KeyResourceQuotaInfo> resourceQuotas);

    boolean updateKeyResourceQuotasByKeyInfos(List<KeyInfo> keyInfos);

    Page<KeyResourceQuotaInfo> getKeyResourceQuotaInfos(KeyResourceSearchParameter searchParameter);

    /**
     * Returns void, so a failed check can surface only as the declared KeyProcessException.
     */
    void verifyKey(HttpServletRequest request, Integer keyTypeInt, KeyResourceTypeEnum keyResourceType) throws KeyProcessException;
}
