/*
 * Serves one user addressed by the userName path segment. The constructor URL-decodes the name and
 * loads the user once, and that loaded object drives the existence check, the GET content and the
 * password template flag. Incoming user entities are checked so that a caller without the ADMIN
 * role cannot submit the ADMIN role. In portal mode, role combinations are also checked.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class UserResource extends SecuritySubjectResourceBase {

    private static final ResourceManager resourceManager = new ResourceManager(SecurityResource.class);
    private String userName;
    private User user;

    public UserResource(Context context, Request request, Response response) {
        super(context, request, response);
        userName = getResourceName(request, "userName");
        // Path segments arrive percent-encoded, so a%40b becomes a@b after decoding; if decoding
        // fails, the raw value is kept.
        try {
            userName = URLDecoder.decode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // keep the original userName when fail to decode userName
        }
        // The user may be null when no such user exists; isResourceExist and getCustomVariableMap
        // both handle that case.
        this.user = this.getSecurityManager().getUser(userName);
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.USER;
    }

    @Override
    public Object getResourceContent() {
        if (user != null && ArrayUtils.isNotEmpty(user.userGroups)) {
            // Changes the loaded user object itself and removes only the first LDAP_AUTHORIZED
            // entry, which keeps that group out of the response.
            user.userGroups = ArrayUtils.removeElement(user.userGroups, "LDAP_AUTHORIZED");
        }
        return user;
    }

    @Override
    public void checkRequestEntityObjectValid(Object requestEntityObject) {
        super.checkRequestEntityObjectValid(requestEntityObject);
        User toCheck = (User) requestEntityObject;
        // The roles null check comes first, so isRole is called only when the submitted user
        // carries a roles array.
        if (!ThreadContext.getSubject().hasRole("ADMIN") && (toCheck.roles != null && toCheck.isRole("ADMIN"))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(SecurityResource.USERRESOURCE_NONADMIN_CANNOT_ADDADMINROLE));
        }
        if(ProductTypeUtil.isPortal()){
            checkRolesReasonable(toCheck);
        }
    }

    private void checkRolesReasonable(User toCheck) {
        // 仅有 NOPASSWORD 外加一项角色时不检查；含 PORTAL_VIEWER 却无管理员或普通用户角色时报错
        boolean reasonable = true;
        // Examples: ["PORTAL_VIEWER"] alone is never checked; ["PORTAL_VIEWER","NOPASSWORD"]
        // returns early; ["PORTAL_VIEWER","NOPASSWORD","X"] fails because it has three roles and
        // no ADMIN or PORTAL_USER; ["PORTAL_VIEWER","PORTAL_USER"] passes.
        if(toCheck.roles != null && toCheck.roles.length >= 2 ){
            List<String> roles = Arrays.asList(toCheck.roles);
            if(roles.size()==2 && roles.contains("NOPASSWORD") ){
                return ;
            }
            boolean hasAdminOrUser = roles.contains("ADMIN") || roles.contains("PORTAL_USER") ;
            if(!hasAdminOrUser && roles.contains("PORTAL_VIEWER")){
                reasonable = false ;
            }
            if(!reasonable){
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(SecurityResource.USERRESOURCE_ROLES_UNREASONABLE));
            }
        }

    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> variableMap = super.getCustomVariableMap();
        // A missing user, or one holding the NOPASSWORD role, gives password=false to the
        // template; ArrayUtils.contains treats a null roles array as not containing the role.
        boolean passwordMissed = user == null || ArrayUtils.contains(user.roles, "NOPASSWORD");
        variableMap.put("password", !passwordMissed);
        return variableMap;
    }

    @Override
    public final boolean isResourceExist() {
        return this.user != null;
    }
}
