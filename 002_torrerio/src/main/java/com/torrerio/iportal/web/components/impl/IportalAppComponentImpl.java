/*
 * Manages registered apps: listing and searching them with tags, favorite counts and share
 * settings; creating, updating, reviewing and deleting them; and counting them per directory.
 * Write paths first change the app rows through the DAOs, and only when that succeeds do they
 * update tags, permissions, a count snapshot and the ResourceESMessenger singleton. This keeps the
 * search index in step with the database. Deletion reads builder ids from app addresses before the
 * rows are removed, then clears tags, permissions, builders and favorites. Search and count
 * methods fill the caller's AppSearchParameter in place with group, department and resource id
 * filters before the DAO query runs.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.BasicDirInfo.DirectoryResourceType;
import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckInfoContent;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalApp.AppType;
import com.torrerio.iportal.web.commontypes.IportalAppAttributes;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.dao.BuilderPermissionDao;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.CommonDao;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.dao.IportalBuilderDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.ManagerPermissionDao;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("iportalAppComponent")
public class IportalAppComponentImpl implements IportalAppComponent {
    /**
     * Static, so the resource manager and localized logger are shared by all instances; the logger
     * is used only for warnings about image folder and file IO failures.
     */
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(IportalAppComponentImpl.class);
    
    
    @Autowired
    private IportalAppDao iportalAppDao;
    
    @Autowired
    private IportalPermissionDao iportalPermissionDao;
    @Autowired
    private TagDao tagDao;
    @Autowired
    private DirectoryInfoDao directoryInfoDao;
    
    @Autowired
    private DepartmentDao departmentDao;
    @Autowired
	private IportalBuilderDao iportalBuilderDao;
    @Autowired
    private BuilderPermissionDao builderPermissionDao;
    @Autowired
    private ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;
    
    
    @Autowired
    private ManagerPermissionDao managerPermissionDao;
    @Autowired
    private DepartmentComponent departmentComponent;
    
    @Autowired
	private MessageDao messageDao;
	@Autowired
	private CheckInfoDao checkInfoDao;
    @Autowired
    private CommonDao commonDao;
    @Autowired
    private UserFavoriteResourceDao userFavoriteResourceDao;
    /**
     * When a current user is set, param is changed in place to hold that user's group ids and
     * readable department ids, so the DAO can filter by visibility. Without a user the query runs
     * with whatever filters param already holds. Each returned app then costs two more queries,
     * one for tags and one for its favorite count.
     */
    @Override
    @Transactional
    public Page<IportalApp> getApps(AppSearchParameter param) {
        if (param.currentUser != null) {
            //获取用户所在的组和可读取的部门
            param.groupIds = ListTool.toArray(directoryInfoDao.getGroupIdsByCurrentUser(param.currentUser.name));
            
            List<Integer> departmentIds = IportalManagerUtil.getCanReadDepartmentIds(departmentDao, param.currentUser.name);
            param.departmentIds = ListTool.toArray(departmentIds);
        }
        Page<IportalApp> appsPage = iportalAppDao.selectApps(param);
        // A null or empty page content skips the per-app lookups and the page is returned as the
        // DAO built it.
        if (CollectionUtils.isNotEmpty(appsPage.content)) {
            for (IportalApp app : appsPage.content) {
                //获取应用标签
                app.tags = tagDao.selectAppTagsById(app.id);
                //获取收藏数量
                app.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceType.APP, app.id);
            }
        }
        return appsPage;
    }
    
    @Override
    @Transactional
    public boolean addApp(IportalApp iportalApp) {
    	// The initial review status is set before the insert, so the stored row carries it from
    	// the start.
    	iportalApp.checkStatus = IportalResourceCheckUtil.initResourceCheckStatus(ResourceType.APP);
    	boolean result = iportalAppDao.insertApp(iportalApp);
        // Tags, permissions, the count snapshot and the index entry are written only when the
        // insert reports success. On false nothing else is written and false is returned. These
        // steps read iportalApp.id after the insert.
        if (result) {
            tagDao.insertAppTags(iportalApp.id, iportalApp.userName, iportalApp.tags);
            iportalPermissionDao.insertAppPermissions(iportalApp.id, iportalApp.authorizeSetting);
            // The snapshot is taken after the insert, so its count includes the new app.
            saveResourceCountSnapShot();
            ResourceESMessenger.getInstance().createIportalApp(iportalApp);
        }
        return result;
    }
    
    /**
     * All-or-nothing check: if the user lacks DELETE on any one id, no app is deleted and an
     * HttpException with an unauthorized status is thrown instead of returning false.
     */
    @Override
    @Transactional
    public boolean deleteApps(List<Integer> appId, User user) {
        if(checkDeletePermissions(appId, user)) {
            return deleteApps(appId);
        } else {
        	throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "has no permission to delete these apps.");
        }
    }
    
    /**
     * Stops at the first id without DELETE permission. An empty list passes, because the loop
     * never runs.
     */
    private boolean checkDeletePermissions(List<Integer> appIds, User user) {
    	for (Integer id : appIds) {
    		if (!iportalPermissionDao.hasAppPermission(id, user, PermissionType.DELETE)) {
    			return false;
    		}
    	}
    	return true;
    }
    /**
     * Builder permissions are deleted before the builders they refer to. A null or empty id list
     * does nothing.
     */
    private void deleteBuildersAndPermissions(List<Integer> ids){
        if(CollectionUtils.isNotEmpty(ids)){
            builderPermissionDao.deleteBuilderPermissions(ids);
            iportalBuilderDao.deleteBuilders(ids);
        }
    }
    
    /**
     * 获取用来构造管理模板应用的代表信息builderId, 在删除app的时候可以当做参数删除对应的构造应用，并删除对应的权限。
     */
    private List<Integer> getBuilderAppIds(List<Integer> ids){
        // Apps that are not found, or that have a null type or address, are skipped. Only
        // BUILDERAPP addresses containing the placeholder token yield an id.
        List<Integer> result = new ArrayList<>();
        for(Integer id : ids){
            IportalApp app = iportalAppDao.selectAppById(id);
            if(app ==null){
                continue;
            }
            if(app.type ==null || app.address== null){
                continue;
            }
            
            if(app.address.contains("${iportalDirectoryServicesRootUrl}")){
            	Integer builderId = null;
            	String urlSuffix = null;
            	String address = app.address;
                if(app.type.equals(AppType.BUILDERAPP)&&app.address.contains("${iportalDirectoryServicesRootUrl}")){
                	// Takes the text after the last '/', for example ".../builder/12" gives "12"
                	// and builder id 12. If there is no '/', lastIndexOf returns -1 and the whole
                	// address is used. A non-numeric suffix such as "abc" is skipped.
                	urlSuffix = address.substring(address.lastIndexOf('/')+1, address.length());
                }
                if(urlSuffix!= null && NumberUtils.isParsable(urlSuffix)){
                	builderId = Integer.valueOf(urlSuffix);
                    result.add(builderId);
                }
                
                
            }
        }
        return result;
    }
    
    /**
     * Returns null for an unknown id without further queries. Otherwise it fills tags, share
     * settings (via a one-element list) and the favorite count.
     */
    @Override
    @Transactional
    public IportalApp getAppById(Integer id) {
        IportalApp app = iportalAppDao.selectAppById(id);
        if (app != null) {
            app.tags = tagDao.selectAppTagsById(id);
            loadAuthorizeSettings(Arrays.asList(app));
            app.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceType.APP, app.id);
        }
        return app;
    }
    
    @Override
    public String getUsernameById(Integer id) {
        return iportalAppDao.selectUsernameById(id);
    }
    
    
    /**
     * Wraps the single id in a list so the same all-or-nothing DELETE permission check applies.
     */
    @Override
    @Transactional
    public boolean deleteAppById(Integer id, User user) {
        return deleteApps(Arrays.asList(id),user);
    }
    
    @Override
    public boolean isRegistered(String address, String username) {
        return iportalAppDao.isRegistered(address, username);
    }
    
    /**
     * Carries no permission check of its own; callers that need one go through deleteApps(List,
     * User).
     */
    @Override
    @Transactional
    public boolean deleteApps(List<Integer> appIds) {
        //删除集合前找到关联的 builderId，也就是管理应用id
        List<Integer> builderAppIds = getBuilderAppIds(appIds);
        
        // Builder ids must already be collected at this point, because getBuilderAppIds reads the
        // app rows that this call removes. Cleanup runs only when the DAO reports success.
        boolean isDeleteSucceed = iportalAppDao.deleteApps(appIds);
        if (isDeleteSucceed) {
            cleanupDeletedApps(appIds, builderAppIds);
        }
        return isDeleteSucceed;
    }
    /**
     * Tags and permissions go first, then builders, then a fresh count snapshot, the index
     * removal, and the favorite records, which are deleted one app id at a time.
     */
    private void cleanupDeletedApps(List<Integer> appIds, List<Integer> builderAppIds) {
        tagDao.deleteAppTags(appIds);
        iportalPermissionDao.deleteAppPermission(appIds);
        deleteBuildersAndPermissions(builderAppIds);
        saveResourceCountSnapShot();
        ResourceESMessenger.getInstance().deleteResources(ResourceType.APP, appIds);
        appIds.forEach(id ->
            userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceType.APP, id)
        );
    }
    @Override
    public boolean areAppsCreatedByThoseUsers(List<Integer> appIds, List<String> userNames) {
        return iportalAppDao.areAppsCreatedByThoseUsers(appIds, userNames);
    }
    
    /**
     * Unlike getApps, q is passed to the DAO unchanged (no group or department enrichment). Tags
     * are loaded through selectTags with TagType.APP, and share settings are loaded as well.
     */
    @Override
    public Page<IportalApp> getCanManagedApps(AppSearchParameter q) {
        Page<IportalApp> appPage = iportalAppDao.selectCanManagedApps(q);
        loadAuthorizeSettings(appPage.content);
        loadTags(appPage.content);
        return appPage;
    }
    
    
    /**
     * For each app, builds one list in a fixed order: user grants, then group grants, then
     * department grants. The user grants come back as IportalAuthorizeEntityBase and are cast to
     * IportalAuthorizeEntity. Roles are set on the list only after it is assigned to the app. A
     * null or empty list does nothing.
     */
    private void loadAuthorizeSettings(List<IportalApp> appList) {
        if (CollectionUtils.isNotEmpty(appList)) {
            for (IportalApp app : appList) {
                List<IportalAuthorizeEntity> authorizeSettings = new ArrayList<IportalAuthorizeEntity>();
                List<IportalAuthorizeEntityBase> userAutoriSettings = iportalPermissionDao.selectPermissionsToUser(ResourceType.APP, app.id);
                authorizeSettings.addAll(userAutoriSettings.stream().map(r -> (IportalAuthorizeEntity) r).collect(Collectors.toList()));
                authorizeSettings.addAll(iportalPermissionDao.selectPermissionsToGroup(ResourceType.APP, app.id));
                authorizeSettings.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceType.APP, app.id));
                app.authorizeSetting = authorizeSettings;
                IportalManagerUtil.setAuthorizeEntityRoles(app.authorizeSetting);
            }
        }
    }
    
    /**
     * One tag query per app; a null or empty list does nothing.
     */
    private void loadTags(List<IportalApp> appList) {
        if (CollectionUtils.isNotEmpty(appList)) {
            for (IportalApp app : appList) {
                app.tags = tagDao.selectTags(TagType.APP, app.id);
            }
        }
    }
    
    /**
     * Stored tags are replaced only when a non-empty tag list is supplied. A null or empty list
     * leaves the existing tags in place.
     */
    @Override
    public boolean updateApp(IportalApp app, User currentUser) {
        iportalAppDao.updateApp(app);
        if (!CollectionUtils.isEmpty(app.tags)) {
            List<Integer> appIds = new ArrayList<>();
            appIds.add(app.id);
            tagDao.deleteAppTags(appIds);
            tagDao.insertAppTags(app.id, app.userName, app.tags);
        }
        // clear the users permission cache.
        iportalPermissionDao.clearUserPermissionCache(Collections.singletonList(null));
        // The index is updated after the database row and the tags, so it reflects the new values.
        ResourceESMessenger.getInstance().updateResourceItem(app, false);
        return true;
    }
    
    /**
     * Share settings are loaded one app at a time.
     */
    @Override
    public Page<IportalApp> getAppsByUser(AppSearchParameter q) {
        Page<IportalApp> appsPage = iportalAppDao.selectApps(q);
        if (CollectionUtils.isNotEmpty(appsPage.content)) {
            for (IportalApp app : appsPage.content) {
                loadAuthorizeSettings(Arrays.asList(app));
            }
        }
        // currentUser is cleared on q before q is attached to the page, so the returned search
        // parameter does not carry the user object. The caller's q is changed in place.
        q.currentUser = null;
        appsPage.setSearchParameter(q);
        return appsPage;
    }
    
    
    @Override
    public boolean hasAppPermission(Integer appId, User user, PermissionType permissionType) {
        return iportalPermissionDao.hasAppPermission(appId, user, permissionType);
    }
    
    
    @Override
    public boolean updateAppAttribute(IportalAppAttributes appAttributes, String userName) {
        // On success the tags are always deleted and reinserted from appAttributes.tags. Unlike
        // updateApp, an empty tag list does not skip the replacement.
        boolean result = iportalAppDao.updateAppAttribute(appAttributes);
        if (result) {
            // update tags
            List<Integer> appIds = new ArrayList<Integer>();
            appIds.add(appAttributes.id);
            tagDao.deleteAppTags(appIds);
            tagDao.insertAppTags(appAttributes.id, userName, appAttributes.tags);
            ResourceESMessenger.getInstance().updateIportalApp(appAttributes);
        }
        return result;
    }
    
    @Override
    public List<IportalAuthorizeEntity> getSharesetting(Integer resourceId) {
        // A null resourceId yields an empty list. Otherwise user, group and department grants are
        // appended in that order. Roles are not set here, unlike loadAuthorizeSettings.
        List<IportalAuthorizeEntity> result = new ArrayList<IportalAuthorizeEntity>();
        if (resourceId != null) {
            result.addAll(iportalPermissionDao.selectAppPermission(resourceId));
            result.addAll(iportalPermissionDao.selectAppPermissionToGroup(resourceId));
            result.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceType.APP, resourceId));
            return result;
        }
        return result;
    }
    
    /**
     * Records the total app count (null filters) with the current time in milliseconds; called
     * after each add and each successful delete.
     */
    private void saveResourceCountSnapShot() {
        ResourceCountSnapShot snapShot = new ResourceCountSnapShot();
        snapShot.time = System.currentTimeMillis();
        snapShot.resourceType = ResourceEntity.ResourceType.APP;
        snapShot.count = iportalAppDao.selectAppsCount(null, null).intValue();
        resourcesCountSnapShotComponent.addSnapShot(snapShot);
    }
    
    @Override
    public boolean isPermitManageByUser(Integer appId, User currentUser) {
        // Checks run in order. A null user or a user with no roles gets false. ADMIN gets true. An
        // app whose owner name cannot be found gets false.
        if(currentUser == null || ArrayUtils.isEmpty(currentUser.roles)){
            return false;
        }
        // 系统管理员显示全部
        if (currentUser.isRole("ADMIN")) {
            return true;
        }
        String appUser = iportalAppDao.selectUsernameById(appId);
        if (appUser == null) {
            return false;
        }
        // Without one of the two app permissions on the current Shiro subject, the result is false
        // even for the app's owner.
        Subject subject = ThreadContext.getSubject();
        if (subject.isPermitted("portal:admin:viewApps") || subject.isPermitted("portal:admin:addUpdateDeleteApps")) {
            IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
            // 部门管理未开启情况下有用户组权限可以管理全部资源
            if (iportalSetting != null && iportalSetting.departmentSetting != null && !iportalSetting.departmentSetting.enable) {
                return true;
            }
            // 判断逻辑是  判断应用所属用户是否在我管理的用户集合中,因为涉及到子部门的权限回收，所以判断是否包含在可管理的用户集合中
            // 即使我是这个应用的创建者也不行；
            List<String> canManagedUserNames = IportalManagerUtil.getCanManagedUserNames(departmentComponent, currentUser.name);
            if(canManagedUserNames.contains(appUser)){
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean updateAppDetailImages(Integer id, String[] imagesBase64) {
        // A null or empty array clears the stored images by saving an empty array.
        if (ArrayUtils.isEmpty(imagesBase64)) {
            return iportalAppDao.updateAppDetailImages(id, new String[0]);
        }
        String[] detailImages = saveDetailImagesByBase64(imagesBase64, id, "app");
        // A write failure makes saveDetailImagesByBase64 return an empty array, so the lengths
        // differ and the DB is left unchanged. For example, 3 images with one failed write gives 0
        // ≠ 3, so false. Blank entries leave null slots but keep the length, so they still match.
        if (detailImages.length != imagesBase64.length) {
            return false;
        }
        return iportalAppDao.updateAppDetailImages(id, detailImages);
    }
    
    @Override
    public boolean updateCheckStatus(List<Integer> appIds, CheckInfo checkInfo) {
        // Null or empty ids return false without touching the DB.
        if (CollectionUtils.isEmpty(appIds)) {
            return false;
        }
		// The check time is stamped here with the current time, not taken from the caller.
		CheckInfoContent checkInfoContent = new CheckInfoContent(checkInfo);
		checkInfoContent.checkTime = System.currentTimeMillis();
        boolean result = iportalAppDao.updateCheckStatus(appIds, checkInfoContent);
        if (result){
        	// Owners are notified, one message per app, only when the new status is not UNCHECKED.
        	// The index is updated for any status once the DB update succeeds.
        	if (!CheckStatus.UNCHECKED.equals(checkInfoContent.checkStatus)) {
        		for (Integer appId : appIds) {
        			sendCheckMessage(appId);
        		}
        	}
            ResourceESMessenger.getInstance().updateResourcesCheckStatus(ResourceEntity.ResourceType.APP, appIds, checkInfo.checkStatus);
        }
        return result;
    }
    
    /**
     * Sends an unread notification to the app's owner and stores a JSON snapshot of the app as the
     * message's object info.
     */
    private void sendCheckMessage(Integer appId) {
		IportalApp app = iportalAppDao.selectAppById(appId);
		MessageInfo message = new MessageInfo(app.userName, MessageType.NOTIFICATION, MessageStatus.UNREAD,
				MessageObjectType.APPCHECK, appId);
		message.objectInfo = JsonConverter.toJson(app);
		messageDao.insertMessage(message);
    }
    
    @Override
    public Integer getAppCountBySearchParameter(AppSearchParameter searchParameter) {
        // After the filter is filled, requested directories that hold no apps short-circuit to 0
        // without a count query.
        fillResourceFilter(searchParameter);
        if (ArrayUtils.isNotEmpty(searchParameter.dirIds) && ArrayUtils.isEmpty(searchParameter.resourceIds)) {
            return 0;
        }
        return iportalAppDao.selectAppCountBySearchParameter(searchParameter);
    }
    /**
     * Returns a map from directory id to app count. Under the not-in-directory filter with no
     * dirIds, the map instead holds the single key -1.
     */
    @Override
    public Map<Integer, Integer> getAppCountMapBySearchParameter(AppSearchParameter searchParameter) {
        Map<Integer, Integer> dirIdCountMap = new HashMap<>();
        fillResourceFilter(searchParameter);
        // With no candidate resource ids, each requested dir is returned with 0 (an empty map if
        // none were requested). The exception is a pure not-in-directory query, which continues.
        // If neither dirIds nor isNotInDir is set, resourceIds keeps whatever the caller supplied.
        if (ArrayUtils.isEmpty(searchParameter.resourceIds)
                && (ArrayUtils.isNotEmpty(searchParameter.dirIds) || !Boolean.TRUE.equals(searchParameter.isNotInDir))) {
            fillMissingCounts(dirIdCountMap, searchParameter.dirIds);
            return dirIdCountMap;
        }
        List<Integer> resourceIds = iportalAppDao.selectAppIdsBySearchParameter(searchParameter);
        // not in dirs
        if (ArrayUtils.isEmpty(searchParameter.dirIds) && Boolean.TRUE.equals(searchParameter.isNotInDir)) {
            dirIdCountMap.put(-1, CollectionUtils.isNotEmpty(resourceIds) ? resourceIds.size() : 0);
            return dirIdCountMap;
        }
        if (CollectionUtils.isEmpty(resourceIds)) {
            fillMissingCounts(dirIdCountMap, searchParameter.dirIds);
            return dirIdCountMap;
        }
        // dirIds filter is not empty.
        Map<Integer, Integer> dirResourceCountMap = directoryInfoDao.selectDirResourceCount(resourceIds);
        if ((dirResourceCountMap != null) && (dirResourceCountMap.size() > 0)) {
            if (ArrayUtils.isNotEmpty(searchParameter.dirIds)) {
                Map<Integer, BasicDirInfo> dirInfoMap = directoryInfoDao.getDirInfosByIds(Arrays.asList(searchParameter.dirIds)).stream()
                        .collect(Collectors.toMap(dir -> dir.id, dir -> dir));
                for (Map.Entry<Integer, Integer> dirCountEntry : dirResourceCountMap.entrySet()) {
                    // Example: dir 5 is a child of dir 2, both requested. Dir 5 with count 3 gives
                    // {2: 3, 5: 3}, then dir 2's own count of 1 makes it {2: 4, 5: 3}. Dirs
                    // missing from dirInfoMap still receive their own count.
                    accumulateDirCount(dirInfoMap, dirCountEntry.getKey(), dirCountEntry.getValue(), dirIdCountMap);
                }
            }
        }
        fillMissingCounts(dirIdCountMap, searchParameter.dirIds);
        return dirIdCountMap;
    }
    /**
     * Recurses to the parent before adding to the current dir, so each ancestor found in
     * dirInfoMap receives the same count. Recursion stops when a dir is missing from the map or
     * has no parent.
     */
    private void accumulateDirCount(Map<Integer, BasicDirInfo> dirInfoMap, Integer dirId, Integer count,
            Map<Integer, Integer> dirCountMap) {
        BasicDirInfo dirInfo = dirInfoMap.get(dirId);
        if (dirInfo != null && dirInfo.parentDirId != null) {
            accumulateDirCount(dirInfoMap, dirInfo.parentDirId, count, dirCountMap);
        }
        if (dirCountMap.get(dirId) != null) {
            dirCountMap.put(dirId, dirCountMap.get(dirId) + count);
        } else {
            dirCountMap.put(dirId, count);
        }
    }
    /**
     * Adds 0 only for requested dirs without an entry; existing counts are left untouched. Null or
     * empty dirIds add nothing.
     */
    private void fillMissingCounts(Map<Integer, Integer> dirIdCountMap, Integer[] dirIds) {
        if (ArrayUtils.isNotEmpty(dirIds)) {
            for (Integer dirId : dirIds) {
                if (!dirIdCountMap.containsKey(dirId)) {
                    dirIdCountMap.put(dirId, 0);
                }
            }
        }
    }
    
    
    /**
     * Mutates searchParameter. If dirIds is non-empty it wins over isNotInDir and fills
     * resourceIds from those dirs. If neither is set, resourceIds is left as it was.
     */
    private void fillResourceFilter(AppSearchParameter searchParameter) {
        if (searchParameter.currentUser != null) {
            //获取用户所在的组和可读取的部门
            searchParameter.groupIds = ListTool.toArray(directoryInfoDao.getGroupIdsByCurrentUser(searchParameter.currentUser.name));
            List<Integer> departmentIds = IportalManagerUtil.getCanReadDepartmentIds(departmentDao, searchParameter.currentUser.name);
            searchParameter.departmentIds = ListTool.toArray(departmentIds);
        }
        if ((searchParameter.dirIds != null) && (searchParameter.dirIds.length > 0)) {
            List<Integer> dirIdsList = directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(searchParameter.dirIds), DirectoryResourceType.APP);
            searchParameter.resourceIds = ListTool.toArray(dirIdsList);
        } else if (searchParameter.isNotInDir != null && searchParameter.isNotInDir) {
            List<Integer> dirIdsList = directoryInfoDao.getResourceIdsByDirIds(null, DirectoryResourceType.APP);
            searchParameter.resourceIds = ListTool.toArray(dirIdsList);
        }
    }
    
    
    
    /**
     * 保存详情图片到文件夹
     */
    @Override
    public String[] saveDetailImagesByBase64(String[] imagesBase64, Integer resourceId, String resourceName) {
        String path = null;
        try {
        	// The folder is resources/detailImages/<resourceName>/<resourceId> under the
        	// application path and is created if it is missing. An IOException here is only
        	// logged, leaving path null.
        	File file = new File(Tool.getApplicationPath("resources" + File.separator + "detailImages" +File.separator+resourceName+File.separator+resourceId));
        	if (!file.exists()){
                FileUtils.forceMkdir(file);
            }
        	path = file.getCanonicalPath();
        } catch (IOException e) {
        	logger.warn(e.getMessage(), e);
        }
        String[] paths = new String[0];
        // Null or empty input returns an empty array.
        if (ArrayUtils.isNotEmpty(imagesBase64)) {
            paths = new String[imagesBase64.length];
            for (int i = 0; i < imagesBase64.length; i++) { // 保存到本地
                String imageBase64 = imagesBase64[i];
                if (StringUtils.isNotBlank(imageBase64)) {
                    // Base64.getDecoder throws IllegalArgumentException on malformed input, and
                    // nothing here catches it. Blank entries are skipped and leave a null slot at
                    // their index.
                    byte[] chunks = Base64.getDecoder().decode(imageBase64);
                    String imagePath = null;
                    try {
                        // Files are named <resourceName><resourceId>_<index>.png. For example,
                        // resourceName "app", id 7, index 0 gives app7_0.png inside app/7.
                        imagePath = new File(path, resourceName + resourceId + "_" + i + ".png").getCanonicalPath();
                        if ((chunks != null) && StringUtils.isNotBlank(imagePath)) {
                            IportalResourceUtil.saveImage(chunks,imagePath);
                            // The returned path is rooted at the placeholder token rather than the
                            // local file path, e.g.
                            // ${iportalDirectoryServicesRootUrl}/../resources/detailImages/app/7/app7_0.png.
                            paths[i] = "${iportalDirectoryServicesRootUrl}" + "/../resources/detailImages"+"/" + resourceName + "/" + resourceId + "/"+ resourceName + resourceId + "_" + i + ".png";
                        }else {
                        	paths = new String[0];
							break;
                        }
                    } catch (IOException e) {
                    	// Any write failure discards every collected path and stops the loop, so
                    	// the caller receives an empty array instead of a partial one.
                    	paths = new String[0];
                        logger.warn(e.getMessage(), e);
                        break;
                    }
                }
            }
        }
        // On an empty result the folder is deleted. File.delete removes a directory only if it is
        // empty, so images written before a failure keep it in place.
        if(ArrayUtils.isEmpty(paths) && path != null){
        	new File(path).delete();
		}
        return paths;
    }
    @Override
    public List<IportalApp> getAppsAllInfo(List<Integer> appIdList) {
        List<IportalApp> list = iportalAppDao.selectAppsByIds(appIdList);
        for(IportalApp app : list){
            app.tags = tagDao.selectTags(TagType.APP, app.id);
        }
        loadAuthorizeSettings(list);
        return list;
    }
}
