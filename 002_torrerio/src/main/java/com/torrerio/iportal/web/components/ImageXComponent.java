/*
 * Declares how ImageX entries are registered from a ResourceItem with tags and authorization
 * entities, deleted by id, and listed as pages of ServiceInfo for a user name string.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface ImageXComponent {
	boolean addImageX(ResourceItem resourceItem, List<String> tagList, List<IportalAuthorizeEntityBase> authorizeEntityList);

	boolean deleteImageXByIds(List<Integer> ids);

	Page<ServiceInfo> getAlliPortalRegisterImageServices(String user);
}
