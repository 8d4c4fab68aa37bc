/*
 * Static helpers for portal resources that manage thumbnail files, validate request parameters and
 * map resource types to lookups. Thumbnails are moved out of a per-resource temp folder, written
 * from Base64 with backup and restore of an existing file, or replaced by a default image URL. A
 * configured image under resources/thumbnail/default wins over the built-in one. Stored thumbnail
 * URLs begin with the "${iportalDirectoryServicesRootUrl}" placeholder, then "/..", then the path
 * under resources/thumbnail. Validators throw HttpException with a bad-request or conflict status,
 * so callers stop at the first failing check. The only shared state is constants, the message
 * manager and the logger.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.search.commontypes.UpdateResourceEntity;
import com.torrerio.iportal.web.commontypes.AuthorizedEntity;
import com.torrerio.iportal.web.commontypes.ChangeParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.RegionPermission;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.dao.CommonDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.util.ReflectionUtils;

/**
 * All members are static; the private constructor keeps the class from being instantiated.
 */
public class IportalResourceUtil {
	private IportalResourceUtil() {
	}

	/**
	 * Supplies the localized messages for every HttpException thrown here, and also backs the
	 * logger.
	 */
	private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(IportalResourceUtil.class, resourceManager);
	/**
	 * Used both as a relative file path (with a "." prefix resolved by Tool.getApplicationPath)
	 * and as a URL fragment after the root URL plus "/..".
	 */
	private static final String thumbnailRootPath = "/resources/thumbnail/";
	public static final String USERTHUMBNAIL = "/resources/thumbnail/profile/";
	/**
	 * Each built-in default path starts with "/.." and is appended straight to the directory
	 * services root URL, stepping one level up from it.
	 */
	private static final String defaultMapThumbnailPath = "/../web/static/portal/img/map/defaultThumbnail.png";
	private static final String defaultServiceThumbnailPath = "/../web/static/portal/img/service/defaultThumbnail.png";
	private static final String defaultSceneThumbnailPath = "/../web/static/portal/img/scene/defaultThumbnail.png";
	private static final String defaultAppThumbnailPath = "/../web/static/portal/img/app/defaultThumbnail.png";
	private static final String defaultDataThumbnailPath = "/../web/static/portal/img/data/defaultThumbnail.png";
	private static final String defaultInsightThumbnailPath = "/../web/static/portal/img/insight/defaultThumbnail.png";
	private static final String defaultMapDashboardThumbnailPath = "/../web/static/portal/img/mapDashboard/defaultThumbnail.png";
	private static final String defaultGpaModelThumbnailPath = "/../web/static/portal/img/gpaModel/defaultThumbnail.png";
	private static final String defaultNotebookThumbnailPath = "/../web/static/portal/img/notebook/defaultThumbnail.png";
	private static final String defaultImageProcessingThumbnailPath = "/../web/static/portal/img/imageprocessing/defaultThumbnail.png";
	private static final String defaultDesign3dThumbnailPath = "/../web/static/portal/img/design3d/defaultThumbnail.png";
	private static final String defaultGroupThumbnailPath = "/../web/static/portal/img/group/group-user.png";
	public static final String FLAG_RESOURCES = "resources";
	public static final String FLAG_THUMBNAIL = "thumbnail";
	public static final String DIR_MD = "mapdashboard";
	/**
	 * Names of exactly 255 characters pass; 256 or more are rejected.
	 */
	private static final int maxResourceNameLength = 255;
	/**
	 * Joins the URL placeholder to the resources path in updateResourceThumbnail, giving the same
	 * "/../resources/thumbnail/..." form that copyThumbnailToSettledPlace produces.
	 */
	public static final String BACK_TO_PREVIOUS_PATH = "/../";

	/**
	 * 以id为中心，删除 {thumbnailRootPath}/temp/{id}/ 目录下的oldThumbnail图片
	 */
	public static void deleteOldThumbnail(String oldThumbnail, Integer id, String resourceDirName) {
		// Only a file inside this resource's own temp/{id}/ folder is deleted; settled thumbnails
		// and other URLs are left untouched.
		if (StringUtils.isBlank(oldThumbnail)) {
			return;
		}
		if (oldThumbnail.contains(thumbnailRootPath + resourceDirName + "/" + "temp" + "/" + id + "/")) {
			// Drops everything before the thumbnail root (such as a host or the placeholder) so
			// the path resolves against the application directory.
			String tempFilePath = "." + oldThumbnail.substring(oldThumbnail.indexOf(thumbnailRootPath + resourceDirName + "/"));
			File file = new File(Tool.getApplicationPath(tempFilePath));
			if (file.exists()) {
				FileUtils.deleteQuietly(file);
			}
		}
	}

