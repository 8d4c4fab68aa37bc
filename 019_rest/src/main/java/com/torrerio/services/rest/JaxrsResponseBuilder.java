/*
 * Turns a MethodResult into a JAX-RS Response, choosing the status from the result's state, or
 * wraps any entity with a status the caller gives.
 */
package com.torrerio.services.rest;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

/**
 * Jaxrs响应信息构建器，用于封装用户对资源操作后的请求结果
 * 
 */
public class JaxrsResponseBuilder {
	/**
	 * 构建请求成功后的响应信息
	 * 
	 * @param result
	 *		  请求结果对象
	 * @return
	 *		  响应信息
	 */
	public Response newResponse(MethodResult result) {
		return buildResponse(result);
	}

	/**
	 * 根据请求调用结果构建响应信息
	 * 
	 * @param result
	 *		  请求结果对象
	 * @return
	 *		  响应信息
	 */
	private static Response buildResponse(MethodResult result) {
		// Starts at 200, but every branch overrides it. A null result gives 204. A new resource
		// location gives 201 with the result as body, even when an error is also set. An error or
		// a failure gives the error's code, or 500 when the result failed without an error. Plain
		// success clears the body and gives 204.
		Response.ResponseBuilder builder = Response.ok();
		if (result == null) {
			builder.status(HttpServletResponse.SC_NO_CONTENT);
			return builder.build();
		}
		builder.entity(result);
		HttpError error = result.getError();
		if (result.getNewResourceLocation() != null) {
			builder.status(Response.Status.CREATED);
		} else if (error != null || !result.isSucceed()) {
			int code = (error == null ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : error.getCode());
			builder.status(code);
		} else {
			builder.entity(null);
			builder.status(HttpServletResponse.SC_NO_CONTENT);
		}
		return builder.build();
	}

	public Response newResponse(Object responseEntityObj, int code) {
		// The code is not checked, so any int is passed to the builder as given, with whatever
		// entity comes with it, null included.
		Response.ResponseBuilder builder = Response.ok();
		builder.status(code);
		builder.entity(responseEntityObj);

		return builder.build();
	}

}
