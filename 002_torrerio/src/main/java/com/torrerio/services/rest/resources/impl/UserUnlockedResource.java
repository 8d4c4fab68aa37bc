/*
 * Unlocks a user account whose name is the raw request body text. As with locking, the constructor
 * fills an operation-log record from the caller's principal, client address and request URL.
 * Validation only writes a debug line, and the resource always reports itself as existing. There
 * is no comparison with the caller's own name, so any name, including the caller's, goes straight
 * to the security manager's unlockUser.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import org.apache.shiro.SecurityUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

public class UserUnlockedResource extends SecuritySubjectResourceBase {
    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(UserUnlockedResource.class, resourceManager);
    protected static final OperationResourceManager operationResource = new OperationResourceManager("com.torrerio.services.rest.SecurityResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(UserUnlockedResource.class, operationResource);
    private OperationLogBasicInfo operationLogInfo = new OperationLogBasicInfo();

    public UserUnlockedResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Needs an authenticated subject, because a null principal makes toString throw during
        // construction.
        operationLogInfo.userName = SecurityUtils.getSubject().getPrincipal().toString();
        operationLogInfo.clientAddress = request.getClientInfo().getAddress();
        operationLogInfo.requestURL = request.getResourceRef().toString();
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.USER;
    }

    @Override
    public Object getRequestEntityObject() {
        // The body text is used as the user name as it stands, with no parsing or trimming.
        return getRequest().getEntityAsText();
    }

    @Override
    public void checkRequestEntityObjectValid(Object requestEntityObject) {
        logger.debug("checkRequestEntityObjectValid");
    }

    @Override
    public void update(Object requestEntityObject) {
        unlockUser((String) requestEntityObject);
    }

    private void unlockUser(String userName) {
        Manager securityManager = getSecurityManager();
        securityManager.unlockUser(userName);
        // Logged only after unlockUser returns normally; the log record fields were fixed when the
        // resource was constructed.
        operationLogger.info(operationResource.getMessage(SecurityResource.USERUNLOCKEDRESOURCE_USER_UNLOCKED, userName) + operationLogInfo);
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }


}
