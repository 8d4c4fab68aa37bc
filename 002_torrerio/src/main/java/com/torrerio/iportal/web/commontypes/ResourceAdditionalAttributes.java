/*
 * Holds extra resource attributes: directory-to-resource id mappings, the users who favorited the
 * resource, and their count.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class ResourceAdditionalAttributes {

    public ResourceAdditionalAttributes() {
    }

    public ResourceAdditionalAttributes(List<DirIdResIdMapping> dirIdResIdMapping) {
        this.dirIdResIdMapping = dirIdResIdMapping;
    }

    public List<DirIdResIdMapping> dirIdResIdMapping;

    public Integer favoriteCount = 0;
    public String[] favoriteUsers;

    /**
     * A null array is ignored, which leaves the earlier values in place. Otherwise the count
     * follows the array length; for example, three users set favoriteCount to 3. Assigning the
     * public field directly skips this update.
     */
    public void setFavoriteUsers(String[] favoriteUsers) {
        if (favoriteUsers != null) {
            this.favoriteUsers = favoriteUsers;
            this.favoriteCount = favoriteUsers.length;
        }
    }
}
