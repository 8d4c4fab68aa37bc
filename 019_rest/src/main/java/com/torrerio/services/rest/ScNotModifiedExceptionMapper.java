/*
 * Turns a thrown ScNotModifiedException into an HTTP 304 response with no body. The @Provider
 * annotation lets the JAX-RS runtime find this mapper.
 */
package com.torrerio.services.rest;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * 把 ScNotModifiedException 映射为不带内容的 304 应答。
 */
@Provider
public class ScNotModifiedExceptionMapper implements ExceptionMapper<ScNotModifiedException> {
    @Override
    public Response toResponse(ScNotModifiedException exception) {
        // The exception's message is dropped, because a 304 response carries no entity.
        return Response.status(HttpServletResponse.SC_NOT_MODIFIED).build();
    }
}
