/*
 * Locks a user account named in the raw request body, and refuses when that name equals the
 * caller's own principal. The constructor captures the caller's principal, client address and
 * request URL into an operation-log record, which is appended to the success log line. Validation
 * only writes a debug line, and the resource always reports itself as existing. The entity text
 * therefore reaches the security manager's lockUser unchanged, together with a fixed far-future
 * lock time.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.time.Instant;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class UserLockedResource extends SecuritySubjectResourceBase {
    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(UserLockedResource.class, resourceManager);

    protected static final OperationResourceManager operationResource = new OperationResourceManager("com.torrerio.services.rest.SecurityResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(UserLockedResource.class, operationResource);
    private OperationLogBasicInfo operationLogInfo = new OperationLogBasicInfo();

    /**
     * Fixed far-future instant in epoch milliseconds, passed as the lock time for every lock this
     * resource makes.
     */
    private static final Long permanentLockTime = Instant.parse("9999-01-01T00:00:00Z").toEpochMilli();

    public UserLockedResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Needs an authenticated subject, because a null principal would make toString throw here,
        // before any request handling.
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
        // The whole body text is the target user name; no JSON or form parsing is applied.
        return getRequest().getEntityAsText();
    }

    @Override
    public void checkRequestEntityObjectValid(Object requestEntityObject) {
        logger.debug("checkRequestEntityObjectValid");
    }

    @Override
    public void update(Object requestEntityObject) {
        lockUser((String) requestEntityObject);
    }

    private void lockUser(String userName) {
        Manager securityManager = getSecurityManager();
        // StringUtils.equals is null-safe and case-sensitive, so a name that differs from the
        // caller's only in case is not blocked here.
        if (StringUtils.equals(SecurityUtils.getSubject().getPrincipal().toString(), userName)) {
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, "You cannot lock yourself.");
        }
        securityManager.lockUser(userName, permanentLockTime);
        // The line is logged only after lockUser returns normally; if lockUser throws, nothing is
        // logged.
        operationLogger.info(operationResource.getMessage(SecurityResource.USERLOCKEDRESOURCE_USER_LOCKED, userName) + operationLogInfo);
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }


}
