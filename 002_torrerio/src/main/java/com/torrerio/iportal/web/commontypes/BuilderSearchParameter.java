/*
 * Extends the shared SearchParameter with builder criteria: an id, user names, the current user, a
 * nickname, a sort key, filter fields and an update-time range. Equality and hash fold in the
 * parent's result, then every field declared here.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *<p>Title: BuilderSearchParameter</p>
 *<p>Description:场景查询参数类，包含按ID，用户名等查询</p>
 */
public class BuilderSearchParameter extends SearchParameter {
	private static final long serialVersionUID = 1L;

	public enum BuilderOrderBy{
		/**按创建时间排序*/
		CREATETIME,
		/**按更新时间排序*/
		UPDATETIME,
		/**按访问量排序*/
		VISITS
	}

	public enum FilterField
    {
		USERNAME,
        BUILDERID,
    }
    public Integer	id;
    public String[] userNames;
    /**
     * It is part of equality and hash, so otherwise identical searches by different users are
     * distinct; the comparison relies on User's own equals and hashCode.
     */
    public User currentUser;
    public String nickname;
    public BuilderOrderBy orderBy;
    public FilterField[] filterFields;
	/**
	 * These are boxed longs, so either bound may be null, and two null bounds compare equal.
	 */
	public Long updateStart;
	public Long updateEnd;

    @Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		BuilderSearchParameter that = (BuilderSearchParameter) object;

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.appendSuper(super.equals(object));

		equalsBuilder.append(this.id, that.id);
        // Arrays are compared element by element, so {"a","b"} equals a separate {"a","b"} but not
        // {"b","a"}.
        equalsBuilder.append(this.userNames, that.userNames);
        equalsBuilder.append(this.currentUser, that.currentUser);
        equalsBuilder.append(this.nickname, that.nickname);
        equalsBuilder.append(this.orderBy, that.orderBy);
        equalsBuilder.append(this.filterFields, that.filterFields);
		equalsBuilder.append(this.updateStart, that.updateStart);
		equalsBuilder.append(this.updateEnd,that.updateEnd);

		return equalsBuilder.isEquals();
	}

	@Override
    public int hashCode()
    {
        int seedOne = 1019;
        int seedTwo = 1031;
        // Both seeds must stay odd and non-zero or HashCodeBuilder throws
        // IllegalArgumentException; the fields follow the same order as equals.
        HashCodeBuilder builder = new HashCodeBuilder(seedOne, seedTwo);
        builder.appendSuper(super.hashCode());
        builder.append(this.id);
        builder.append(this.userNames);
        builder.append(this.currentUser);
        builder.append(this.nickname);
        builder.append(this.orderBy);
        builder.append(this.filterFields);
        builder.append(this.updateStart);
        builder.append(this.updateEnd);

        return builder.toHashCode();
    }
}
