/*
 * Answers a GET with a MethodResult marked succeeded, without consulting any component.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.services.rest.MethodResult;

import javax.ws.rs.GET;

@JaxrsResource
public class MessagesResource extends IportalJaxrsResourceBase {


    @GET
    public MethodResult get() {
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(true);
        return methodResult;
    }


}
