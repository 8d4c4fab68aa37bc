/*
 * Search criteria for user distribution results. It adds a user type, a time range, a user-name
 * list and a sort key to SearchParameter. equals and hashCode cover the deprecated role field and
 * these added fields.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserDistributionSearchParameter extends SearchParameter {
    private static final long serialVersionUID = 1L;
    @Deprecated
    public DistributionTypeByRole distributionTypeByRole;
    public IportalUser.UserType distributionTypeByType;
    /**
     * Java serialization skips this list, so a deserialized copy holds null here.
     */
    public transient List<String> userNames;
    public Long startTime;
    public Long endTime;
    public Orderby orderBy;
    
    
    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        }
        // Only fields declared in this class are compared. Anything inherited from SearchParameter
        // affects neither equality nor the hash.
        if (this.getClass() != objToEqual.getClass()) {
            return false;
        }
        UserDistributionSearchParameter other = (UserDistributionSearchParameter) objToEqual;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.distributionTypeByRole, other.distributionTypeByRole);
        eb.append(this.distributionTypeByType, other.distributionTypeByType);
        eb.append(this.startTime, other.startTime);
        eb.append(this.endTime, other.endTime);
        // The lists are compared in order, so the same names in a different order are unequal.
        eb.append(this.userNames, other.userNames);
        eb.append(this.orderBy, other.orderBy);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // Covers the same six fields as equals, so equal parameters hash alike.
        HashCodeBuilder hcb = new HashCodeBuilder(2017033115, 2017033119);
        hcb.append(distributionTypeByRole);
        hcb.append(distributionTypeByType);
        hcb.append(startTime);
        hcb.append(endTime);
        hcb.append(userNames);
        hcb.append(orderBy);
        return hcb.toHashCode();
    }

    public enum Orderby {
        USERNAME,//依据用户名降序排序
        NICKNAME,//依据昵称降序排序
        LASTLOGINTIME,//依据上一次的登录时间降序排序
        JOINTIME,//依据加入的时间降序排序
        ELAPSEDTIME,//依据耗时降序排序
        LOGINCOUNT;//依据登录次数降序排序
    }
}
