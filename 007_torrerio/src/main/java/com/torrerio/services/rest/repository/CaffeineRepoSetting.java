/*
 * Holds Caffeine cache settings: an entry cap defaulting to 1000 and an access-based expiry
 * defaulting to 0. The constructor fixes the repository type to Caffeine. Equality and hash code
 * use only these two fields, so inherited fields, type included, never affect them. shareable
 * always returns false.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CaffeineRepoSetting extends RepositorySetting {
    private static final long serialVersionUID = 4005536328393807648L;

    public int maximumSize = 1000;
    /**
     * 访问过期时间<br>
     * Expires entries based on the time since last access.
     *
     */
    public double expireAfterAccess = 0;

    public CaffeineRepoSetting() {
        super();
        this.type = RepositoryType.Caffeine;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    @Override
    public boolean shareable() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof CaffeineRepoSetting)) return false;

        CaffeineRepoSetting rhs = (CaffeineRepoSetting) obj;
        return new EqualsBuilder()
                .append(this.maximumSize, rhs.maximumSize)
                .append(this.expireAfterAccess, rhs.expireAfterAccess)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires an odd initial value and an odd multiplier, which both
        // constants are. It is fed the same two fields as equals, so equal objects hash alike.
        return new HashCodeBuilder(1614553, 1614555)
                .append(this.maximumSize)
                .append(this.expireAfterAccess)
                .toHashCode();
    }
}
