/*
 * Static helpers for portal user management. They check that user names exist and list the users
 * and department ids a user may manage or read. Others fill user lists with roles, departments and
 * data capacity from the security Manager and the components passed in, expand directory ids to
 * their subdirectories, and probe a cloud-native manager account. Apart from the logger the class
 * holds no state, so the helpers can be called in any order.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.IportalUserWithExtension;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.datapublishment.CloudUrlManager;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class IportalManagerUtil {

	private IportalManagerUtil(){}
	private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(IportalManagerUtil.class, resourceManager);

	/**
	 * A null or empty list passes. Otherwise the loop stops at the first name without user info
	 * and a 400 Bad Request is thrown.
	 */
	public static void checkUserNotExist(IportalSecurityComponent securitycomponent, List<String> userNames){
		if(CollectionUtils.isEmpty(userNames)){
			return;
		}
		boolean userExist = true;
		for(String userName : userNames){
			IportalUser user =  securitycomponent.getUserInfo(userName);
			if(user == null){
				userExist = false;
				break;
			}
		}
		if(!userExist){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,"user is not exist.");
		}
	}

	/**
	 * Keeps the first occurrence of each item in the original order, e.g. [a,b,a,c] becomes
	 * [a,b,c]; null input returns null.
	 */
	public static List<String> removeDuplicate(List<String> list){
		if(list == null){
			return null;
		}
		List<String> tempList = new ArrayList<>();
		for(String item : list){
			if(!tempList.contains(item)){
				tempList.add(item);
			}
		}
		return tempList;
	}

	/**
	 * A department admin gets the users they manage plus themselves; anyone else gets only
	 * themselves, appended last unless already listed.
	 */
	public static List<String> getCanManagedUserNames(DepartmentComponent departmentComponent, String userName) {
		List<String> userNames = new ArrayList<>();
		if (departmentComponent.isDepartmentAdmin(userName)) {
			userNames.addAll(departmentComponent.getCanManagedUserNames(userName));
		}
		if (!userNames.contains(userName)) {
			userNames.add(userName);
		}
		return userNames;
	}

	public static List<Integer> getCanReadDepartmentIds(DepartmentDao departmentDao, String userName) {
		Integer departmentId = departmentDao.selectDepartmentIdOfMember(userName);
		List<Integer> managedDepartmentIds = departmentDao.selectManagedDepartmentIds(userName);
		return mergeDepartmentIds(departmentId, managedDepartmentIds);
	}

	/**
	 * Adds the member department after the managed ones unless it is null or already present.
	 * Managed [3,5] with member 7 gives [3,5,7]; with member 5 or null it gives [3,5]. The managed
	 * list must not be null.
	 */
	private static List<Integer> mergeDepartmentIds(Integer departmentId, List<Integer> managedDepartmentIds) {
		List<Integer> mergedIds = new ArrayList<>();
		if (departmentId != null && !managedDepartmentIds.contains(departmentId)) {
			mergedIds.addAll(managedDepartmentIds);
			mergedIds.add(departmentId);
		} else {
			mergedIds.addAll(managedDepartmentIds);
		}
		return mergedIds;
	}

	public static List<Integer> getCanReadDepartmentIds(DepartmentComponent departmentComponent, String userName) {
		Integer departmentId = departmentComponent.getDepartmentIdOfMember(userName);
		List<Integer> ids = departmentComponent.getManagedDepartmentIds(userName);
		return mergeDepartmentIds(departmentId, ids);
	}

	/**
	 * Produces the same list as getCanReadDepartmentIds with a DepartmentComponent, using the same
	 * merge rule.
	 */
	public static List<Integer> getInAndManagedDepartIds(DepartmentComponent departmentComponent, String userName){
		Integer departmentId = departmentComponent.getDepartmentIdOfMember(userName);
		List<Integer> ids = departmentComponent.getManagedDepartmentIds(userName);
		List<Integer>  idList = new ArrayList<>();
		if(departmentId != null && !ids.contains(departmentId)){
			idList.addAll(ids);
			idList.add(departmentId);
		}else {
			idList.addAll(ids);
		}
		return idList;
	}

	/**
	 * Every user is wrapped and added. The extension fields, lock state, expiry, departments and
	 * capacity are filled only when the security component returns extension info for the name.
	 */
	public static List<IportalUserWithExtension> wrapUsers(List<User> user, IportalSecurityComponent iportalSecurityComponent, DepartmentComponent departmentComponent, boolean isDeparComponentEnable){
		List<IportalUserWithExtension> result = new ArrayList<>();
		if(CollectionUtils.isEmpty(user)){
			return result;
		}
		for(User item : user){
			IportalUserWithExtension temp = new IportalUserWithExtension(item);
			IportalUserWithExtension userWithDescription = iportalSecurityComponent.getUserInfoWithExtension(item.name);
			if(userWithDescription != null){
				temp.nickname = userWithDescription.nickname;
				temp.email = userWithDescription.email;
				temp.isLocked = item.isLocked;
				temp.expirationTime = item.expirationTime;
				if(isDeparComponentEnable) {
					Integer deparId = departmentComponent.getDepartmentIdOfMember(item.name);
					List<String> names = departmentComponent.getDepartmentParents(deparId);
					temp.departmentNames = names;
				}
				temp.maxDataCapacity = userWithDescription.maxDataCapacity;
				temp.type = userWithDescription.type;
				// For viewers the three default roles are removed from both role arrays. Going
				// through a HashSet also drops duplicates and loses the original order.
				if(IportalUser.UserType.VIEWER.equals(userWithDescription.type)) {
					//去掉默认的角色
					Set<String> rolesSet = Sets.newHashSet(item.roles);
					Set<String> ownRolesSet = Sets.newHashSet(item.ownRoles);
					String[] removeRoles = {"ADMIN","PORTAL_USER","DATA_CENTER"};
					rolesSet.removeAll(Arrays.asList(removeRoles));
					ownRolesSet.removeAll(Arrays.asList(removeRoles));
					temp.roles = rolesSet.toArray(new String[0]);
					temp.ownRoles = ownRolesSet.toArray(new String[0]);
				}
			}
			result.add(temp);
		}
		return result;
	}

	/**
	 * Users unknown to the Manager are skipped and left unchanged. For the others, the role and
	 * group arrays are assigned directly from the Manager's User, not copied element by element.
	 */
	public static void setDepartmentAndRoleNames(List<? extends IportalUser> iportalUsers, DepartmentComponent departmentComponent, boolean isDeparComponentEnable) {
		if(CollectionUtils.isEmpty(iportalUsers)){
			return;
		}
		Manager manager = Manager.getInstance();
		for(IportalUser item : iportalUsers){
			User user = manager.getUser(item.name);
			if(user == null){
				continue;
			}
			item.roles = user.roles;
			item.isLocked=user.isLocked;
			item.expirationTime = user.expirationTime;
			item.description=user.description;
			item.passwordLastModified=user.passwordLastModified;
			item.ownRoles=user.ownRoles;
			item.userGroups=user.userGroups;

			if(isDeparComponentEnable) {
				Integer deparId = departmentComponent.getDepartmentIdOfMember(item.name);
				List<String> names = departmentComponent.getDepartmentParents(deparId);
				item.departmentNames = names;
			}
		}
	}

	/**
	 * The default is 500L << 20 = 524,288,000 bytes. A configured userMaxCapacity is read as
	 * megabytes, e.g. "1024" gives 1,073,741,824; a non-numeric value throws
	 * NumberFormatException.
	 */
	public static void setDefaultMaxDataCapacity(List<IportalUserWithExtension> iportalUserWithExtensions){
		if(CollectionUtils.isEmpty(iportalUserWithExtensions)){
			return;
		}
		// 默认500MB
		long maxPublishCapacity = 500L << 20;
		IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
		if(iportalSetting != null && iportalSetting.uploadSetting != null && StringUtils.isNotBlank(iportalSetting.uploadSetting.userMaxCapacity)){
			maxPublishCapacity = Long.parseLong(iportalSetting.uploadSetting.userMaxCapacity) << 20;
		}
		for(IportalUserWithExtension item : iportalUserWithExtensions){
			// Users without ADMIN, PORTAL_USER or DATA_CENTER get 0. The others keep their own
			// capacity, or get the default when it is null.
			if(!item.isRole("ADMIN") && !item.isRole("PORTAL_USER") && !item.isRole("DATA_CENTER")){
				item.maxDataCapacity = 0L;
			}else{
				item.maxDataCapacity = Optional.ofNullable(item.maxDataCapacity).orElse(maxPublishCapacity);
			}
		}
	}

	/**
	 * A null includeSubDir counts as false, and then the input array is returned as is.
	 */
	public static Integer[] getDirIdsWithSubDirIdsOrNot(DirectoryInfoDao directoryComponent, Boolean includeSubDir, Integer[] dirIds){
		if(includeSubDir != null && includeSubDir){
			List<Integer> includeSubDirIds = directoryComponent.getDirAndSubDirIds(Arrays.asList(dirIds));
			dirIds = includeSubDirIds.toArray(new Integer[includeSubDirIds.size()]);
		}
		return dirIds;
	}

	/**
	 * Only USER entities are updated, and only when the Manager knows the name; other entities
	 * keep their roles.
	 */
	public static void setAuthorizeEntityRoles(List<? extends IportalAuthorizeEntityBase> iportalAuthorizeEntities){
		if(CollectionUtils.isNotEmpty(iportalAuthorizeEntities)){
			Manager manager = Manager.getInstance();
			for(IportalAuthorizeEntityBase item : iportalAuthorizeEntities){
				if(IportalAuthorizeEntityBase.EntityType.USER.equals(item.entityType)){
					User user = manager.getUser(item.entityName);
					if(user != null){
						item.entityRoles = user.roles;
					}
				}
			}
		}
	}

	/**
	 * Sends a GET with no body to the node list URL. The result is true only for an OK status
	 * whose body starts with "{" and parses to an object with a "list" key; the prefix check keeps
	 * other bodies from being parsed. Every false result logs the message.
	 */
	public static boolean checkCloudNativeManagerAccountRight(MonitorNodeInfo monitorNodeInfo) {
		boolean result = false;
		String url = new CloudUrlManager(monitorNodeInfo).getNodeListUrl();
		RemoteIserverResponseInfo info = new RemoteIserverMessenger().execute(url, null, "GET");
		String message = info.getResponseEntity();
		if (info.isStatusOK() && StringUtils.isNotBlank(message) && message.startsWith("{")) {
			JSONObject object = JSONObject.parseObject(message);
			result = object.containsKey("list");
		}
		if(!result) {
			logger.warn("Check cloud native manager account failed. Failed message is {}", message);
		}
		return result;
	}
}
