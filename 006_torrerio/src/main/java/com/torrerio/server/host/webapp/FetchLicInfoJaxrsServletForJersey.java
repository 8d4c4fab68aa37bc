/*
 * Jersey servlet for the license-info endpoint; it names FetchLicInfoJaxrsApplication by a fully
 * qualified string, so moving or renaming that class means updating this literal.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.JaxrsServletForJersey;

public class FetchLicInfoJaxrsServletForJersey extends JaxrsServletForJersey {

	private static final long serialVersionUID = -232445206939797252L;

	@Override
	protected String getJaxrsApplicationName() {
		return "com.torrerio.server.host.webapp.FetchLicInfoJaxrsApplication";
	}
}
