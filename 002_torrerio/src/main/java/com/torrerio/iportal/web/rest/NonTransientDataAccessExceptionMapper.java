/*
 * toResponse looks through the exception and its nested causes for a connection failure. On a
 * match, it logs the localized message at warn and the full stack trace at debug. It then returns
 * a server-error response whose JSON MethodResult carries a 500 HttpError with that message.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.sql.SQLNonTransientConnectionException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.slf4j.cal10n.LocLogger;
import org.springframework.dao.NonTransientDataAccessException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;

/**
 * 将数据库连接异常转换为 JSON 格式的 500 响应，其他异常继续抛出
 */
public class NonTransientDataAccessExceptionMapper implements
		ExceptionMapper<NonTransientDataAccessException> {
	/**
	 * Static and shared by the logger and by the message lookup, both of which use the
	 * IPortalResource bundle.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(
			NonTransientDataAccessExceptionMapper.class, resourceManager);
	@Override
	public Response toResponse(NonTransientDataAccessException arg0) {
		Response.ResponseBuilder builder = Response.serverError();
		MethodResult methodResult = new MethodResult();
		// Spring's contains checks the exception itself and each nested cause. For example, a
		// CannotGetJdbcConnectionException, which is itself a NonTransientDataAccessException,
		// matches directly, and so does any exception wrapping a
		// SQLNonTransientConnectionException.
		if (arg0.contains(SQLNonTransientConnectionException.class) || arg0.contains(CannotGetJdbcConnectionException.class)) {
			String msg = resourceManager
					.getMessage(IPortalResource.DATABASEEXCEPTION_CONNECT_ERROR);
			com.torrerio.services.rest.HttpError error = new HttpError(
					500, msg);
			logger.warn(msg);// 只打印异常描述。
			logger.debug(msg, arg0);// 打印堆栈信息。
			methodResult.setError(error);
			builder.header("Content-Type", "application/json");
			// 统一数据包装
			builder.entity(methodResult);
			return builder.build();
		} else {
		   // Any other non-transient data error, such as a DataIntegrityViolationException, is
		   // rethrown unchanged and left to other handling.
		   throw arg0;
		}
	}
}
