/*
 * Lists a page of groups for the current user. It builds the search from the request's query
 * parameters, forces the user's own name into it, and rewrites placeholders in the results for
 * this request.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class GroupsContentResource extends IportalJaxrsResourceBase {

    @Autowired
    GroupInfoComponent groupInfoComponent;

    public GroupsContentResource(){}

    /**
     * Package-private constructor that takes the component directly, for building the resource
     * without Spring injection.
     */
    GroupsContentResource( GroupInfoComponent groupInfoComponent){
        this.groupInfoComponent = groupInfoComponent;
    }

    @GET
    public Page<GroupBasicInfo> getMyGroups(@Context HttpServletRequest request){
        User user = getCurrentUser();
        Page<GroupBasicInfo> groupInfoPage = null;
        if (user != null){
            GroupSearchParameter parameter = UrlTool.buildGroupSearchParameter(request);
            parameter.currentUser = user;
            // Any user filter from the request is overwritten, so callers can only search by their
            // own name.
            parameter.userNames = new String[]{user.name};
            groupInfoPage = groupInfoComponent.getGroupInfo(parameter);
            groupInfoPage = new PlaceholderUtils().replaceGroupBasicInfoPlaceholder(groupInfoPage, request);
        }

        // Anonymous callers, and a null page from the component, get an empty Page rather than
        // null.
        return groupInfoPage != null ? groupInfoPage:new Page<>();

    }
}
