/*
 * Declares user-account operations over IportalUser and its extension type: add, lookups by user
 * name, field-by-field updates (email, nickname, password question, extended attributes,
 * thumbnail, theme, basic info), and registration checks for user names and nicknames. It also
 * declares paged and counted user queries. For the same PortalUserSearchParameter, some methods
 * return one page of results and a matching method returns the total count.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.IportalUserSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalUserWithExtension;
import com.torrerio.iportal.web.commontypes.NickNameBean;
import com.torrerio.iportal.web.commontypes.PortalUserSearchParameter;
import com.torrerio.iportal.web.commontypes.UserBasicInfo;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface IportalSecurityComponent {

    boolean addUserInfo(IportalUser newIportalUser);

    IportalUser getUserInfo(String username);

    /**
     * Returns the id as a String.
     */
    String getUserIdByName(String userName);

    IportalUserWithExtension getUserInfoWithExtension(String username);

    /**
     * Pairs with getUserCountByPage, which takes the same parameter type and returns the count as
     * an Integer.
     */
    List<String> getUserNamesByPage(PortalUserSearchParameter parameter);

    Integer getUserCountByPage(PortalUserSearchParameter parameter);

    boolean updateUserInfo(IportalUser iportalUser);

    boolean isNicknameRegistered(String nickname);

    List<NickNameBean> getNickNames(UserSearchParameter userSearchParameter);

    /**
     * Overload of getNickNames. It takes a different parameter type plus a determineRole flag and
     * returns a Page, where the form above returns a List.
     */
    Page<NickNameBean> getNickNames(IportalUserSearchParameter parameter, boolean determineRole);

    boolean isUsernameRegistered(String userName);

    boolean updateEmail(String username, String email);

    boolean updateNickname(String username, String nickname);

    List<IportalUserWithExtension> getUserInfos(UserSearchParameter userSearchParameter);

    Page<IportalUserWithExtension> getCanManagedUsers(PortalUserSearchParameter intactSearchParameter);

    /**
     * Count companion to getCanManagedUsers, with the same parameter type. It returns a primitive
     * int, so the result cannot be null.
     */
    int getCanManagedUsersCount(PortalUserSearchParameter intactSearchParameter);

    boolean updatePasswordQuestion(String username, String passwordQuestion);

    List<String> getUserNames(UserSearchParameter searchParameter);

    boolean updateExtendAttrs(String username, String extendAttrs);

    boolean updateThumbnail(String username, String thumbnail);

    boolean updateUserBasicInfo(UserBasicInfo userBasicInfo);

    boolean updateUserExtensionTheme(String username, String extensionTheme);
}
