package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.AccessCountSearchParameter;
import com.torrerio.iportal.web.commontypes.AccessUsage;
import com.torrerio.iportal.web.commontypes.SingleServiceUsage;
import com.torrerio.iportal.web.commontypes.UserAccessUsage;

import java.util.List;

/**
 * Stores access limits and counts per refId (a user name or IP) and service type, plus limits for
 * single services. Counts grow through increaseAccessCount and return to their starting point only
 * through resetAccessCount, which applies to all records at once.
 */
public interface AccessCountDao {

    /**
     * 添加用户访问次数最大限制信息
     *
     * @param refId 关联id：如用户名或ip
     * @param userId 用户id
     * @param serviceType 服务类型
     * @param accessMaxCount 最大访问次数
     * @return
     */
    boolean insertUserAccessCountInfo(String refId, Integer userId, int serviceType, int accessMaxCount);

    /**
     * 添加单个服务访问次数最大限制
     *
     * @param singleServiceUsage
     * @return
     */
    boolean insertSingleServiceAccessCountInfo(SingleServiceUsage singleServiceUsage);

    /**
     * 删除次数信息
     *
     * @param param
     * @return
     */
    boolean deleteAccessCountInfo(AccessCountSearchParameter param);

    /**
     * 查询访问次数参数
     *
     * @param param
     * @return
     */
    AccessUsage selectAccessCountInfo(AccessCountSearchParameter param);

    /**
     * 更新最大访问次数
     *
     * @param accessCountParam
     * @param maxCount
     * @return
     */
    boolean updateMaxCount(AccessCountSearchParameter accessCountParam, int maxCount);

    /**
     * 根据用户名获取所有服务的访问信息
     *
     * @return
     */
    List<UserAccessUsage> selectUserAccessCountInfos(String target);

    /**
     * 自增访问次数
     *
     * @param param
     * @return 是否增加成功
     */
    boolean increaseAccessCount(AccessCountSearchParameter param);

    /**
     * 重置所有访问次数
     *
     * @return
     */
    boolean resetAccessCount();
}
