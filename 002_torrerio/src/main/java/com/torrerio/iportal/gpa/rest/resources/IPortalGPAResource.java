/*
 * JAX-RS endpoints under /gpa, reached through GPAIndexResource's "/" locator. Each endpoint
 * passes straight to the injected GPAComponent, which does all the work.
 */
package com.torrerio.iportal.gpa.rest.resources;

import com.torrerio.iportal.gpa.commontypes.GPACallbackParam;
import com.torrerio.iportal.gpa.component.GPAComponent;
import com.torrerio.iportal.gpa.resource.GPAResource;
import com.torrerio.iportal.gpa.rest.JaxrsResource;
import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.services.rest.MethodResult;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IPortalGPAResource {

    private static ResourceManager resourceManager = new ResourceManager(GPAResource.class);

    /**
     * Localized logger whose message text comes from the GPAResource keys.
     */
    protected static LocLogger logger = new LocLoggerFactory(resourceManager).getLocLogger(IServerGPAResource.class);

    @Autowired
    GPAComponent gpaComponent;

    /**
     * GET /gpa/sensitive-tools returns the component's list unchanged.
     */
    @Path("/sensitive-tools")
    @GET
    public List<String> getSensitiveTools(){
        return gpaComponent.getSensitiveTools();
    }

    /**
     * POST /gpa/web-gpa-extension/callback turns the request body into a GPACallbackParam and
     * returns the component's MethodResult as the response.
     */
    @POST
    @Path("/web-gpa-extension/callback")
    public MethodResult updateDataStatus(GPACallbackParam callbackParam){
        return gpaComponent.callbackUpdateDataStatus(callbackParam);
    }
}
