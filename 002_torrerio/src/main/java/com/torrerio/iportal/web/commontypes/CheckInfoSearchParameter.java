/*
 * Extends the shared SearchParameter with review-query criteria: accepted statuses, department
 * ids, an object kind, id arrays for services, maps, apps and resources, and a sort key. Equality
 * and hash combine the parent's result with every field declared here.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>Title: CheckInfoSearchParameter</p>
 * <p>Description:用户、地图、服务状态审核信息查询参数类</p>
 */
public class CheckInfoSearchParameter extends SearchParameter {
	private static final long serialVersionUID = 201611281L;

	public enum CheckObjectType {
		USER, MAP, SERVICE,APP,SCENE,DATA,INSIGHTS_WORKSPACE,
		MAP_DASHBOARD,//地图驾驶舱
		NOTEBOOK,
		GPA_MODEL,//判读模型
		IMAGE_X,//iportal影像服务
		DESIGN_3D //场景工坊
	}

	public enum CheckInfoOrderBy{
		/**按创建时间排序*/
		CREATETIME,
		/**按审核时间排序*/
		CHECKTIME,
		/**按用户名排序*/
		USERNAME,
		/**按昵称排序*/
		NICKNAME
	}

	public CheckStatus[] checkStatuses;

	/**
	 * It is transient, so Java serialization skips this list; a deserialized copy holds null here
	 * and can then differ from its source in equals and hashCode.
	 */
	public transient List<Integer> departmentIds;

	public CheckObjectType objectType;

    public Integer[] serviceIds;

    public Integer[] mapIds;

    public Integer[] appIds;

    public Integer[] resourceIds;

	public CheckInfoOrderBy orderBy;

    @Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		CheckInfoSearchParameter that = (CheckInfoSearchParameter) object;

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.appendSuper(super.equals(object));

        equalsBuilder.append(this.checkStatuses, that.checkStatuses);
        // A List is compared with its own equals, so order matters: [1, 2] and [2, 1] differ.
        // Arrays such as checkStatuses are compared element by element.
        equalsBuilder.append(this.departmentIds, that.departmentIds);
        equalsBuilder.append(this.objectType, that.objectType);
        equalsBuilder.append(this.serviceIds, that.serviceIds);
        equalsBuilder.append(this.mapIds, that.mapIds);
        equalsBuilder.append(this.appIds, that.appIds);
        equalsBuilder.append(this.resourceIds, that.resourceIds);
        equalsBuilder.append(this.orderBy, that.orderBy);
        return equalsBuilder.isEquals();
    }

	@Override
	public int hashCode() {
        int seedOne = 1011;
        int seedTwo = 1013;
		// The seeds must stay odd and non-zero, and the field order matches equals.
		HashCodeBuilder builder = new HashCodeBuilder(seedOne, seedTwo);
		builder.appendSuper(super.hashCode());
		builder.append(this.checkStatuses);
		builder.append(this.departmentIds);
		builder.append(this.objectType);
		builder.append(this.serviceIds);
		builder.append(this.mapIds);
        builder.append(this.appIds);
        builder.append(this.resourceIds);
		builder.append(this.orderBy);

		return builder.toHashCode();
    }
}
