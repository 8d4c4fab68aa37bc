/*
 * Search criteria for resources. It extends the paged keyword search of SearchParameter with
 * filters for the current user, directories, groups, departments, resource ids, user names and
 * tags, plus a search scope, permission type, creation-time range and review status. The copy
 * constructor duplicates the base page settings and keywords and every field declared here,
 * copying arrays. Equality and hashing combine the base result with this class's fields and
 * compare arrays by content.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceSearchParameter extends SearchParameter {
    private static final long serialVersionUID = 20170621L;
    public User currentUser;
    public Integer[] dirIds;
    /**
     * Defaults to false, but the copy constructor assigns the source value, which can be null.
     */
    public Boolean isNotInDir = false;
    public Boolean returnSubDir;
    public Integer[] groupIds;
    public Integer[] departmentIds;
    public Integer[] resourceIds;
    @Deprecated
    public Boolean shareToMe;
    public SearchScope searchScope;
    public String permissionType;
    public String[] userNames;
    public String[] tags;
    /**
     * 资源创建时间下限
     */
    public Long createStart;
    /**
     * 资源创建时间上限
     */
    public Long createEnd;
    /**
     * 资源检查状态
     */
    public CheckStatus checkStatus;

    public ResourceSearchParameter() {
    }

    public ResourceSearchParameter(ResourceSearchParameter param) {
        if (param == null) {
            throw new IllegalArgumentException("Param value could not be null!");
        }

        super.currentPage = param.currentPage;
        super.orderType = param.orderType;
        super.pageSize = param.pageSize;
        // Arrays are copied only when non-empty. A null or empty array in param leaves the field
        // null here, so an empty filter becomes a missing one.
        if (ArrayUtils.isNotEmpty(param.keywords)) {
            // Arrays.copyOf gives a new array, so later edits to the source array do not reach
            // this one; the elements themselves are shared.
            super.keywords = Arrays.copyOf(param.keywords, param.keywords.length);
        }
        if(param.currentUser != null) {
            // The user is rebuilt through the User constructor that takes another User rather than
            // shared by reference. What that constructor copies is up to User.
            this.currentUser = new User(param.currentUser);
        }
        if (ArrayUtils.isNotEmpty(param.dirIds)) {
            this.dirIds = Arrays.copyOf(param.dirIds, param.dirIds.length);
        }
        if (ArrayUtils.isNotEmpty(param.groupIds)) {
            this.groupIds = Arrays.copyOf(param.groupIds, param.groupIds.length);
        }
        if (ArrayUtils.isNotEmpty(param.departmentIds)) {
            this.departmentIds = Arrays.copyOf(param.departmentIds, param.departmentIds.length);
        }
        if (ArrayUtils.isNotEmpty(param.resourceIds)) {
            this.resourceIds = Arrays.copyOf(param.resourceIds, param.resourceIds.length);
        }
        if (ArrayUtils.isNotEmpty(param.userNames)) {
            this.userNames = Arrays.copyOf(param.userNames, param.userNames.length);
        }
        if (ArrayUtils.isNotEmpty(param.tags)) {
            this.tags = Arrays.copyOf(param.tags, param.tags.length);
        }
        this.isNotInDir = param.isNotInDir;
        this.returnSubDir = param.returnSubDir;
        this.shareToMe = param.shareToMe;
        this.permissionType = param.permissionType;
        this.searchScope = param.searchScope;
        this.createStart = param.createStart;
        this.createEnd = param.createEnd;
        this.checkStatus = param.checkStatus;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        ResourceSearchParameter otherObject = (ResourceSearchParameter) obj;
        // Arrays.equals compares lengths and then elements in order, so {1, 2} equals a separate
        // {1, 2} array but not {2, 1}. Two null arrays are equal, but null and an empty array are
        // not.
        boolean dirEquals = Arrays.equals(this.dirIds, otherObject.dirIds)
                && Arrays.equals(this.groupIds, otherObject.groupIds)
                && Arrays.equals(this.departmentIds, otherObject.departmentIds)
                && Arrays.equals(this.resourceIds, otherObject.resourceIds)
                && Arrays.equals(this.userNames, otherObject.userNames)
                && Arrays.equals(this.tags, otherObject.tags);

        EqualsBuilder builder = new EqualsBuilder();

        builder.appendSuper(super.equals(obj))
                .append(this.currentUser, otherObject.currentUser)
                .append(this.returnSubDir, otherObject.returnSubDir)
                .append(this.isNotInDir, otherObject.isNotInDir)
                .append(this.shareToMe, otherObject.shareToMe)
                .append(this.permissionType, otherObject.permissionType)
                .append(this.searchScope, otherObject.searchScope)
                .append(this.createStart, otherObject.createStart)
                .append(this.createEnd, otherObject.createEnd)
                .append(this.checkStatus, otherObject.checkStatus);

        return builder.isEquals() && dirEquals;
    }

    @Override
    public int hashCode() {
        // Each Arrays.hashCode depends only on contents, so equal objects get equal values and
        // equal XOR results. Example: dirIds {1} with every other array null gives 32 XOR 0, which
        // is 32.
        int arrayHashcode = Arrays.hashCode(dirIds) ^
                Arrays.hashCode(groupIds) ^
                Arrays.hashCode(departmentIds) ^
                Arrays.hashCode(resourceIds) ^
                Arrays.hashCode(userNames) ^
                Arrays.hashCode(tags);
        HashCodeBuilder builder = new HashCodeBuilder(1111, 1113);
        // HashCodeBuilder appends an array's elements when given it as an object, so resourceIds
        // is counted by content both here and inside arrayHashcode.
        builder.append(super.hashCode())
                .append(this.currentUser)
                .append(this.returnSubDir)
                .append(this.isNotInDir)
                .append(this.resourceIds)
                .append(this.shareToMe)
                .append(this.permissionType)
                .append(this.searchScope)
                .append(this.createStart)
                .append(this.createEnd)
                .append(this.checkStatus)
                .append(arrayHashcode);
        return builder.toHashCode();
    }
}
