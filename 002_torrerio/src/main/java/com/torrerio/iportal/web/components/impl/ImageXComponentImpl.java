/*
 * Manages ImageX resources: it creates and deletes them, and it lists registered image services
 * with their proxy URLs filled in. Create and delete first change the ImageX row through the DAO.
 * Only on success do they update tags, permissions, a resource-count snapshot and the search
 * index, in that order. The service listing queries enabled, online image services and then
 * replaces the proxy root placeholder in each URL according to the current proxy settings.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceConverter;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.ImageXComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.dao.ImageXPermissionDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("imageXComponent")
public class ImageXComponentImpl implements ImageXComponent {
	/**
	 * Token inside stored proxied URLs that rewriteProxiedUrls replaces with the actual proxy
	 * root.
	 */
	private static final String proxyRootPlaceholder = "${iportalProxyServiceRoot}";
	@Autowired ImageXPermissionDao imageXPermissionDao;
	@Autowired TagDao tagDao;
	@Autowired IportalPermissionDao iportalPermissionDao;
	@Autowired ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;
	@Autowired ServiceInfoDao serviceInfoDao;
	@Autowired IportalSettingManager settingManager;
	@Autowired ResourceESMessenger resourceESMessenger;

	@Override
	public boolean deleteImageXByIds(List<Integer> ids) {
		// Tags, permissions, the snapshot and the search index are touched only when this delete
		// reports success, so a failed delete leaves them unchanged.
		boolean isSuccess = imageXPermissionDao.deleteIamgeXByIds(ids);

		if (isSuccess) {
			tagDao.deleteTags(TagType.IMAGEX, ids);
			iportalPermissionDao.deletePermissions(ResourceType.IMAGE_X, ids);
			// Taken after the delete so the snapshot count reflects the remaining rows.
			addResourceCountSnapShot();
			resourceESMessenger.deleteResources(ResourceType.IMAGE_X, ids);
			return true;
		} else {
			return false;
		}
	}

	@Transactional
	@Override
	public boolean addImageX(ResourceItem resourceItem, List<String> tags, List<IportalAuthorizeEntityBase> permissionList) {
		if (ObjectUtils.isEmpty(resourceItem)) {
			return false;
		}

		Map<String, Object> param = new HashMap<>(4);
		// An id is put in only when the item already has one, yet after the insert the id is read
		// back from this same map, so the insert must leave an "id" entry there.
		Optional.ofNullable(resourceItem.resourceId).ifPresent(resourceId -> {
			param.put("id", resourceId);
		});
		param.put("username", resourceItem.userName);

		boolean isSuccess = imageXPermissionDao.createImageX(param);

		if (isSuccess) {
			resourceItem.resourceId = (Integer) param.get("id");
			// The search-document id joins the resource type with the numeric id.
			resourceItem.id = ResourceType.IMAGE_X + param.get("id").toString();

			Integer resourceId = resourceItem.resourceId;
			tagDao.insertTags(resourceItem.userName, tags, TagType.IMAGEX, resourceId);
			iportalPermissionDao.insertPermissions(ResourceType.IMAGE_X, resourceId, permissionList);
			addResourceCountSnapShot();
			// Only IportalAuthorizeEntity entries are converted into the item's authorization
			// setting. Other IportalAuthorizeEntityBase instances were still stored as permissions
			// above but are left out here.
			resourceItem.authorizeSetting = ResourceConverter
					.to(permissionList.stream().filter(IportalAuthorizeEntity.class::isInstance).map(IportalAuthorizeEntity.class::cast).collect(Collectors.toList()));
			// Indexing is handed to the messenger as a task after all database writes, using the
			// item with its new ids filled in.
			resourceESMessenger.submitESTask(() -> resourceESMessenger.createResource(resourceItem));

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取所有影像类型服务.
	 */
	@Override
	public Page<ServiceInfo> getAlliPortalRegisterImageServices(String rootUrl) {
		ServiceSearchParameter serviceSearchParameter = new ServiceSearchParameter();
		serviceSearchParameter.offline = Boolean.FALSE;
		serviceSearchParameter.enable = Boolean.TRUE;
		serviceSearchParameter.types = new SourceType[] { SourceType.IMAGE };
		// A new User whose only role is ADMIN is set as the search's current user, so no caller
		// identity enters the query.
		serviceSearchParameter.currentUser = new User();
		serviceSearchParameter.currentUser.roles = new String[] { "ADMIN" };
		Page<ServiceInfo> serviceInfoPage = serviceInfoDao.selectServiceInfos(serviceSearchParameter);
		rewriteProxiedUrls(rootUrl, serviceInfoPage);
		return serviceInfoPage;
	}

	/**
	 * 改写代理 url.
	 */
	private void rewriteProxiedUrls(String rootUrl, Page<ServiceInfo> serviceInfoPage) {
		IportalServiceProxy serviceProxy = settingManager.getIportalSetting().serviceProxy;

		// With no proxy settings, or with proxying disabled, URLs are returned with the
		// placeholder untouched.
		if (serviceProxy == null || !serviceProxy.enable) {
			return;
		}

		// There are four cases, chosen by which settings are blank. With root "R" and postfix "P",
		// the placeholder becomes "R/P". With only the postfix, request root "H/" gives "H/P",
		// with no slash added. With only the root, it becomes "R". With neither, it becomes the
		// request root itself.
		if (StringUtils.isNotBlank(serviceProxy.proxyServerRootUrl) && StringUtils.isNotBlank(serviceProxy.rootUrlPostfix)) {
			for (ServiceInfo serviceInfo : serviceInfoPage.content) {
				serviceInfo.proxiedUrl = serviceInfo.proxiedUrl.replace(proxyRootPlaceholder, serviceProxy.proxyServerRootUrl + "/" + serviceProxy.rootUrlPostfix);
			}
		} else if (StringUtils.isBlank(serviceProxy.proxyServerRootUrl) && StringUtils.isNotBlank(serviceProxy.rootUrlPostfix)) {
			for (ServiceInfo serviceInfo : serviceInfoPage.content) {
				serviceInfo.proxiedUrl = serviceInfo.proxiedUrl.replace(proxyRootPlaceholder, rootUrl + serviceProxy.rootUrlPostfix);
			}
		} else if (StringUtils.isNotBlank(serviceProxy.proxyServerRootUrl) && StringUtils.isBlank(serviceProxy.rootUrlPostfix)) {
			for (ServiceInfo serviceInfo : serviceInfoPage.content) {
				serviceInfo.proxiedUrl = serviceInfo.proxiedUrl.replace(proxyRootPlaceholder, serviceProxy.proxyServerRootUrl);
			}
		} else {
			for (ServiceInfo serviceInfo : serviceInfoPage.content) {
				serviceInfo.proxiedUrl = serviceInfo.proxiedUrl.replace(proxyRootPlaceholder, rootUrl);
			}
		}
	}

	/**
	 * Records the current total ImageX count with a timestamp, so the count history follows each
	 * create and delete.
	 */
	private void addResourceCountSnapShot() {
		ResourceCountSnapShot snapShot = new ResourceCountSnapShot();
		snapShot.time = System.currentTimeMillis();
		snapShot.resourceType = ResourceType.IMAGE_X;
		snapShot.count = imageXPermissionDao.selectCount().intValue();
		resourcesCountSnapShotComponent.addSnapShot(snapShot);
	}
}
