/*
 * Shiro session listener that removes a session's ID from IServerSessionManager.sidMapper when the
 * session stops or expires, using sidMapper's inverse view keyed by the ID string. On expiration
 * it first writes an operation-log entry with the user name and client host, but only for sessions
 * that hold principals.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListener;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.slf4j.cal10n.LocLogger;

/**
 * SessionListener监听接口实现类，会话停止或过期时移除对应的会话ID映射
 */
public class LogSessionListener implements SessionListener {

	protected final static OperationResourceManager operationResource = new OperationResourceManager("com.torrerio.services.rest.SecurityResource");
	protected static LocLogger operationLocLogger = LogUtil.getOperationLocLogger(LogSessionListener.class, operationResource);

	@Override
	public void onStart(Session session) {
		//Not used for now, place holder
	}

	@Override
	public void onStop(Session session) {
		// Removes the entry keyed by this session's ID string through the inverse view.
		IServerSessionManager.sidMapper.inverse().remove( session.getId().toString());
	}

	@Override
	public void onExpiration(Session session) {
		// Only sessions that hold principals under Shiro's key are logged; others just lose their
		// mapping.
		Object object = session.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY );
		if (object instanceof PrincipalCollection) {
			OperationLogBasicInfo operationLogBasicInfo = new OperationLogBasicInfo();
			operationLogBasicInfo.userName = ((PrincipalCollection) object).getPrimaryPrincipal().toString();
			operationLogBasicInfo.clientAddress = session.getHost();
			operationLocLogger.info(operationResource.getMessage(SecurityResource.SESSION_LISTENER_SESSION_EXPIRE, operationLogBasicInfo.userName) + operationLogBasicInfo);
		}
		// Runs for every expired session, logged or not.
		IServerSessionManager.sidMapper.inverse().remove( session.getId().toString());
	}

}
