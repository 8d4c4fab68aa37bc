/*
 * Reads and writes per-user resource quotas for a QuotaType, covering configured quotas, used
 * amounts, users with no configuration and quotas by type, each for a list of user names. Writes
 * go through a QuotaSetting, with separate insert, update, combined insert-or-update and delete.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.QuotaSetting;
import com.torrerio.iportal.web.commontypes.UserResourceQuota;
import com.torrerio.server.commontypes.QuotaType;

import java.util.List;

public interface ResourceQuotaDao {

    List<UserResourceQuota> selectQuotasWithNoConfiguration(List<String> userNames, QuotaType quotaType);

    List<UserResourceQuota> selectResourceQuotas(List<String> usernames, QuotaType quotaTypes);

    List<UserResourceQuota> selectResourceQuotasUsed(List<String> usernames, QuotaType quotaTypes);
    
    List<UserResourceQuota> selectaQuotasByQuotaType(List<String> usernames, QuotaType quotaTypes);

    boolean updateResourceQuotas(QuotaSetting quotaSetting);

    boolean insertResourceQuotas(QuotaSetting quotaSetting);

    /**
     * Lets a caller skip checking for existing quota rows before choosing between insert and
     * update.
     */
    boolean insertOrUpdateResourceQuotas(QuotaSetting quotaSetting);

    boolean deleteResourceQutoas(QuotaSetting quotaSetting);
}
