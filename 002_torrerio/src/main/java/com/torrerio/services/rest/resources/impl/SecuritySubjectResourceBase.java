/*
 * Base REST resource for reading, replacing and deleting one security subject (a user, user group,
 * role or URL rule), where the subclass picks the kind through getSubjectType. GET, PUT and DELETE
 * all go through the inherited processRequest. isUpdate reports whether the subject exists, so a
 * PUT on an existing subject counts as an update. Request bodies are parsed into the subject's
 * class before use. getCustomVariableMap gives the page template the subject as JSON, plus lists
 * of candidates the subject does not hold yet.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.security.UrlRule;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/**
 * 此资源为使用SecurityManager的资源基类
 *
 * 提供封装GET、PUT和DELETE请求方法
 *
 */
public abstract class SecuritySubjectResourceBase extends SecurityResourceBase {

    /**
     * Message bundle for the 400 errors raised by checkRequestEntityObjectValid; it is built once
     * in the static block and shared by every subclass.
     */
    private static ResourceManager resourceManager;

    static {
        resourceManager = new ResourceManager("com.torrerio.services.rest.SecurityResource");
    }

    /** 部分更新参数-进行部分更新操作 */
    private static final String partialUpdateParameter = "partialUpdate";

    public SecuritySubjectResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        // POST is not listed, so a subject is created or replaced through PUT on its own name.
        this.supportedOperations(new String[] {"GET", "PUT", "DELETE"});
    }

    /**
     * Parses the body into the class for getSubjectType and then adjusts it. A URL rule with no id
     * gets a UUID from the security manager. A role sent with partialUpdate=true is merged onto
     * the stored role of the same name.
     */
    @Override
    public Object getRequestEntityObject() throws HttpException {
        Object object = null;

        SubjectType subjectType = getSubjectType();
        object = getRequestEntityObject(resolveSubjectClass(subjectType));

        if (object instanceof UrlRule) {
            UrlRule urlRule = (UrlRule) object;
            if (urlRule.id == null) {
                Manager securityManager = getSecurityManager();
                urlRule.id = securityManager.generateUUID();
            }
        }

        boolean partialUpdate = this.isPartialUpdate();
        // 进行角色部分信息更新操作
        if (SubjectType.ROLE.equals(subjectType) && partialUpdate && object != null) {
            // 新建角色是否存在
            String roleName = this.getSubjectName("roleName");
            // The role name comes from the request's roleName attribute, not from the body, so the
            // merge targets the role named in the URL.
            Role role = this.securityManager.getRole(roleName);
            // 存在才需要部分修改，否则传过来的应该是一个完整的角色信息
            if (role != null) {
                // The result of merging the parsed body onto the stored role replaces the parsed
                // object as the returned entity.
                object = role.partialUpdate((Role) object);
            }
        }
        return object;
    }

    /**
     * Throws an HttpException with status 400 when the entity is null or is not an instance of the
     * class for the current subject type. Each of the four kinds has its own message; any other
     * subject type accepts a non-null object of any class.
     */
    public void checkRequestEntityObjectValid(Object object) {
        String error = null;

        if (object != null) {
            SubjectType subjectType = this.getSubjectType();
            if (SubjectType.ROLE.equals(subjectType) && !(object instanceof Role)) {
                error = resourceManager
                        .getMessage(SecurityResource.SECURITYSUBJECTRESOURCEBASE_ERRORMSG1);
            } else if (SubjectType.USERGROUP.equals(subjectType) && !(object instanceof UserGroup)) {
                error = resourceManager
                        .getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG_USREGROUP);
            } else if (SubjectType.USER.equals(subjectType) && !(object instanceof User)) {
                error = resourceManager
                        .getMessage(SecurityResource.SECURITYSUBJECTRESOURCEBASE_ERRORMSG2);
            } else if (SubjectType.URLRULE.equals(subjectType) && !(object instanceof UrlRule)) {
                error = resourceManager
                        .getMessage(SecurityResource.SECURITYSUBJECTRESOURCEBASE_ERRORMSG3);
            }
        } else {
            error = resourceManager.getMessage(SecurityResource.SECURITYSUBJECTRESOURCEBASE_ERRORMSG4);
        }

        if (error != null) {
            HttpException e = new HttpException(error);
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }
    }

    /**
     * getCustomVariableMap also calls this, so rendering a subject page runs the GET processing
     * again.
     */
    @Override
    public Object getResourceContent() {
        return processRequest(Method.GET, false);
    }

    @Override
    public boolean isUpdate() {
        // Relies on the subclass's existence check: a PUT on an existing name is an update and a
        // PUT on an unknown name is not.
        return this.isResourceExist();
    }

    @Override
    public void update(Object object) throws HttpException {
        processRequest(Method.PUT, false);
    }

    @Override
    public void doDelete() throws HttpException {
        processRequest(Method.DELETE, false);
    }

    /**
     * Builds the template variables for a subject page. With no security manager or no content,
     * the inherited map comes back unchanged. Otherwise content holds the subject as JSON, and
     * each unused entry lists names not yet attached to it. A role also gets the system user's
     * name and the service instances grouped by authorisation type.
     */
    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> customVariableMap = super.getCustomVariableMap();
        Manager securityManager = this.getSecurityManager();
        if (securityManager == null) {
            return customVariableMap;
        }
        Object content = getResourceContent();
        if (content == null) {
            return customVariableMap;
        }
        customVariableMap.put("content", getJsonValue(content));
        if (content instanceof User) {
            customVariableMap.put("userGroups", getJsonValue(securityManager.getAllUserGroup()));
            customVariableMap.put("unusedUserGroups", toJsonExcluding(securityManager.listUserGroups(),
                    ((User) content).userGroups));
            customVariableMap
                    .put("unusedRoles", toJsonExcluding(securityManager.listRoles(), ((User) content).roles));
        } else if (content instanceof UserGroup) {
            customVariableMap.put("unusedUsers", toJsonExcluding(securityManager.listUsers(),
                    ((UserGroup) content).users));
            customVariableMap.put("unusedRoles", toJsonExcluding(securityManager.listRoles(),
                    ((UserGroup) content).roles));
        } else if (content instanceof Role) {
            String[] users = ((Role) content).users;
            // portal角色权限中排除非当前角色的用户
            if (ProductTypeUtil.isPortal()) {
                // In portal mode, the users chosen by getPortalRoleExcludedUsers are added to the
                // exclusion list, so they are not offered as candidates for this role.
                List<String> portalRoleExcludedUsers = this.getPortalRoleExcludedUsers(((Role) content).name);
                if (CollectionUtils.isNotEmpty(portalRoleExcludedUsers)) {
                    users = ArrayUtils.addAll(users, portalRoleExcludedUsers.toArray(new String[0]));
                }
            }
            customVariableMap.put("unusedUsers", toJsonExcluding(securityManager.listUsers(), users));
            customVariableMap.put("unusedUserGroups", toJsonExcluding(securityManager.listUserGroups(),
                    ((Role) content).userGroups));

            // 获取系统用户
            customVariableMap.put("systemUser", securityManager.getSystemUser().name);

            // 服务资源权限
            List<String> privateInstances = new ArrayList<>();
            List<String> authenticatedInstances = new ArrayList<>();
            List<String> publicInstances = new ArrayList<>();
            // Sorts each instance name into one of three lists by its AuthorizeType. An entry
            // whose setting is null, or whose type is none of the three, lands in no list.
            for (Map.Entry<String, AuthorizeSetting> entry : securityManager.getInstanceAuthorisations()
                    .entrySet()) {
                AuthorizeSetting setting = entry.getValue();
                if (setting == null) {
                    continue;
                }
                if (AuthorizeType.PRIVATE.equals(setting.type)) {
                    privateInstances.add(entry.getKey());
                } else if (AuthorizeType.AUTHENTICATED.equals(setting.type)) {
                    authenticatedInstances.add(entry.getKey());
                } else if (AuthorizeType.PUBLIC.equals(setting.type)) {
                    publicInstances.add(entry.getKey());
                }

            }
            customVariableMap.put("privateInstances", getJsonValue(privateInstances));
            customVariableMap.put("authenticatedInstances", getJsonValue(authenticatedInstances));
            customVariableMap.put("publicInstances", getJsonValue(publicInstances));
        }
        return customVariableMap;
    }

    /**
     * Chooses the users to hide for a portal role. NOPASSWORD hides every user. PORTAL_VIEWER and
     * ADMIN pass every role except NOPASSWORD, and PORTAL_USER passes ADMIN, PORTAL_USER and
     * PORTAL_VIEWER. Any other role passes ADMIN and PORTAL_VIEWER. The roles go to listUsers as
     * its second argument, with the other two null.
     */
    protected List<String> getPortalRoleExcludedUsers(String rolename) {
        Manager securityManager = this.getSecurityManager();
        if (StringUtils.equals(rolename, "NOPASSWORD")) {
            return securityManager.listUsers();
        }
        List<String> roles = null;
        if (StringUtils.equals(rolename, "PORTAL_VIEWER")
                || StringUtils.equals(rolename, "ADMIN")) {
            roles = securityManager.listRoles();
            roles.remove("NOPASSWORD");
        } else if (StringUtils.equals(rolename, "PORTAL_USER")) {
            roles = Arrays.asList("ADMIN", "PORTAL_USER", "PORTAL_VIEWER");
        } else if (StringUtils.equals(rolename, "ADMIN")
                || StringUtils.equals(rolename, "PORTAL_USER")
                || StringUtils.equals(rolename, "PORTAL_VIEWER")) {
        } else {
            roles = Arrays.asList("ADMIN", "PORTAL_VIEWER");
        }
        return securityManager.listUsers(null, roles, null);
    }

    /**
     * Removes from all, in place, every entry that appears in excluding, and returns the rest as
     * JSON. Example: all [a, b, c] with excluding [b] gives the JSON of [a, c]. A null or empty
     * excluding array leaves all as it is.
     */
    private String toJsonExcluding(List<String> all, String[] excluding) {
        if (all != null && ArrayUtils.isNotEmpty(excluding)) {
            all.removeAll(Arrays.asList(excluding));
        }
        return getJsonValue(all);
    }

    public boolean isPartialUpdate() {
        // Compares the partialUpdate URL parameter case-insensitively: 'true' or 'TRUE' turns it
        // on, and a missing parameter or any other value gives false.
        return "true".equalsIgnoreCase((String) getURLParameter().get(partialUpdateParameter));
    }

    /**
     * 获取资源名称
     */
    protected String getResourceName(Request request, String parameter) {
        // Reads the named request attribute, drops everything from its last dot, then URL-decodes
        // the rest as UTF-8. Example: 'admins.json' becomes 'admins', and 'a.b.json' becomes
        // 'a.b'. A null request gives null.
        String resourceName = null;
        if (request != null) {
            resourceName = (String) request.getAttributes().get(parameter);
            if (StringUtils.isNotBlank(resourceName) && resourceName.lastIndexOf('.') != -1) {
                int index = resourceName.lastIndexOf('.');
                resourceName = resourceName.substring(0, index);
            }
            // Decoding after the cut keeps an encoded dot as part of the name: 'v1%2E2.json' is
            // cut to 'v1%2E2', which then decodes to 'v1.2'.
            resourceName = Reference.decode(resourceName, CharacterSet.UTF_8);
        }
        return resourceName;
    }
}
