/*
 * Sets a fixed status on the builder that ResponseBuilderInterceptor produces, e.g. 201 instead of
 * the default 200.
 */
package com.torrerio.ibase.jerse2ext;

import javax.ws.rs.core.Response;

public class ResponseStatusInterceptor extends ResponseBuilderInterceptor {

	private int status;
	
	public ResponseStatusInterceptor(int paramStatus) {
		status = paramStatus;
	}

	@Override
	protected void process(Response.ResponseBuilder builder) {
		builder.status(status);
	}

	 
}
