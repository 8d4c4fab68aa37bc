/*
 * Turns a Spring CannotCreateTransactionException caused by a failed JDBC connection into a 500
 * response whose JSON body carries a localized database-connection error; any other such exception
 * is rethrown.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.ext.ExceptionMapper;

import org.slf4j.cal10n.LocLogger;
import org.springframework.transaction.CannotCreateTransactionException;

public class CannotCreateTransactionExceptionMapper implements ExceptionMapper<CannotCreateTransactionException>{
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(CannotCreateTransactionExceptionMapper.class, resourceManager);
	
	@Override
	public Response toResponse(CannotCreateTransactionException exception) {
		ResponseBuilder responseBuilder = Response.serverError();
		MethodResult result = new MethodResult();
		// Matching is done on the message text, so only failures whose message contains that
		// phrase get the JSON body.
		if(exception.getMessage()!=null && exception.getMessage().contains("Could not open JDBC Connection for transaction")){
			String msg = resourceManager.getMessage(IPortalResource.DATABASEEXCEPTION_CONNECT_ERROR);
			HttpError error = new HttpError(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), msg);
			// The message is logged at warn level, and the full stack trace only at debug level.
			logger.warn(msg);
			logger.debug(msg, exception);
			result.setError(error);
			responseBuilder.header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON);
			responseBuilder.entity(result);
			return responseBuilder.build();							
		}else{
			// Other causes are not mapped here and are rethrown unchanged.
			throw exception;
		}
	}

}