	/**
	 * 缩略图由{thumbnailRootPath}/temp/{id}/ 拷贝到 {thumbnailRootPath}
	 */
	public static String copyThumbnailToSettledPlace(String thumbnail, Integer id, String resourceDirName) {

		// Returns null for a blank input, a thumbnail outside the temp/{id}/ folder, or a temp
		// file that no longer exists; it returns "" when the copy fails.
		if (StringUtils.isBlank(thumbnail)) {
			return null;
		}
		String destThumbnail = null;
		try {
			File file = null;

			if (thumbnail.contains(thumbnailRootPath + resourceDirName + "/" + "temp" + "/" + id + "/")) {
				String tempFilePath = "." + thumbnail.substring(thumbnail.indexOf(thumbnailRootPath + resourceDirName + "/"));
				file = new File(Tool.getApplicationPath(tempFilePath));
				if (file.exists()) {
					String extension = "";
					if (file.getName().indexOf('.') != -1) {
						// The extension starts at the first dot of the file name, so "a.b.png"
						// yields ".b.png"; it is lowercased before use.
						extension = file.getName().substring(file.getName().indexOf('.'));
					}
					// Example: dir "map", id 5 and temp file "x.PNG" give
					// "./resources/thumbnail/map/map5.png", which overwrites any earlier thumbnail
					// of that resource.
					String destThumbnailPath = "." + thumbnailRootPath + resourceDirName + "/" + resourceDirName + id.toString() + extension.toLowerCase();

					FileUtils.copyFile(file, new File(Tool.getApplicationPath(destThumbnailPath)));
					// Strips the leading "." and prefixes the placeholder plus "/..", giving
					// "${iportalDirectoryServicesRootUrl}/../resources/thumbnail/map/map5.png".
					destThumbnail = "${iportalDirectoryServicesRootUrl}" + "/.." + destThumbnailPath.substring(1);
				}
			}
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
			destThumbnail = "";
		}
		return destThumbnail;
	}

	public static ChangeParameter.IntervalType resolveIntervalType(Long startTime, Long endTime) {
		// A null bound counts as 0, so a missing start measures the span from the epoch.
		startTime = startTime == null ? 0L : startTime;
		endTime = endTime == null ? 0L : endTime;
		ChangeParameter.IntervalType intervalType = null;
		Long temp = endTime - startTime;
		long dayMills = 24L * 3600 * 1000;
		// The comparisons are strict: exactly 7 days gives HOUR. A 10-day span (864,000,000 ms,
		// above 604,800,000) gives DAY. A negative span falls through to HOUR.
		if (temp > 365 * dayMills) {
			intervalType = ChangeParameter.IntervalType.MONTH;
		} else if (temp > 7 * dayMills) {
			intervalType = ChangeParameter.IntervalType.DAY;
		} else {
			intervalType = ChangeParameter.IntervalType.HOUR;
		}
		return intervalType;
	}

