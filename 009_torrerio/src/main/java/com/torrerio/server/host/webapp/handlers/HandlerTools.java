/*
 * Stores shared component objects as ServletContext attributes under fixed key names and reads
 * them back. Install methods do nothing for a null object and throw IllegalArgumentException for a
 * null context. Getters throw for a null context and return the attribute only when it is an
 * instance of the requested class; a null class means an unchecked cast.
 */
package com.torrerio.server.host.webapp.handlers;

import javax.servlet.ServletContext;

/**
 * <p>
 * 在ServletContext中存取组件对象的帮助类.
 * </p>
 */
public class HandlerTools {
	
	public final static String SPARKSERVERMANAGER = "sparkServerManager";

	public final static String REPOSITORYMANGER = "repositoryManager";

	public final static String BIGDATASERVER = "bigdataserver";

	public final static String PROCESSINGSERVER = "processingserver";

	public final static String MACHINELEARNINGSERVER = "machinelearningserver";

	/**
	 * 瓦片服务器对象保存到ServletContext时的属性名称.
	 */
	public final static String TILEMASTER_SERVLETCONTEXT_KEY = "tileMaster";

	public final static String CLUSTERREQUESTRESOLVER_ATTRNAME = "clusterRequestResolver";

	public final static String MapComponentHelper_SERVLETCONTEXT_KEY = "mapComponentHelper";

	public final static String SERVERSECURITYHELPER_ATTRNAME = "serverSecurityHelper";

	/**
	 * 把地图瓦片服务器对象保存到servlet上下文对象中.
	 * @param tileMaster 地图瓦片服务器对象，为null时不做任何操作.
	 * @param servletCtx servlet上下文对象.
	 */
	public static void installTileMasterToServletContext(Object tileMaster, ServletContext servletCtx) {
		if (tileMaster == null) {
			return;
		}
		if (servletCtx != null) {
			servletCtx.setAttribute(TILEMASTER_SERVLETCONTEXT_KEY, tileMaster);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Given a class, an attribute of another type gives null; given a null class, a mismatch only
	 * fails later at the caller's use of the result.
	 */
	public static <T> T getTileMasterFromServletContext(ServletContext servletCtx, 
			Class<T> clz) {
		if (servletCtx == null) {
			throw new IllegalArgumentException();
		}
		Object o = servletCtx.getAttribute(TILEMASTER_SERVLETCONTEXT_KEY);
		T toReturn = null;
		if (clz == null) {
			toReturn = (T) o;
		} else {
			if (clz.isInstance(o)) {
				toReturn = (T) o;
			}
		}
		
		return toReturn;
	}

	/**
	 * Generic form of the tile master getter for any attribute name; the same class rules apply.
	 */
	public static <T> T getAttrFromServletContext(ServletContext servletCtx,
			Class<T> clz, String attrName) {
		if (servletCtx == null) {
			throw new IllegalArgumentException();
		}
		Object o = servletCtx.getAttribute(attrName);
		T toReturn = null;
		if (clz == null) {
			toReturn = (T) o;
		} else {
			if (clz.isInstance(o)) {
				toReturn = (T) o;
			}
		}
		return toReturn;
	}
	
	/**
	 * The value is ignored when null, so this cannot be used to clear an attribute.
	 */
	public static void installAttrToServletContext(Object o,
			ServletContext servletCtx, String attrName) {
		if (o == null) {
			return;
		}
		if (servletCtx != null) {
			servletCtx.setAttribute(attrName, o);
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	public static void installMapComponentHelperToServletContext(Object o, ServletContext servletCtx) {
		if (o == null) {
			return;
		}

		if (servletCtx == null) {
			throw new IllegalArgumentException();
		}

		servletCtx.setAttribute(MapComponentHelper_SERVLETCONTEXT_KEY, o);
	}
	
	public static <T> T getMapComponentHelperFromServletContext(ServletContext servletCtx,
			Class<T> clz) {
		if (servletCtx == null) {
			throw new IllegalArgumentException();
		}
		
		Object o = servletCtx.getAttribute(MapComponentHelper_SERVLETCONTEXT_KEY);
		T toReturn = null;
		if (clz == null) {
			toReturn = (T) o;
		} else {
			if (clz.isInstance(o)) {
				toReturn = (T) o;
			}
		}
		return toReturn;
	}
	
	/**
	 * Unlike the other install methods, neither argument is checked here: a null helper reaches
	 * setAttribute, which under the Servlet specification removes the attribute, and a null
	 * context throws NullPointerException.
	 */
	public static void InstallServerSecurityHelper(ServletContext servletContext,ServerSecurityHelper helper) {
		servletContext.setAttribute(SERVERSECURITYHELPER_ATTRNAME, helper);
	}
	
	/**
	 * Returns null when the attribute is missing or is not a ServerSecurityHelper.
	 */
	public static ServerSecurityHelper getServerSecurityHelper(ServletContext servletContext) {
		if (servletContext == null) {
			throw new IllegalArgumentException();
		}
		Object o = servletContext.getAttribute(SERVERSECURITYHELPER_ATTRNAME);
		ServerSecurityHelper securityHelper = null;
		if (o instanceof ServerSecurityHelper) {
			securityHelper = (ServerSecurityHelper)o;			
		}
		
		return securityHelper;
	}
	
}
