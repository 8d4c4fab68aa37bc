/*
 * Decides whether a service URL answers, for the offline monitor, and logs a warning when it does
 * not.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class CheckUrlTask{
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(CheckUrlTask.class,resourceManager);
	
	/**
	 * Status codes handed to UrlTool.checkUrlActive as acceptable responses; the list has no 5xx
	 * code and contains neither 404 nor 410.
	 */
	private static final int[] httpStatusCodes = new int[]{100,101,102,103,200,201,202,203,204,205,206,207,208,226,300,301,302,303,304,305,306,307,308,400,401,402,403,405,406,407,409,411,412,413,414,415,416,417,418,421,422,423,424,425,426,428,429,431};
	/**
	 * @param Url 支持http或者https的url
	 * @return 可以正常访问返回true，否则返回false
	 */
	boolean isUrlActive(String Url) {
		Map<String, String> headersMap  = new HashMap<>();
		ActionOnCondition
		.of(Url.contains("&monitorReferer="))
		.ifTrue(() -> {
			// The text after the '&monitorReferer=' marker, up to any second marker, becomes the
			// Referer header; for example ...?a=1&monitorReferer=R sends Referer R. The marker
			// itself stays in the requested URL.
			headersMap.put("Referer", (Url.split("&monitorReferer="))[1]);
		});
		boolean urlActive = UrlTool.checkUrlActive(Url, headersMap, null, httpStatusCodes);
		ActionOnCondition
		.of(urlActive)
		.orElse(() -> logger.warn(resourceManager.getMessage(IPortalResource.CHECKURLTASK_OFFLINEORNOTEXIST,StringUtils.substringBefore(Url, "?"))));
		return urlActive;
	}
}
