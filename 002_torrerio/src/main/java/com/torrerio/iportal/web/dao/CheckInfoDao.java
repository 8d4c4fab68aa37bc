package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.RegisteredUserCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

/**
 * CheckInfo dao
 */
public interface CheckInfoDao {

    /**
     * 注册用户时，插入用户审核信息，必要时，也可同时插入部门申请信息
     *
     * @param iportalUser
     * @param userCheckInfo
     * @return
     */
    boolean insertUserCheckInfo(IportalUser iportalUser, RegisteredUserCheckInfo userCheckInfo);

    /**
     * 上传资源时插入资源信息
     *
     * @param resourceCheckInfo
     * @return
     */
    boolean insertResourceCheckInfo(ResourceCheckInfo resourceCheckInfo);

    /**
     * 批量更新用户注册信息、用户部门申请信息
     *
     * @param checkIds
     * @param userCheckInfo
     * @return
     */
    boolean updateUserCheckInfos(List<Integer> checkIds, RegisteredUserCheckInfo userCheckInfo);

    /**
     * 批量状态更新
     * @param checkIds
     * @param resourceCheckInfo
     * @return
     */
    boolean updateResourceCheckInfos(List<Integer> checkIds, ResourceCheckInfo resourceCheckInfo);

    /**
     * 通过id查询用户审核信息
     *
     * @param checkId
     * @return
     */
    RegisteredUserCheckInfo selectUserCheckInfoById(Integer checkId);

    /**
     * 通过id查询资源审核信息
     *
     * @param checkId
     * @return
     */
    ResourceCheckInfo selectResourceCheckInfoById(Integer checkId);

    /**
     * 查询用户审核信息列表
     *
     * @param creator
     * @return
     */
    List<RegisteredUserCheckInfo> selectUserCheckInfos(String creator);

    /**
     * 删除用户审核信息
     *
     * @param creators
     * @return
     */
    boolean deleteUserCheckInfosByUsernames(List<String> creators);

    /**
     * 删除用户审核信息
     *
     * @param checkIds
     * @return
     */
    boolean deleteUserCheckInfosByCheckIds(List<Integer> checkIds);

    /**
     * 删除资源审核信息
     *
     * @param checkIds
     * @return
     */
    boolean deleteResourceCheckInfos(List<Integer> checkIds);

    /**
     * 删除资源审核信息
     *
     * @param resourceType
     * @param resourceIds
     * @return
     */
    boolean deleteResourceCheckInfos(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds);

    /**
     * 查询所有用户审核信息 普通管理员、管理员通过审核信息
     *
     * @param checkInfoSearchParameter
     * @return
     */
    Page<RegisteredUserCheckInfo> selectUserCheckInfos(CheckInfoSearchParameter checkInfoSearchParameter);

    /**
     * 查询所有资源审核信息  管理员查看资源审核信息
     *
     * @param checkInfoSearchParameter
     * @return
     */
    Page<ResourceCheckInfo> selectResourceCheckInfos(CheckInfoSearchParameter checkInfoSearchParameter);

    /**
     * 某些部门是否有未审核的用户信息
     *
     * @param uncheckStatuses
     * @param deptIds
     * @return
     */
    boolean areUncheckedUsersInThoseDepartments(List<Integer> uncheckStatuses, List<Integer> deptIds);

    /**
     * 更新状态为未审核的资源审核信息
     *
     * @param resourceCheckInfo
     * @return
     */
    boolean updateUnCheckedResourceObjectInfo(ResourceCheckInfo resourceCheckInfo);

    /**
     * 某用户名是否已注册过
     *
     * @param username
     * @return
     */
    boolean isUsernameRegistered(String username);

    /**
     * 昵称是否已注册过
     *
     * @param nickname
     * @return
     */
    boolean isNicknameRegistered(String nickname);

    /**
     * 版本升级，更新权限审核表，添加资源缩略图url
     */
    Integer upgradeCheckInfos(Boolean isByType);

    /**
     * 审核资源
     * @param resourceType
     * @param resourceIds
     * @param resourceCheckInfo
     * @return
     */
    boolean updateResourceCheckStatus(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds, CheckInfo resourceCheckInfo);
}
