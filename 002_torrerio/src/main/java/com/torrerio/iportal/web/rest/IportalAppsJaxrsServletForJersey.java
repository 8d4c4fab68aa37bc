/*
 * Points the inherited Jersey servlet at its application by a fully qualified class name string,
 * which is not updated if that class is renamed.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

/**
 * 具体 rest 服务及对外提供的接口，由 com.torrerio.iportal.apps.rest.IportalAppsJaxrsApplication 来定义。
 */
public class IportalAppsJaxrsServletForJersey extends JaxrsServletForJersey {
	private static final long serialVersionUID = 201406091006L;

	@Override
	protected String getJaxrsApplicationName() {
		return "com.torrerio.iportal.apps.rest.IportalAppsJaxrsApplication";
	}
}
