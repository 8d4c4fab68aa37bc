/*
 * Declares the user table operations. It covers creating and deleting users, reading basic and
 * extended profiles, paged and filtered name and count queries, email, nickname, type and
 * thumbnail updates, online and distribution listings with login info, join-time statistics and
 * upgrade steps. List and count queries come in pairs that share a parameter type, such as
 * selectUserNamesByPage with selectUserCountByPage. Paging code can therefore fetch a slice and
 * its total with the same filter. Updates report success as a boolean.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.IportalPasswordQuestion;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.IportalUserSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalUserWithExtension;
import com.torrerio.iportal.web.commontypes.IportalUserWithLoginInfo;
import com.torrerio.iportal.web.commontypes.NickNameBean;
import com.torrerio.iportal.web.commontypes.OnlineUserSearchParameter;
import com.torrerio.iportal.web.commontypes.PortalUserSearchParameter;
import com.torrerio.iportal.web.commontypes.UserBasicInfo;
import com.torrerio.iportal.web.commontypes.UserCountQueryParameter;
import com.torrerio.iportal.web.commontypes.UserDistributionSearchParameter;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;
import java.util.Map;

/**
 * 用户表操作Dao
 */
public interface IportalUserDao {
    boolean insertUser(IportalUser user);

    /**
     * Returns the base IportalUser, while selectUserInfoWithExtension returns the extended entity
     * for the same name.
     */
    IportalUser selectUserInfo(String name);

    /**
     * The id comes back as a String, not an Integer.
     */
    String getUserIdByName(String name);

    /**
     * 根据用户名查找用户扩展信息存储的实体
     * LDAP用户不需要查询数据库，没有扩展信息
     * @param name 用户名
     * @return 用户扩展信息实体
     */
    IportalUserWithExtension selectUserInfoWithExtension(String name);

    List<String> selectUserNamesByPage(PortalUserSearchParameter userSearchParameter);

    /**
     * 查询用户的个数
     */
    Integer selectUserCountByPage(PortalUserSearchParameter userSearchParameter);

    IportalPasswordQuestion selectPwdQuestion(String name);

    /**
     * updateUserBasicInfo is documented as skipping null fields, in contrast with this method. Use
     * that one for partial changes.
     */
    boolean updateUserInfo(IportalUser userInfo);

    boolean deleteUserInfo(List<String> nameList);

    boolean isNicknameRegistered(String nickname);

    List<NickNameBean> selectNickNames(UserSearchParameter userSearchParameter);

    /**
     * Returns a Page whichever way isPaged is set, so callers read the same wrapper for paged and
     * unpaged requests.
     */
    Page<NickNameBean> getNickNames(IportalUserSearchParameter searchParameter, boolean isPaged);

    boolean isUsernameRegistered(String username);

    boolean updateEmail(String username, String email);

    boolean updateNickname(String username, String nickname);

    /**
     * Unfiltered counterpart of selectUserNames, which returns only the names that match a search
     * parameter.
     */
    List<String> selectAllUserNames();

    /**
     * 根据参数返回用户列表,如果参数为空，返回所有用户列表，否则返回满足条件的用户集合
     */
    List<IportalUserWithExtension> selectUserInfos(UserSearchParameter searchParameter);

    /**
     * Pairs with selectCanManagedUsersCount, which takes the same parameter and returns the total
     * as a primitive int.
     */
    Page<IportalUserWithExtension> selectCanManagedUsers(PortalUserSearchParameter userSearchParameter);

    /*
       查询当前用户可管理的用户数量
     */
    int selectCanManagedUsersCount(PortalUserSearchParameter userSearchParameter);

    boolean updatePasswordQuestion(String username, String password);

    /**
     * 查询用户名是否存在,存在着返回用户名的集合，否则为空的集合
     */
    List<String> selectUserNames(UserSearchParameter userSearchParameter);

    /**
     * Takes only names, so it adds users without the profile fields that insertUser receives in an
     * IportalUser.
     */
    boolean batchAddUsers(List<String> names);

    /**
     * 根据不同的条件进行用户数量的筛选. 供数据总览
     */
    Integer selectUserCount(UserCountQueryParameter queryParameter);

    /**
     * Shares UserCountQueryParameter with selectUserCount, so it returns the names behind that
     * count.
     */
    List<String> selectUserNamesByFilter(UserCountQueryParameter queryParameter);

    /**
     * 查找在线用户
     * @param onlineUserSearchParameter 在线用户查询条件
     * @return List<IportalUserWithLoginInfo> 在线用户(有登录信息)
     */
    List<IportalUserWithLoginInfo> selectOnlineUsersWithLoginInfo(OnlineUserSearchParameter onlineUserSearchParameter);

    /**
     * 查找在线用户，返回分页
     * @param onlineUserSearchParameter 在线用户查询条件
     * @return List<IportalUserWithLoginInfo> 在线用户(有登录信息)分页
     */
    Page<IportalUserWithLoginInfo> selectOnlineUsersWithLoginInfoInPage(OnlineUserSearchParameter onlineUserSearchParameter);

    /**
     * 升级用户添加时间
     */
    void upgradeUserJoinTime();

    /**
     * 查找用户分布情况列表,该页面无分页(无筛选+有筛选)
     * @param userDistributionSearchParameter 条件参数
     * @return 用户列表
     */
    List<IportalUserWithLoginInfo> selectUsersWithLoginInfoByDistribution(UserDistributionSearchParameter userDistributionSearchParameter);

    /**
     * 查找用户分布情况列表,该页面有分页(无筛选+有筛选)
     * @param userDistributionSearchParameter 条件参数
     * @return Page<IportalUserWithLoginInfo> 分页用户(无筛选,有登录信息)
     */
    Page<IportalUserWithLoginInfo> selectUsersWithLoginInfo(UserDistributionSearchParameter userDistributionSearchParameter);

    /**
     * 查找第一个注册用户注册时间
     * @return 第一个注册用户的join_time
     */
    Long selectFirstJoinTime();

    /**
     * 按时间区间统计用户数量
     */
    List<AccumulatedCountInfo> selectUserCountPerInterval(Map<String, Object> paramMap);

    /**
     * 更新用户扩展属性
     * @param username 用户名
     * @param extendAttrs 扩展参数
     * @return 是否修改成功
     */
    boolean updateExtendAttrs(String username, String extendAttrs);

    /**
     * 更新用户类型
     * @param name 用户名
     * @return 是否修改成功
     */
    boolean updateUserType(String name, IportalUser.UserType type);

    /**
     * 更新用户缩略图路径
     * @param name 用户名
     * @return 是否修改成功
     */
    boolean updateThumbnail(String name, String thumbnail);

    /**
     * Takes no filter, unlike the other count queries in this interface.
     */
    Integer selectCreatorsCount();
    /**
     * 更新用户信息，和updateUserInfo的区别是，如果某个字段为null，不会执行这个字段的更新
     * @return 是否更新成功
     */
    boolean updateUserBasicInfo(UserBasicInfo userBasicInfo);
}
