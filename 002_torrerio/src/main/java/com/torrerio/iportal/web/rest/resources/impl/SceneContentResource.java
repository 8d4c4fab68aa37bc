/*
 * Returns a page of the current user's own scenes. The search parameters are built from the
 * request, narrowed to the logged-in user's name and passed to SceneInfoComponent. Placeholders in
 * the results are then replaced using the request, and each thumbnail is resolved against the
 * directory services root URL. When nobody is logged in, an empty Page is returned instead of an
 * error.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class SceneContentResource extends IportalJaxrsResourceBase {

    @Autowired
    SceneInfoComponent sceneInfoComponent;

    @GET
    public Page<SceneInfo> getMyScenes(@Context HttpServletRequest request) {

        Page<SceneInfo> sceneInfoResult = null;
        User currentUser = getCurrentUser();
        if (currentUser != null) {
            SceneSearchParameter sceneSearhParam = UrlTool.buildSceneSearchParameter(request);
            sceneSearhParam.currentUser = currentUser;
            // Overwriting userNames limits the search to the caller's own scenes, whatever user
            // names the request parameters carried.
            sceneSearhParam.userNames = new String[]{currentUser.name};
            sceneInfoResult = sceneInfoComponent
                    .getSceneInfosByUser(sceneSearhParam);

            PlaceholderUtils placeholderUtils = new PlaceholderUtils();
            sceneInfoResult = placeholderUtils.replaceSceneInfoPlaceholder(sceneInfoResult, request);
            String directoryServicesRootURL = placeholderUtils.getDirectoryServicesRootURL(request);
            // Thumbnails are rewritten on the page that replaceSceneInfoPlaceholder returned, so
            // this step comes after placeholder replacement.
            if (CollectionUtils.isNotEmpty(sceneInfoResult.content)){
                for (SceneInfo sceneInfo: sceneInfoResult.content){
                    sceneInfo.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.SCENE, sceneInfo.thumbnail, directoryServicesRootURL);
                }
            }


        }
        // A null result, which happens when nobody is logged in, becomes an empty page, so callers
        // never receive null.
        sceneInfoResult = sceneInfoResult != null ? sceneInfoResult : new Page<>();
        return sceneInfoResult;
    }

    public SceneContentResource() {
    }

    SceneContentResource(SceneInfoComponent sceneInfoComponent) {
        this.sceneInfoComponent = sceneInfoComponent;
    }

}
