/*
 * REST resource for one role, named by the "roleName" part of the request. Existence is checked
 * through the security manager. Before a submitted `Role` is accepted, a subject without the ADMIN
 * role may not submit a role named "ADMIN". In portal builds, users on the role's excluded list
 * may not be newly granted it; excluded users who already held the role are let through.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class RoleResource extends SecuritySubjectResourceBase {

    private String roleName;
	private static final ResourceManager resourceManager = new ResourceManager(SecurityResource.class);

    public RoleResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.roleName = getResourceName(request, "roleName");
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.ROLE;
    }

    @Override
    public final boolean isResourceExist() {
        Role role = getSecurityManager().getRole(roleName);
        return role != null;
    }

    @Override
    public void checkRequestEntityObjectValid(Object object) {
        super.checkRequestEntityObjectValid(object);
        Role newRole = (Role) object;
        // The ADMIN check looks at the submitted name only, so it applies both to renaming to
        // ADMIN and to editing ADMIN.
        if (!ThreadContext.getSubject().hasRole("ADMIN") && newRole.name != null && newRole.name.equals("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, 
                    resourceManager.getMessage(SecurityResource.ROLERESOURCE_NONADMIN_CANNOTEDIT_ADMIN));
        }
        if (ProductTypeUtil.isPortal()) {
            checkExcludedUsers(newRole);
        }
    }

    /**
     * With excluded [u1,u2,u3], old users [u1] and new users [u2,u4], `removeAll` leaves [u2,u3]
     * and `retainAll` leaves [u2], so the request fails naming u2.
     */
    private void checkExcludedUsers(Role newRole) {
        if (newRole.users != null && newRole.users.length > 0) {
            List<String> excludedUsers = getPortalRoleExcludedUsers(newRole.name);
            if (CollectionUtils.isNotEmpty(excludedUsers)) {
                Role oldRole = (Role) getResourceContent();
                // Needs the stored role from `getResourceContent`, so this check relies on the
                // role already existing.
                if (oldRole.users != null && oldRole.users.length > 0) {//排除传入的对象中和原来已有的用户
                    excludedUsers.removeAll(Arrays.asList(oldRole.users)); 
                }
                excludedUsers.retainAll(Arrays.asList(newRole.users));
                if (excludedUsers.size() > 0) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage(SecurityResource.ROLERESOURCE_NOT_ALLOWED_GIVE_THIS_ROLE, excludedUsers));
                }
            }
        }
    }
}
