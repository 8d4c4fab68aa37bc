/*
 * Decorates a ServletConfig by forwarding each of its four methods to the wrapped instance, so a
 * subclass can override single methods.
 */
package com.torrerio.server.impl;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * ServletConfig 的封装类，将调用转发给被封装的 ServletConfig。
 */
public class ServletConfigWrapper implements ServletConfig {

	/**
	 * Subclasses reach the wrapped config through this field.
	 */
	protected ServletConfig scConfig;
	
	public ServletConfigWrapper(ServletConfig sc) {
		scConfig = sc;
	}


	@Override
	public String getServletName() {
		return scConfig.getServletName();
	}


	@Override
	public ServletContext getServletContext() {
		return scConfig.getServletContext();
	}


	@Override
	public String getInitParameter(String name) {
		return scConfig.getInitParameter(name);
	}


	@Override
	public Enumeration<String> getInitParameterNames() {
		return scConfig.getInitParameterNames();
	}

}
