/*
 * Keeps portal user profiles in IportalUserDao, with pending-audit checks in CheckInfoDao and
 * per-user themes in UserExtensionDao. getUserInfo goes through a swappable UserInfoLoader. At
 * first it reads only the portal table. Once setSecurityInfoDAO has run, it merges the security
 * store's User with the portal profile fields. A successful addUserInfo also records a user-count
 * snapshot. The username and nickname checks also look at audit records, but only when the portal
 * setting enables user audit.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.IportalUserSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalUserWithExtension;
import com.torrerio.iportal.web.commontypes.NickNameBean;
import com.torrerio.iportal.web.commontypes.PortalUserSearchParameter;
import com.torrerio.iportal.web.commontypes.UserBasicInfo;
import com.torrerio.iportal.web.commontypes.UserCountSnapShot;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.components.UserCountSnapShotComponent;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.UserExtensionDao;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SecurityInfoDAO;
import com.torrerio.services.security.SecurityInfoDAOAware;
import com.torrerio.services.security.User;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("iportalSecurityComponent")
public class IportalSecurityComponentImpl implements IportalSecurityComponent,SecurityInfoDAOAware{
	@Autowired
	IportalUserDao iportalUserDao;
	@Autowired
	CheckInfoDao checkInfoDao;
	@Autowired
	UserExtensionDao userExtensionDao;
	@Autowired
    UserCountSnapShotComponent userCountSnapShotComponent;
	
	private SecurityInfoDAO securityInfoDao;
	
	/**
	 * Default lookup used until setSecurityInfoDAO replaces it; it returns only what the portal
	 * table holds, or null.
	 */
	private UserInfoLoader userInfoLoader = new UserInfoLoader() {
		
		@Override
		IportalUser loadUserInfo(String userName) {
			return iportalUserDao.selectUserInfo(userName);
		}
	};

	@Override
	@Transactional
	public boolean addUserInfo(IportalUser iportalUser) {
		boolean result = false;
		// If the name already exists, nothing is inserted and the method returns false, so no
		// snapshot is written for a duplicate.
		IportalUser user = iportalUserDao.selectUserInfo(iportalUser.name);

		if (user == null) {
			result = iportalUserDao.insertUser(iportalUser);
		}
		
		// The snapshot is taken only after a successful insert, inside the same transaction.
		if(result){
			addUserCountSnapShot(1);
		}

		return result;
	}
 
	private void addUserCountSnapShot(int userCount) {
        // The snapshot count is Manager's current user count plus the given delta; with 10 users
        // and a delta of 1 it stores 11, stamped with the current time.
        UserCountSnapShot userCountSnapShot = new UserCountSnapShot(System.currentTimeMillis(), Manager.getInstance().getUsersCount()+userCount);
        userCountSnapShotComponent.addSnapShot(userCountSnapShot);
    }
    
	@Override
	public IportalUser getUserInfo(String username) {

		return userInfoLoader.loadUserInfo(username);
	}
	
	@Override
	public String getUserIdByName(String name){
		 return iportalUserDao.getUserIdByName(name);
	}

	@Override
	public IportalUserWithExtension getUserInfoWithExtension(String username) {
		return iportalUserDao.selectUserInfoWithExtension(username);
	}
	
	@Override
	public List<String> getUserNamesByPage(PortalUserSearchParameter sp){
		return iportalUserDao.selectUserNamesByPage(sp);
	}
	
	@Override
	public Integer getUserCountByPage(PortalUserSearchParameter sp){
		return iportalUserDao.selectUserCountByPage(sp);
	}

	@Override
	public boolean updateUserInfo(IportalUser iportalUser) {
		if(iportalUserDao.updateUserInfo(iportalUser)){
			// The password question is serialized to JSON and written only after the main update
			// succeeds; its own result does not affect the returned true.
			iportalUserDao.updatePasswordQuestion(iportalUser.name, JsonConverter.toJson(iportalUser.passwordQuestion));
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void setSecurityInfoDAO(SecurityInfoDAO securityInfoDao) {
		this.securityInfoDao = securityInfoDao;
		// From now on every getUserInfo call reads the security store first, so this setter
		// decides which lookup path is active.
		userInfoLoader = new UserInfoLoader() {
			@Override
			IportalUser loadUserInfo(String username) {
				User user = IportalSecurityComponentImpl.this.securityInfoDao.getUser(username);
				IportalUser basicUser = iportalUserDao.selectUserInfo(username);
				// A user unknown to the security store falls back to the portal record alone,
				// which may itself be null.
				if(user == null){
					return basicUser;
				}
				IportalUser iportalUser = new IportalUser(user);
				// Profile fields are copied only when a portal row exists; otherwise the result
				// carries just what the security User provides.
				if(basicUser != null){
					iportalUser.email = basicUser.email;
					iportalUser.nickname = basicUser.nickname;
					// The password question is read with its own DAO query rather than taken from
					// basicUser.
					iportalUser.passwordQuestion = iportalUserDao.selectPwdQuestion(username);
					iportalUser.extendAttrs = basicUser.extendAttrs;
					iportalUser.type = basicUser.type;
					iportalUser.thumbnail = basicUser.thumbnail;
				}
				return iportalUser;
			}
		};
		
	}
	
	/**
	 * Strategy holder that lets setSecurityInfoDAO switch how getUserInfo builds its result
	 * without changing callers.
	 */
	abstract static class UserInfoLoader {
		abstract IportalUser loadUserInfo(String userName);
	}

	@Override
	@Transactional
	public boolean isNicknameRegistered(String nickname) {
		boolean isExist =iportalUserDao.isNicknameRegistered(nickname);
		// When audit is enabled, a nickname waiting in the audit records also counts as taken,
		// even though it is not yet in the user table.
		if(!isExist && isUserAuditEnabled()){
			isExist = checkInfoDao.isNicknameRegistered(nickname);
		}
		return isExist;
	}
	
	@Override
	public List<NickNameBean> getNickNames(UserSearchParameter param) {
		return iportalUserDao.selectNickNames(param);
	}
	
	@Override
	public Page<NickNameBean> getNickNames(IportalUserSearchParameter param, boolean isQueryOtherGroupNickNames) {
		return iportalUserDao.getNickNames(param, isQueryOtherGroupNickNames);
	}

	@Override
	@Transactional
	public boolean isUsernameRegistered(String username) {
		boolean isExist = iportalUserDao.isUsernameRegistered(username);
		// Same rule as nicknames: when audit is enabled, names still pending audit are reported as
		// registered.
		if(!isExist && isUserAuditEnabled()){
			isExist = checkInfoDao.isUsernameRegistered(username);
		}
		return isExist;
	}
	
	/**
	 * Returns false when the portal setting or its registerSetting is missing, so audit records
	 * are then ignored.
	 */
	private boolean isUserAuditEnabled(){
		boolean result = false;
		IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
		if(iportalSetting != null && iportalSetting.registerSetting != null){
			if(iportalSetting.registerSetting.allowUserAudit){
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean updateEmail(String name, String mailAddress) {
		// A blank name returns false without touching the DAO.
		if(StringUtils.isBlank(name)){
			return false;
		}
		return iportalUserDao.updateEmail(name, mailAddress);
	}
	
	@Override
	public boolean updateNickname(String name, String nickname) {
		if (StringUtils.isBlank(name)) {
			return false;
		}
		return iportalUserDao.updateNickname(name, nickname);
	}

	@Override
	public List<IportalUserWithExtension> getUserInfos(UserSearchParameter userSearchParameter) {
		return iportalUserDao.selectUserInfos(userSearchParameter);
	}

	@Override
	public boolean updatePasswordQuestion(String name, String jsonQuestion) {
		// Both the name and the JSON question must be non-blank; otherwise false is returned and
		// nothing is written.
		if(StringUtils.isBlank(name) || StringUtils.isBlank(jsonQuestion)){
			return false;
		}
		return iportalUserDao.updatePasswordQuestion(name, jsonQuestion);
	}

	@Override
	public List<String> getUserNames(UserSearchParameter userSearchParameter) {
		return iportalUserDao.selectUserNames(userSearchParameter);
	}

	@Override
	public Page<IportalUserWithExtension> getCanManagedUsers(PortalUserSearchParameter sp){
		return iportalUserDao.selectCanManagedUsers(sp);
	}
	
	@Override
	public int getCanManagedUsersCount(PortalUserSearchParameter sp) {
		return iportalUserDao.selectCanManagedUsersCount(sp);
	}

	@Override
	public boolean updateExtendAttrs(String name, String extendAttrs) {
		if(StringUtils.isBlank(name)){
			return false;
		}
		return iportalUserDao.updateExtendAttrs(name, extendAttrs);
	}

	@Override
	public boolean updateThumbnail(String name, String thumbnail) {
		return iportalUserDao.updateThumbnail(name, thumbnail);
	}

	@Override
	public boolean updateUserBasicInfo(UserBasicInfo userInfo) {
		return iportalUserDao.updateUserBasicInfo(userInfo);
	}

	@Override
	public boolean updateUserExtensionTheme(String name, String theme) {
		// Delegates to the extension DAO, which updates or inserts the theme row for this name.
		return userExtensionDao.updateOrInsertTheme(name, theme);
	}
}
