/*
 * Turns an incoming servlet request into a HAR entry and hands it to a thread pool that appends
 * the entry to a HAR file. The request part comes from convertToHarRequest, which gathers the
 * method, full URL, cookies, headers, query parameters and, for POST or PUT, the body text. The
 * response, cache and timing parts are filled with zero and empty values, since only the request
 * is recorded. Writing happens later in a HarLogTask, so writeHarFile returns before the entry
 * reaches disk.
 */
package com.torrerio.server.host.webapp.handlers;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import edu.umass.cs.benchlab.har.HarCache;
import edu.umass.cs.benchlab.har.HarContent;
import edu.umass.cs.benchlab.har.HarCookie;
import edu.umass.cs.benchlab.har.HarCookies;
import edu.umass.cs.benchlab.har.HarEntry;
import edu.umass.cs.benchlab.har.HarEntryTimings;
import edu.umass.cs.benchlab.har.HarHeader;
import edu.umass.cs.benchlab.har.HarHeaders;
import edu.umass.cs.benchlab.har.HarPostData;
import edu.umass.cs.benchlab.har.HarPostDataParams;
import edu.umass.cs.benchlab.har.HarQueryParam;
import edu.umass.cs.benchlab.har.HarQueryString;
import edu.umass.cs.benchlab.har.HarRequest;
import edu.umass.cs.benchlab.har.HarResponse;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

public class HttpArchiveTool {

	private static ResourceManager resources = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
	private static LocLogger logger = LogUtil.getLocLogger(HttpArchiveTool.class, resources);
	/**
	 * Twenty threads are shared by all callers, but HarLogTask holds one global lock while
	 * writing, so at most one of them writes at a time and the others wait.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(20);

	@VisibleForTesting
	protected static void setExecutorService(ExecutorService epExecutorService) {
		executor = epExecutorService;
	}

	/**
	 * 输出Http请求数据，写入到Har文件中
	 * 
	 * @param request
	 * @param file
	 * @throws IOException
	 */
	public static void writeHarFile(HttpServletRequest request, File file) throws IOException {
		HarRequest httpRequest = convertToHarRequest(request);
		// Response status 0 and content size 0.
		HarResponse response = new HarResponse(0, null, null, new HarCookies(), new HarHeaders(), new HarContent(0L, null), null);
		HarEntryTimings timings = new HarEntryTimings(0L, 0L, 0L);

		HarEntry entry = new HarEntry(new Date(), 0L, httpRequest, response, new HarCache(), timings);
		HarLogTask task = new HarLogTask(entry, file);
		// The returned Future is not kept, so the caller never learns whether the write succeeded.
		executor.submit(task);
	}

	/**
	 * 转换HttpServletRequest为HarRequest
	 * 
	 * @param request
	 * @return
	 */
	protected static HarRequest convertToHarRequest(HttpServletRequest request) {
		HarPostData postData = null;

		String method = request.getMethod();
		String url = request.getRequestURL()
				.toString();
		String queryString = request.getQueryString();
		if (queryString != null && !queryString.equals("")) {
			url += ("?" + queryString);
		}

		// Always HTTP/1.1, whatever protocol the request actually used.
		String httpVersion = "HTTP/1.1";

		HarCookies cookies = createCookies(request.getCookies());
		HarHeaders headers = createHeaders(request);
		HarQueryString queryStrings = createQueryString(request);
		// The method check ignores case, so "post" also gets a body.
		if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
			postData = createPostData(request);
		}

		HarRequest httpRequest = null;
		// postData can still be null for POST or PUT when reading the body failed; the request is
		// then built without a body.
		if (postData != null) {
			httpRequest = new HarRequest(method, url, httpVersion, cookies, headers, queryStrings, postData, -1L, -1L, null);
		} else {
			// In HAR, -1 for the header and body sizes means the size is unknown.
			httpRequest = new HarRequest(method, url, httpVersion, cookies, headers, queryStrings, -1L, -1L);
		}

		return httpRequest;
	}

	private static HarPostData createPostData(HttpServletRequest request) {
		HarPostData postData = null;
		String mimeType = request.getContentType();
		String content = "";
		try {
			// The body is read only when available() reports bytes that can be read without
			// blocking; otherwise the content stays the empty string.
			if (request.getInputStream()
					.available() != 0) {
				// Reads the request input stream to its end with the request's declared character
				// encoding.
				content = IOUtils.toString(request.getInputStream(), request.getCharacterEncoding());
			}
			// The parameter list is left empty, so the body is kept only as raw text.
			HarPostDataParams params = new HarPostDataParams();
			postData = new HarPostData(mimeType, params, content, null);
		} catch (IOException e) {
			// On failure the method returns null.
			logger.debug(e.getMessage(), e.getCause());
		}
		return postData;
	}

	private static HarQueryString createQueryString(HttpServletRequest request) {
		HarQueryString result = new HarQueryString();
		String queryString = request.getQueryString();
		if (queryString == null || queryString.equals("")) {
			return result;
		}

		// Values are not URL-decoded. Example: "a=1&b&c=x=y&d=" keeps only a=1, because "b" and
		// "d=" split into one part and "c=x=y" into three, and each of those is skipped.
		String[] params = queryString.split("&");
		for (String param : params) {
			String[] nameValue = param.split("=");
			if (2 == nameValue.length) {
				result.addQueryParam(new HarQueryParam(nameValue[0], nameValue[1]));
			}
		}

		return result;
	}

	private static HarHeaders createHeaders(HttpServletRequest request) {
		HarHeaders result = new HarHeaders();
		Enumeration<?> headerNames = request.getHeaderNames();
		// One HAR header per name, using getHeader, which returns only the first value of a
		// repeated header.
		while (headerNames.hasMoreElements()) {
			String name = (String) headerNames.nextElement();
			String value = request.getHeader(name);
			HarHeader header = new HarHeader(name, value);
			result.addHeader(header);
		}
		return result;
	}

	private static HarCookies createCookies(Cookie[] cookies) {
		HarCookies result = new HarCookies();
		// getCookies returns null when the request has no cookies, which here yields an empty
		// cookie list.
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				result.addCookie(createCookie(cookie));
			}
		}
		return result;
	}

	private static HarCookie createCookie(Cookie cookie) {
		String name = cookie.getName();
		String value = cookie.getValue();
		return new HarCookie(name, value);
	}
}
