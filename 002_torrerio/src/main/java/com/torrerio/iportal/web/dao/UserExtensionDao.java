/*
 * Persists per-user extension data keyed by user name: capacity quotas, maximum data capacity and
 * theme mode. The two capacity queries take a list of user names and return UserResourceQuota
 * rows. The updateOrInsert methods take one user name and one value and change a single field.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.UserExtension;
import com.torrerio.iportal.web.commontypes.UserResourceQuota;

import java.util.List;

public interface UserExtensionDao {

    public List<UserResourceQuota> getUsersCurrentCapacity(List<String> users);

    public List<UserResourceQuota> getUsersCurrentCapacityUsed(List<String> users);

    public boolean insertUserExtension(UserExtension extension);
    
    public UserExtension selectUserExtensionByUserName(String userName);
    
    public boolean updateUserExtension(UserExtension info);
    
    public boolean updateOrInsertMaxDataCapacity (String userName, Long maxDataCapacity);
    
    /**
     * The list holds user names, in line with the other methods keyed by userName.
     */
    public boolean deleteUserExtensions(List<String> list);

	public boolean updateOrInsertTheme(String userName, String themeMode);
    
}
