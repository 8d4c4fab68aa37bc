/*
 * Declares the resource-sharing contract. One call checks which resources a user may not update
 * under the requested share scopes. The other applies quick-share permissions and reports the
 * resources whose sharing failed.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ShareFailedResource;
import com.torrerio.iportal.web.commontypes.ShareResParams;
import com.torrerio.iportal.web.commontypes.ShareValidationResult;
import com.torrerio.services.security.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ShareRelatedResComponent {
	/**
     * 获取资源简单信息，并且检查满足更新权限的资源分享的范围
     * @param shareScopeValues
     * @param userId
     * @param resourceType
     * @param user
     * @param shareParamSources
     * @return  不能更新的资源信息
     */
	ShareValidationResult getResSimpleInfoAndDifferShareScope(List<IportalAuthorizeEntity> shareScopeValues, int userId, ResourceEntity.ResourceType resourceType, User user, Map<String, Set<Object>>... shareParamSources);
	
	/**
     * 更新快速分享的资源权限
     * @param shareResParams
     * @param user
     * @return  返回分享失败的实体集合
     */
	ShareFailedResource updateResPermission(ShareResParams shareResParams, User user);
}
