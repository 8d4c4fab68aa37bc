/*
 * Declares queries that span the resource tables. They cover contributor and overview listings
 * across resource kinds, the earliest creation time, per-interval counts, and existence, owner and
 * review-status lookups keyed by ResourceEntity.ResourceType. The interval counts take an untyped
 * Map<String, Object>, so the keys the mapping expects are not checked at compile time.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.ResContributorInfo;
import com.torrerio.iportal.web.commontypes.ResContributorParameter;
import com.torrerio.iportal.web.commontypes.ResOverviewEntity;
import com.torrerio.iportal.web.commontypes.ResOverviewInfoParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;
import java.util.Map;

/**
 * Every method here is a select; none of them writes data.
 */
public interface MultiTableDao {

    /**
     * 根据不同的条件查询不同资源，如果条件为空，则全部，如果条件为创建人，共享人，组名等，则所有与之相关的资源都会被查询
     * @param  resContributorParameter 查询参数，创建者名等。如果为空，则查询全部。如果resourceType不为null，则只查询某个type.如果resId不为null,则只查询符合的id
     * @return 资源所有相关的信息
     */
    Page<ResContributorInfo> selectResContributorInfos(ResContributorParameter resContributorParameter);

    /**
     * 根据不同搜索条件查询相关的资源列表
     * @param resOverviewInfoParameter 查询参数
     * @return 返回资源在资源列表页面映射出的实体数据
     */
    Page<ResOverviewEntity> selectResListInfos(ResOverviewInfoParameter resOverviewInfoParameter);

    /**
     * 根据时间筛选出资源中最早的资源创建时间
     * @return 资源中的最小时间，如果资源为空，则返回null
     */
    Long selectFirstResourceCreateTime();

    /**
     * 按时间区间统计资源数量
     */
    List<AccumulatedCountInfo> selectResCountPerInterval(Map<String, Object> paramMap);

    /**
     * 按时间区间统计所有资源的数量
     */
    List<AccumulatedCountInfo> selectAllResCountPerInterval(Map<String, Object> paramMap);

    /**
     * 根据传入的资源类型，资源 id列表，遍历表中是否存在相应的数据
     * @param resourceType 资源类型
     * @param resourceIds 资源id列表
     * @return 列表是否存在
     */
    boolean selectResourcesAreExist(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds);

    /**
     * 获取指定资源的拥有者
     * @param resourceType 资源类型
     * @param resourceId 资源id
     * @return 用户名。不存在时返回null
     */
    String selectResourceOwner(ResourceEntity.ResourceType resourceType, Integer resourceId);

    /**
     * Takes the same resource type and id pair as selectResourceOwner and returns the check status
     * as a String.
     */
    String selectResourceCheckStatus(ResourceEntity.ResourceType resType, Integer resourceId);

}
