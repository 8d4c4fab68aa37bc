/*
 * Points the inherited Jersey servlet at IportalWebJaxrsApplication through a class name string
 * literal rather than a class reference.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

/**
 * 具体 rest 服务及对外提供的接口，由 {@link IportalWebJaxrsApplication}来定义。
 */
public class IportalWebJaxrsServletForJersey extends JaxrsServletForJersey {
	private static final long serialVersionUID = 20140516151030L;

	@Override
	protected String getJaxrsApplicationName() {
		return "com.torrerio.iportal.web.rest.IportalWebJaxrsApplication";
	}
}
