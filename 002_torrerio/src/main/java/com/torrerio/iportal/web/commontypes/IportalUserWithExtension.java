/*
 * A portal user extended with a data capacity limit, a theme and a list of resource quotas.
 * Equality and hashing add these three fields to the IportalUser results.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.server.commontypes.ResourceQuota;
import com.torrerio.services.security.User;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 包含扩展服务得信息得用户类
 * @see IportalUser
 */
public class IportalUserWithExtension extends IportalUser {

    private static final long serialVersionUID = 2017042609L;

    /**
     * 最大数据容量
     */
    public Long maxDataCapacity;

    /**
     * 主题
     */
    public String theme;

    /**
     * 可用和已用的资源列表
     */
    public List<ResourceQuota> resourceQuotas;

    public IportalUserWithExtension() {
    }

    /**
     * Copying goes through IportalUser(User), so only User-level fields and the three fields here
     * carry over. id, nickname and the other IportalUser fields stay unset. The quota list is
     * shared with the source, and a null source throws NullPointerException at the first field
     * read.
     */
    public IportalUserWithExtension(IportalUserWithExtension toBeCopy) {
        super(toBeCopy);
        this.maxDataCapacity = toBeCopy.maxDataCapacity;
        this.theme = toBeCopy.theme;
        this.resourceQuotas = toBeCopy.resourceQuotas;
    }

    /**
     * Leaves the three extension fields null.
     */
    public IportalUserWithExtension(User user) {
        super(user);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
         IportalUserWithExtension that = (IportalUserWithExtension) o;
        return new EqualsBuilder().appendSuper(super.equals(o))
        .append(maxDataCapacity, that.maxDataCapacity).append(theme, that.theme)
        .append(resourceQuotas, that.resourceQuotas).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode()).append(maxDataCapacity).append(theme)
                .append(resourceQuotas).toHashCode();
    }

}
