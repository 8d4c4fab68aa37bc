/*
 * Describes one resource as stored in the search index, with its identity, descriptive text,
 * extent, tags, access grants, timestamps, heat, folder placement and favourite data. Its equals
 * and hashCode go through the same field list in the same order, so two items are equal only when
 * every field matches. This lets items be compared or kept in hash-based collections by content
 * rather than by identity.
 */
package com.torrerio.iportal.search.commontypes;

import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** 搜索数据项
 * 
 * 包含资源在索引库中的具体信息
 *
 */
public class ResourceItem {

	/** 文档_id，资源唯一id
	 */
	public String id;

	/** 资源对应数据库的_id
	 */
	public Integer resourceId;

	/** 资源名称
	 */
	public String name;

	/** 资源所属用户的昵称
	 */
	public String userName;

	/** 描述
	 */
	public String description;

	/** 资源类型
	 */
	public ResourceEntity.ResourceType resourceType;

	/** 资源二级类型
	 */
	public String resourceSubType;

	/** EPSG:4326下的资源范围
	 */
	public Rectangle2D bounds4326;

	/** 资源范围
	 */
	public String bounds;

	/** 资源EPSG投影
	 */
	public int epsgCode;

	/** 搜索关键字标签
	 */
	public String[] tags;

	/** 缩略图
	 */
	public String thumbnail;

	/** 授权设置相关
	 */
	public List<SearchAuthorizeEntity> authorizeSetting;

	/** 创建时间
	 */
	public Long createTime;

	/** 更新时间
	 */
	public Long updateTime;

	/** 热度
	 */
	public long heatLevel;

	/** 对应文件夹
	 * @deprecated
	 */
	@Deprecated
	public Integer dirId;

	/** 对应文件夹数组
	 */
	public List<Integer> dirIds;

	/** 个人空间的文件夹ID
	 */
	public Integer personalDirId;

	/** 审核状态
	 */
	public String checkStatus;

	/** 服务根链接地址
	 */
	public Integer serviceRootUrlId;

	/** 服务是否可用
	 */
	public Boolean enable;

	/** 服务是否离线发布
	 */
	public Boolean offline;

	/** 收藏次数
	 */
	public Integer favoriteCount;
	
	/** 收藏用户
	 */
	public String[] favoriteUsers;

	@Override
	public boolean equals(Object obj) {
		// Comparing exact runtime classes means an instance of a subclass is never equal to a
		// plain ResourceItem, even with identical fields.
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}

		// Reached only once the classes match, so this shortcut skips the field-by-field walk for
		// the same instance.
		if (obj == this) {
			return true;
		}

		ResourceItem rhs = (ResourceItem) obj;

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// EqualsBuilder compares the tags and favoriteUsers arrays element by element, and the
		// lists through List.equals, which depends on order. authorizeSetting therefore relies on
		// SearchAuthorizeEntity.equals. Because heatLevel and favoriteCount are included, two
		// items that differ only in heat or favourites are not equal.
		equalsBuilder.append(id, rhs.id).append(resourceId, rhs.resourceId)
				.append(resourceType, rhs.resourceType).append(resourceSubType, rhs.resourceSubType)
				.append(name, rhs.name).append(userName, rhs.userName).append(epsgCode, rhs.epsgCode)
				.append(description, rhs.description).append(createTime, rhs.createTime)
				.append(updateTime, rhs.updateTime).append(tags, rhs.tags)
				.append(thumbnail, rhs.thumbnail).append(bounds, rhs.bounds).append(bounds4326, rhs.bounds4326).append(
						authorizeSetting, rhs.authorizeSetting).append(heatLevel, rhs.heatLevel).append(dirId, rhs.dirId)
				.append(personalDirId, rhs.personalDirId).append(checkStatus, rhs.checkStatus)
				.append(serviceRootUrlId, rhs.serviceRootUrlId).append(enable, rhs.enable).append(offline, rhs.offline)
				.append(dirIds, rhs.dirIds).append(favoriteCount, rhs.favoriteCount).append(favoriteUsers, rhs.favoriteUsers);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires both the initial value and the multiplier to be odd, and both
		// given here are.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2018120301, 2018120305);
		// Appends exactly the fields that equals compares, so equal items always get equal hash
		// codes. Arrays are hashed by content.
		hashCodeBuilder.append(id).append(resourceId)
				.append(resourceType).append(resourceSubType)
				.append(name).append(userName).append(epsgCode)
				.append(description).append(createTime)
				.append(updateTime).append(tags)
				.append(thumbnail).append(bounds).append(bounds4326).append(
						authorizeSetting).append(heatLevel).append(dirId)
				.append(personalDirId).append(checkStatus)
				.append(serviceRootUrlId).append(enable).append(offline)
				.append(dirIds).append(favoriteCount).append(favoriteUsers);
		return hashCodeBuilder.toHashCode();
	}
}