	public static void checkMapMaxFeatures(ViewerMap viewerMap, int maxFeatures) {
		int count = 0;
		// Sums the features of every layer; layers with a null or empty feature list add nothing.
		// A count equal to maxFeatures still passes.
		if (CollectionUtils.isNotEmpty(viewerMap.layers)) {
			for (Layer layer : viewerMap.layers) {
				if (CollectionUtils.isNotEmpty(layer.features)) {
					count += layer.features.size();
				}
			}
		}
		if (count > maxFeatures) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALMAPSRESOURCE_EXCEED_MAXFEATURES, maxFeatures));
		}
	}

	public static void checkResourceNameLength(String name) {
		// StringUtils.length counts a null name as 0, so null passes this check.
		if (StringUtils.length(name) > maxResourceNameLength) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_RESOURCE_NAME_LENGTH_EXCEEDED_255));
		}
	}

	public static String resolveThumbnail(ResourceEntity.ResourceType resourceType, String thumbnail, String directoryServicesRootURL) {
		// A non-blank thumbnail is returned unchanged; with no type or no root URL there is
		// nothing to build, so the input (blank or null) comes back as is.
		if (StringUtils.isNotBlank(thumbnail) || resourceType == null || StringUtils.isBlank(directoryServicesRootURL)) {
			return thumbnail;
		}
		String defaultThumbnailPath = null;
		String defaultImgName = null;
		switch (resourceType) {
			case MAP:
				defaultImgName = "map";
				defaultThumbnailPath = defaultMapThumbnailPath;
				break;
			case SERVICE:
				defaultImgName = "service";
				defaultThumbnailPath = defaultServiceThumbnailPath;
				break;
			case SCENE:
				defaultImgName = "scene";
				defaultThumbnailPath = defaultSceneThumbnailPath;
				break;
			case APP:
				defaultImgName = "app";
				defaultThumbnailPath = defaultAppThumbnailPath;
				break;
			case DATA:
				defaultImgName = "data";
				defaultThumbnailPath = defaultDataThumbnailPath;
				break;
			case INSIGHTS_WORKSPACE:
				defaultImgName = "insight";
				defaultThumbnailPath = defaultInsightThumbnailPath;
				break;
			case MAP_DASHBOARD:
				defaultImgName = "mapDashboard";
				defaultThumbnailPath = defaultMapDashboardThumbnailPath;
				break;
			case GPA_MODEL:
				defaultImgName = "gpa_model";
				defaultThumbnailPath = defaultGpaModelThumbnailPath;
				break;
			case NOTEBOOK:
				defaultImgName = "notebook";
				defaultThumbnailPath = defaultNotebookThumbnailPath;
				break;
			case IMAGE_X:
				defaultImgName = "imageprocessing";
				defaultThumbnailPath = defaultImageProcessingThumbnailPath;
				break;
			case DESIGN_3D:
				defaultImgName = "design3d";
				defaultThumbnailPath = defaultDesign3dThumbnailPath;
				break;
			// Types not listed keep a null name and path, skip the file lookup below and hand null
			// to normalizeUri.
			default:
				break;
		}
		if (StringUtils.isNotBlank(defaultImgName)) {
			// Looks for an administrator-supplied image resources/thumbnail/default/{name}, trying
			// .png before .jpg. Only if neither exists does it fall back to the built-in static
			// image.
			String defaultConfiguredImgPath = Tool.getApplicationPath("." + IportalResourceUtil.thumbnailRootPath + "default" + "/" + defaultImgName);
			if (new File(defaultConfiguredImgPath + ".png").exists()) {
				defaultThumbnailPath = directoryServicesRootURL + "/.." + IportalResourceUtil.thumbnailRootPath + "default" + "/" + defaultImgName + ".png";
			} else if (new File(defaultConfiguredImgPath + ".jpg").exists()) {
				defaultThumbnailPath = directoryServicesRootURL + "/.." + IportalResourceUtil.thumbnailRootPath + "default" + "/" + defaultImgName + ".jpg";
			} else {
				defaultThumbnailPath = directoryServicesRootURL + defaultThumbnailPath;
			}
		}
		return UrlTool.normalizeUri(defaultThumbnailPath);
	}

	public static String resolveGroupThumbnail(String thumbnail, String directoryServicesRootURL) {
		// Same lookup as resolveThumbnail, but with the fixed image name "group" and the group
		// default image as fallback.
		if (StringUtils.isNotBlank(thumbnail) || StringUtils.isBlank(directoryServicesRootURL)) {
			return thumbnail;
		}
		String defaultThumbnailPath = null;
		String defaultImgName = "group";
		defaultThumbnailPath = defaultGroupThumbnailPath;
		String defaultConfiguredImgPath = Tool.getApplicationPath("." + IportalResourceUtil.thumbnailRootPath + "default" + "/" + defaultImgName);
		if (new File(defaultConfiguredImgPath + ".png").exists()) {
			defaultThumbnailPath = directoryServicesRootURL + "/.." + IportalResourceUtil.thumbnailRootPath + "default" + "/" + defaultImgName + ".png";
		} else if (new File(defaultConfiguredImgPath + ".jpg").exists()) {
			defaultThumbnailPath = directoryServicesRootURL + "/.." + IportalResourceUtil.thumbnailRootPath + "default" + "/" + defaultImgName + ".jpg";
		} else {
			defaultThumbnailPath = directoryServicesRootURL + defaultThumbnailPath;
		}
		return UrlTool.normalizeUri(defaultThumbnailPath);
	}

	public static String getResourceTableNameByType(ResourceEntity.ResourceType type) {
		String tableName = null;
		// Returns null for a null type and for types without a case, such as NOTEBOOK or IMAGE_X;
		// callers receive that null as the table name.
		if (type != null) {
			switch (type) {
				case MAP:
					tableName = "maps";
					break;
				case SERVICE:
					tableName = "services";
					break;
				case SCENE:
					tableName = "scenes";
					break;
				case APP:
					tableName = "apps";
					break;
				case DATA:
					tableName = "dataitems";
					break;
				case INSIGHTS_WORKSPACE:
					tableName = "insightsworkspaces";
					break;
				case MAP_DASHBOARD:
					tableName = "map_dashboard";
					break;
				case DESIGN_3D:
					tableName = "design_3d";
					break;
				case GPA_MODEL:
					tableName = "gpa_model";
					break;
				default:
					break;
			}
		}
		return tableName;
	}

	/**
	 * 将base64切成图片并保存到资源目录
	 *
	 * @param imgBase64 base64图片
	 * @param id        资源id
	 * @param dirName   dirName
	 */
	public static boolean saveThumbnailByBase64(String imgBase64, Integer id, String dirName) {
		return saveThumbnailByBase64(imgBase64, id, dirName, null);
	}

	public static boolean saveThumbnailByBase64(String imgBase64, Integer id, String dirName, String userName) {
		// Invalid Base64 makes the decoder throw IllegalArgumentException, which is not caught
		// here.
		byte[] bytes = Base64.getDecoder().decode(imgBase64);
		String imgFilePath = null;
		try {
			// Creates resources/thumbnail/{dirName} on first use; an IOException here or in
			// resolving canonical paths leaves imgFilePath null, so the method returns false.
			File file = new File(Tool.getApplicationPath(IportalResourceUtil.FLAG_RESOURCES + File.separator + IportalResourceUtil.FLAG_THUMBNAIL + File.separator + dirName));
			if (!file.exists()) {
				FileUtils.forceMkdir(file);
			}
			// The "profile" folder is keyed by user name ({userName}.png); every other folder uses
			// {dirName}{id}.png, e.g. "scene7.png". The file is always named .png whatever the
			// decoded bytes contain.
			if (StringUtils.equals("profile",dirName)){
				imgFilePath = new File(file.getCanonicalPath(), userName + ".png").getCanonicalPath();
			}else {
				imgFilePath = new File(file.getCanonicalPath(), dirName + id + ".png").getCanonicalPath();
			}
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		}
		if (bytes != null && StringUtils.isNotBlank(imgFilePath)) {
			return saveImage(bytes, imgFilePath);
		}
		return false;
	}

	public static boolean saveUserThumbnailByBase64(String imgBase64, String userName) {
		// Passes a null id, which only the "profile" branch can tolerate because it ignores the
		// id.
		return saveThumbnailByBase64(imgBase64, null ,"profile", userName);
	}

	public static boolean saveImage(byte[] bytes, String imgFilePath) {

		boolean success = true;
		// With null bytes nothing is written and the method still returns true.
		if (bytes != null) {
			try {
				File file = new File(imgFilePath);
				if (file.exists()) {//如果文件已经存在，重新上传文件时，先备份原文件，保存新文件失败时还原原文件
					// The backup sits next to the target with a random "tmp_" name, so concurrent
					// saves in one folder do not share a backup file.
					String tempFilePath = imgFilePath.substring(0, imgFilePath.lastIndexOf(File.separator)) + File.separator + "tmp_" +
							UUID.uuid() + ".png";
					File tempFile = null;
					try {
						tempFile = new File(tempFilePath);
						FileUtils.copyFile(file, tempFile);
						try {
							// The old file is removed before writing; if the write then fails, the
							// backup is copied back so the previous image survives.
							FileUtils.forceDelete(file);
							FileUtils.writeByteArrayToFile(file, bytes, false);
						} catch (IOException e) {//新文件写入失败，原文件还原
							success = false;
							FileUtils.copyFile(tempFile, file);
							logger.warn("save base64 to thumbnail failed. Path is " + imgFilePath);
						}
						// The backup is removed whether or not the write succeeded.
						FileUtils.forceDelete(tempFile);
					} catch (IOException e) {//备份失败，不上传新缩略图
						// If the backup copy itself fails, the new image is never written and the
						// original stays in place.
						success = false;
						FileUtils.forceDelete(tempFile);
						logger.warn("save base64 to thumbnail failed. Path is " + imgFilePath);
					}
				} else {//如果文件不存在,直接写入
					FileUtils.writeByteArrayToFile(file, bytes, false);
				}
			} catch (IOException e) {
				success = false;
				logger.warn("save base64 to thumbnail failed. Path is " + imgFilePath);
				logger.debug(e.getMessage(), e);
			}
		}
		return success;
	}

	public static void batchUpdateCheckParameter(IportalAuthorizeSetting authorizeSetting) {
		if (authorizeSetting == null) {
			throwNullParamException("IportalAuthorizeSetting");
		}
		// throwNullParamException always throws, so the loop below never runs with a null list.
		if (authorizeSetting.entities == null) {
			throwNullParamException("IportalAuthorizeSetting.entities");
		}
		for (int i = 0; i < authorizeSetting.entities.size(); i++) {
			checkAuthorizeEntity(authorizeSetting.entities.get(i));
		}
	}

	public static void singleUpdateCheckParameter(IportalAuthorizeEntity[] authorizeEntities) {
		// Unlike the batch check, a null or empty array is accepted without error.
		if (authorizeEntities == null || authorizeEntities.length == 0) {
			return;
		}
		for (int i = 0; i < authorizeEntities.length; i++) {
			checkAuthorizeEntity(authorizeEntities[i]);
		}
	}

	private static void checkAuthorizeEntity(IportalAuthorizeEntity authorizeEntity) {
		if (authorizeEntity.getEntityType() == null) {
			throwNullParamException("IportalAuthorizeEntity.entityType");
		}
		if (authorizeEntity.getPermissionType() == null) {
			throwNullParamException("IportalAuthorizeEntity.permissionType");
		}
		// Group and department grants need an entityId; user grants need a non-blank entityName;
		// other entity types need only the type and the permission.
		if (IportalAuthorizeEntityBase.EntityType.IPORTALGROUP.equals(authorizeEntity.getEntityType()) || IportalAuthorizeEntityBase.EntityType.DEPARTMENT.equals(authorizeEntity.getEntityType())) {
			if (authorizeEntity.entityId == null) {
				throwNullParamException("IportalAuthorizeEntity.entityId");
			}
		}
		if (IportalAuthorizeEntityBase.EntityType.USER.equals(authorizeEntity.getEntityType())) {
			if (StringUtils.isBlank(authorizeEntity.getEntityName())) {
				throwNullParamException("IportalAuthorizeEntity.entityName");
			}
		}
	}


	/**
	 * Checks only the fields declared directly on cls, including static ones, skipping names in
	 * excludedFields. The first null field aborts the request with its field name.
	 */
	private static <T> void checkNullFields(Class<T> cls, Object obj, List<String> excludedFields) {

		for (Field field : cls.getDeclaredFields()) {
			String key = field.getName();
			if (CollectionUtils.isNotEmpty(excludedFields) && excludedFields.contains(key)) {
				continue;
			}
			Object value = null;
			try {
				ReflectionUtils.makeAccessible(field);
				value = field.get(obj);
			} catch (IllegalAccessException e) {
				// An unreadable field keeps value null, so it is reported as a missing parameter.
				logger.debug(e.getMessage(), e);
			}
			if (value == null) {
				throwNullParamException(key);
			}
		}
	}

	public static void regionPermissionParamCheck(RegionPermission regionPermission) {
		if (regionPermission == null) {
			throwNullParamException("RegionPermission");
		}
		// Every declared field of RegionPermission, then of its authorizedEntity, must be
		// non-null; only then is region safe to read below.
		checkNullFields(RegionPermission.class, regionPermission, null);
		checkNullFields(AuthorizedEntity.class, regionPermission.authorizedEntity, null);
		// The geometry must be of type REGION; any other type is rejected with "region" as the
		// illegal parameter.
		if (!GeometryType.REGION.equals(regionPermission.region.type)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "region"));
		}
	}

	/**
	 * Declared void but always throws; the validators rely on this to stop at the first missing
	 * field.
	 */
	private static void throwNullParamException(String fieldName) {
		throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, fieldName));
	}

	public static boolean updateResourceThumbnail(ResourceEntity.ResourceType resourceType, String thumbnailRootDirName, Integer resourceId, String base64, CommonDao commonDao) {
		boolean flag = false;
		if (saveThumbnailByBase64(base64, resourceId, thumbnailRootDirName)) {
			// Must match the file name saveThumbnailByBase64 writes ({dir}{id}.png), or the stored
			// URL would point at a missing file.
			String savedPath = FLAG_RESOURCES + "/" + FLAG_THUMBNAIL + "/" + thumbnailRootDirName + "/" +
					thumbnailRootDirName + resourceId + ".png";
			String thumbnailUrl = "${iportalDirectoryServicesRootUrl}" + BACK_TO_PREVIOUS_PATH + savedPath;
			// The search index is updated only after the database row changed. Its item id is the
			// type name followed by the id, e.g. "MAP12", and only the THUMBNAIL field is sent.
			flag = commonDao.updateResourceThumbnailById(getResourceTableNameByType(resourceType), resourceId, thumbnailUrl);
			if (flag) {
				ResourceItem item = new ResourceItem();
				item.id = resourceType.name() + resourceId.toString();
				item.thumbnail = thumbnailUrl;
				UpdateResourceEntity.ItemField[] itemFields = {UpdateResourceEntity.ItemField.THUMBNAIL};
				ResourceESMessenger.getInstance().updateResourceItem(item, itemFields);
			}
		}
		return flag;
	}

	/**
	 * The suffix after the last dot is matched against the list, ignoring case. A
	 * blank name or an empty list passes.
	 */
	public static void checkDataFileNameValid(String fileName, List<String> blackList) {
		if (StringUtils.isBlank(fileName) || CollectionUtils.isEmpty(blackList)) {
			return;
		}
		// substringAfterLast returns "" for a name with no dot, so such a name matches only an
		// empty list entry.
		if (blackList.stream().anyMatch(suffix -> StringUtils.equalsIgnoreCase(suffix, StringUtils.substringAfterLast(fileName, ".")))) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATA_FILE_INVALID_AND_MAYBE_MALICIOUS));
		}
	}

	public static void checkDataFileNameValidWhiteList(String fileName, List<String> whiteList) {
		if (StringUtils.isBlank(fileName) || CollectionUtils.isEmpty(whiteList)) {
			return;
		}
		// Unlike the blacklist, this match is case-sensitive: "a.SHP" fails against ["shp"]. A
		// name with no dot is rejected unless the list holds "".
		if (!whiteList.contains(StringUtils.substringAfterLast(fileName, "."))) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATA_FILE_INVALID_AND_MAYBE_MALICIOUS));
		}
	}

	public static void checkDataFileNameValid(String fileName) {
		IportalSettingManager iportalSettingManager = IportalSettingManager.getInstance();
		// Missing settings at any level mean no restriction.
		if (StringUtils.isBlank(fileName) || iportalSettingManager == null || iportalSettingManager.getIportalSetting() == null || iportalSettingManager.getIportalSetting().uploadSetting == null) {
			return;
		}
		if (CollectionUtils.isEmpty(iportalSettingManager.getIportalSetting().uploadSetting.fileSuffixBlackList) && CollectionUtils.isEmpty(iportalSettingManager.getIportalSetting().uploadSetting.fileSuffixWhiteList)) {
			return;
		}
		// Both lists are applied in turn; each check passes on its own when its list is empty, so
		// a configured blacklist alone still works.
		checkDataFileNameValid(fileName, iportalSettingManager.getIportalSetting().uploadSetting.fileSuffixBlackList);
		checkDataFileNameValidWhiteList(fileName, iportalSettingManager.getIportalSetting().uploadSetting.fileSuffixWhiteList);
	}

	public static List<String> getFileSuffixBlackList() {
		IportalSettingManager iportalSettingManager = IportalSettingManager.getInstance();
		List<String> fileSuffixBlackList = new ArrayList<>();
		// Walks manager, setting and upload setting, stopping at the first null. The entries are
		// copied into a new list, so the result is never null and changing it leaves the settings
		// alone.
		Optional.ofNullable(iportalSettingManager).flatMap(temp -> Optional.ofNullable(temp.getIportalSetting()).flatMap(iportalSetting -> Optional.ofNullable(iportalSetting.uploadSetting)).flatMap(iportalUploadSetting -> Optional.ofNullable(iportalUploadSetting.fileSuffixBlackList))).ifPresent(fileSuffixBlackList::addAll);
		return fileSuffixBlackList;
	}

	public static List<String> getFileSuffixWhiteList() {
		IportalSettingManager iportalSettingManager = IportalSettingManager.getInstance();
		List<String> fileSuffixWhiteList = new ArrayList<>();
		Optional.ofNullable(iportalSettingManager).flatMap(temp -> Optional.ofNullable(temp.getIportalSetting()).flatMap(iportalSetting -> Optional.ofNullable(iportalSetting.uploadSetting)).flatMap(iportalUploadSetting -> Optional.ofNullable(iportalUploadSetting.fileSuffixWhiteList))).ifPresent(fileSuffixWhiteList::addAll);
		return fileSuffixWhiteList;
	}

	/**
	 * @deprecated
	 * 服务审核规则判断，交由 IportalResourceCheckUtil.passServiceCheckRules 处理
	 */
	@Deprecated
	public static boolean passAuditRules(ServiceInfo newOne,ServiceInfo repeat){
		return IportalResourceCheckUtil.passServiceCheckRules(newOne,repeat);
	}

	/*校验：仅拥有 PORTAL_VIEWER 角色的用户不能更新配额*/
	public static void checkQuotaUpdatePermissionForUsers(String[] toUpdateUsers) {
		// A null array counts as empty. Unknown users and users with null roles are skipped. A
		// user holding PORTAL_VIEWER alongside other roles passes.
		Arrays.stream(Optional.ofNullable(toUpdateUsers).orElse(new String[0])).forEach(name -> Optional.ofNullable(Manager.getInstance().getUser(name)).
				flatMap(user -> Optional.ofNullable(user.roles)).ifPresent(roles -> {
			// The first user whose single role is PORTAL_VIEWER aborts the whole update with a
			// conflict status.
			if (roles.length == 1 && "PORTAL_VIEWER".equals(roles[0])) {
				throw new HttpException(Status.CLIENT_ERROR_CONFLICT, resourceManager.getMessage(IPortalResource.CANNOT_UPDATE_PORTAL_VIEWER_QUOTA));
			}
		}));
	}

	public static SourceType getArcGISServiceType(String sourceFileName) {
		SourceType type = SourceType.ARCGIS_REST;
		String subStr = "";
		if (StringUtils.isNotEmpty(sourceFileName) && sourceFileName.contains("/rest/services")) {
			// Keeps the text from "rest/services" on. For ".../rest/services/World/MapServer" the
			// split gives [rest, services, World, MapServer], and "Map" is taken from the last
			// part.
			sourceFileName = sourceFileName.substring(sourceFileName.indexOf("/rest/services") + 1);
			String[] fields = sourceFileName.split("/");
			// At least four parts are needed, so ".../rest/services/MapServer" or a trailing layer
			// index like ".../MapServer/0" keeps the default ARCGIS_REST.
			if (fields.length > 3 && fields[fields.length - 1].contains("Server")) {
				subStr = fields[fields.length - 1].substring(0, fields[fields.length - 1].indexOf("Server"));
			}
		}
		if (StringUtils.isNotEmpty(subStr)) {
			for (SourceType sourceType : SourceType.values()) {
				// Picks the first constant, in declaration order, whose name starts with
				// ARCGIS_REST and contains the uppercased prefix (e.g. "MAP"); with no match the
				// default stays.
				if (sourceType.name().startsWith(SourceType.ARCGIS_REST.name()) && sourceType.name().contains(subStr.toUpperCase())) {
					type = sourceType;
					break;
				}
			}
		}
		return type;
	}
}
