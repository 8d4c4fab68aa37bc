/*
 * Declares reading user resource quotas, filtered by user names and QuotaType values, and writing
 * quotas through a QuotaSetting that may insert or update.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.QuotaSetting;
import com.torrerio.iportal.web.commontypes.UserResourceQuota;
import com.torrerio.server.commontypes.QuotaType;

import java.util.List;

public interface ResourceQuotaComponent {

    List<UserResourceQuota> selectResourceQuotas(List<String> usernames, List<QuotaType> types);

    boolean insertOrUpdateResourceQuotas(QuotaSetting quotaSetting);
}
