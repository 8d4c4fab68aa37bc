/*
 * Resource for a single user group: applies the inherited GET, PUT and DELETE handling to the
 * USERGROUP subject type, with the group taken from the userGroupName request attribute.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.security.SubjectType;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 用户组 GET "{userGroupName}" 获取用户组值 PUT "{userGroupName}" 存放或更新用户组
 * DELETE "{userGroupName}" 删除用户组
 *
 */
public class UserGroupResource extends SecuritySubjectResourceBase {

    /**
     * 用户组名称
     */
    private String userGroupName;

    /** 构造UserGroupResource对象 */
    public UserGroupResource(Context context, Request request, Response response) {
        super(context, request, response);
        // getResourceName cuts the extension and URL-decodes the name, so a request for
        // 'editors.json' addresses the group 'editors'.
        userGroupName = getResourceName(request, "userGroupName");
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.USERGROUP;
    }

    /**
     * 判断当前资源是否存在
     *
     * @return <code>true</code>当前资源存在,<code>false</code>当前资源不存在
     */
    @Override
    public final boolean isResourceExist() {
        return getSecurityManager().getUserGroup(userGroupName) != null;
    }
}
