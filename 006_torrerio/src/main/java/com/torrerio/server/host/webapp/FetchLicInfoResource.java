/*
 * Serves license details over HTTP GET: the path pattern matches the root and any sub-path, and
 * every match returns LicenseTool's current LicenseInfo without reading the request.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.util.LicenseInfo;
import com.torrerio.services.util.LicenseTool;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

@Path("/")
public class FetchLicInfoResource {

	@GET
	@Path("{url:(.*/)*.*}")
	public LicenseInfo getLicInfo(@Context HttpServletRequest request){
		return LicenseTool.getLicenseInfo();
	}
}
