/*
 * Guards methods annotated with CSRFCheck. It rejects requests whose Referer, or Origin when
 * Referer is blank, points to an origin other than the request's own, unless a Tomcat or Jetty
 * CORS filter in the servlet context allows that origin. invoke finds the HttpServletRequest among
 * the method arguments and reads the allowed origins through getAllowedOrigins. It then compares
 * the scheme, host and port strings built by getOriginOf.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.ibase.jerse2ext.AnnotationMethodMatcher;
import com.torrerio.ibase.jerse2ext.MethodMatcher;
import com.torrerio.services.rest.HttpException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterRegistration;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class CSRFCheckMethodInterceptor implements MethodInterceptor {
	//如果配置了多个CorsFilter？
	public static final String CORSFILTER_CLASS_TOMCAT = "org.apache.catalina.filters.CorsFilter";
	private static final String JETTY_CORS_FILTER_CLASS = "org.eclipse.jetty.servlets.CrossOriginFilter";
	public static final String INITPARAM_ALLOW_ORIGIN_TOMCAT = "cors.allowed.origins";
	private static final String JETTY_ALLOW_ORIGIN_PARAM = "allowedOrigins";
	/**
	 * Selects the methods this interceptor applies to, by the CSRFCheck annotation.
	 */
	public static final MethodMatcher MATCHER = new AnnotationMethodMatcher(CSRFCheck.class); ;
	public CSRFCheckMethodInterceptor(){
		super();
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		HttpServletRequest request = getRequestFromArguments(invocation.getArguments());
		// Without a request argument or servlet context there is nothing to compare, so the call
		// proceeds unchecked.
		if(request==null || request.getServletContext()==null){
			return invocation.proceed();
		}
		String cors = getAllowedOrigins(request.getServletContext().getFilterRegistrations());
		String referer = request.getHeader("Referer");
		if (StringUtils.isBlank(referer)) {
			referer = request.getHeader("Origin");
		}
		String requestOrigin = getOriginOf(request.getRequestURL().toString());
		String refererOrigin = getOriginOf(referer);
		if (StringUtils.isNotBlank(referer) && !requestOrigin.equals(refererOrigin)) {
			if(StringUtils.isNotBlank(cors)){
				// The allowed list is comma-separated with whitespace stripped from each entry,
				// and a "*" entry admits any foreign origin.
				String[] corsList = StringUtils.stripAll(cors.split(","));
				if(ArrayUtils.contains(corsList, refererOrigin) || ArrayUtils.contains(corsList, "*")){
					return invocation.proceed();
				}
			}
			// A foreign origin that is not in the list, or any foreign origin when no CORS filter
			// lists origins, is refused with 400.
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "request referer is not valid, it may exist CSRF attack.");
		}
		return invocation.proceed();

	}

	/**
	 * Returns the allowed-origins parameter of the first registered Tomcat or Jetty CORS filter
	 * that has a non-blank value; if none has one, the result is blank or null.
	 */
	private String getAllowedOrigins(Map<String, ? extends FilterRegistration> filterRegistrations) {
		Set<String> keySet = filterRegistrations.keySet();
		String cors = "";
		if(CollectionUtils.isNotEmpty(keySet)){
			for (String key : keySet) {
				FilterRegistration filterRegistration = filterRegistrations.get(key);
				if(CORSFILTER_CLASS_TOMCAT.equals(filterRegistration.getClassName())){
					cors = filterRegistration.getInitParameter(INITPARAM_ALLOW_ORIGIN_TOMCAT);
				}else if(JETTY_CORS_FILTER_CLASS.equals(filterRegistration.getClassName())){
					cors = filterRegistration.getInitParameter(JETTY_ALLOW_ORIGIN_PARAM);
				}
				if(StringUtils.isNotBlank(cors)){
					return cors;
				}
			}
		}
		return cors;
	}

	private HttpServletRequest getRequestFromArguments(Object[] arguments) {
		if(ArrayUtils.isNotEmpty(arguments)){
			for (Object object : arguments) {
				if(object instanceof HttpServletRequest){
					return (HttpServletRequest)object;
				}
			}
		}
		return null;
	}

	private String getOriginOf(String urlStr) {
		String origin = "";
		try {
			URL url = new URL(urlStr);
			origin += (url.getProtocol() + "://" + url.getHost());
			if (url.getPort() != -1) {
				origin += (":" + url.getPort());
			}
		} catch (MalformedURLException e) {
		}
		return origin;
	}


}
