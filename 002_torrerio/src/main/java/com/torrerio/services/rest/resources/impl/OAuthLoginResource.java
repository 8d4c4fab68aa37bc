/*
 * Starts an OAuth2 login. `login` reads `configid`, finds the matching OAuth config, stores a
 * fresh random state in the session under "oauth_attribute_state", builds the callback URI, and
 * asks the injected `OAuth2Client` for the provider's authorization URL to redirect to.
 * `OAuthLoginCallbackResource` later checks that state and parses the config id back out of it. In
 * IAM mode an empty or unreachable authorization URL sends the user to the local login page
 * instead.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.HttpsCertificatesCheckUtil;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.services.security.OAuth2Client;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.cal10n.LocLogger;

public class OAuthLoginResource {

	private OAuth2Client oauthClient;

	protected static final LocLogger logger = LogUtil.getLocLogger(OAuthLoginResource.class);

	/**
	 * Shared source for the digits of every state value.
	 */
	private static final SecureRandom STATE_RANDOM = new SecureRandom();

	public OAuthLoginResource(OAuth2Client oauth2Client) {
		this.oauthClient = oauth2Client;
	}

	@GET
	public Object login(@Context HttpServletRequest request, @Context HttpServletResponse response)
			throws IOException {

		String queryString = request.getQueryString();
		Map<String, String> parameters = getParamaters(queryString);
		// This class's parser lowercases names and values, so "configId=3" is found under
		// "configid".
		String configId = parameters.get("configid");
		// Without a config id nothing is redirected and the response carries no entity.
		if (StringUtils.isBlank(configId)) {
			return null;
		}
		OAuthConfig config = findOAuthConfigById(configId);
		// An unknown config id likewise ends without a redirect.
		if (config != null) {
			String state = generateState(configId);
			request.getSession().setAttribute("oauth_attribute_state", state);
			String redirectUri;
			if ("WX".equals(config.loginType)) {
				// 微信的回调地址不带端口号
				redirectUri = request.getScheme() + "://" + config.redirectDomain + request.getRequestURI()
						+ "/callback";
			} else {
				// Non-WX providers get the server port and the "/callback" suffix; the callback
				// rebuilds the same form to exchange the code.
				redirectUri = request.getScheme() + "://" + config.redirectDomain + ":" + request.getServerPort()
						+ request.getRequestURI() + "/callback";
			}
			String oauthUrl = oauthClient.getRedirectURI(config.clientID, state, redirectUri);
			// The reachability probe only runs in IAM mode; a failed probe falls back to
			// `getRedirectUrl`.
			if (Tool.isIAM() && (StringUtils.isEmpty(oauthUrl) || !isRedirectUrlReachable(oauthUrl))) {
				response.sendRedirect(getRedirectUrl(config, request));
				return null;
			}
			// Outside IAM mode an empty URL ends the request without a redirect.
			if (StringUtils.isNotEmpty(oauthUrl))
				WebUtils.issueRedirect(request, response, oauthUrl);
		}
		return null;
	}

	/**
	 * 获取登录页面的跳转地址
	 */
	protected String getRedirectUrl(OAuthConfig config, HttpServletRequest request) {
		String redirectUri;
		// Other products use the fixed "/iserver/services/security/login" path rather than the
		// context path.
		redirectUri = request.getScheme() + "://" + config.redirectDomain + ":" + request.getServerPort()
				+ "/iserver/services/security/login";
		if (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType()))
			redirectUri = request.getScheme() + "://" + config.redirectDomain + ":" + request.getServerPort()
					+ request.getContextPath() + "/web-ui/login";
		// Removes CR and LF so the URL placed in the redirect header stays on one line.
		return RegExUtils.replaceAll(redirectUri, "[\n\r]", "");
	}

	/**
	 * 检查获取token的地址是否可用
	 */
	private boolean isRedirectUrlReachable(String url) throws IOException {
		// http
		if (!url.toLowerCase().startsWith("https")) {
			// For plain http, the URL counts as reachable only on status 200; any exception yields
			// false.
			HttpGet httpget = new HttpGet(url);
			@SuppressWarnings("resource")
			CloseableHttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse response = httpclient.execute(httpget);
				return response.getStatusLine().getStatusCode() == 200;
			} catch (Exception e) {
				return false;
			} finally {
				httpclient.close();
			}
		}
		// https
		else {
			SSLContext sslContext;
			try {
				// For https, the client is built from the shared SSL context and
				// `NoopHostnameVerifier`, so host names are not checked. Any failure here,
				// including building the context, yields false.
				sslContext = HttpsCertificatesCheckUtil.getSSLContext();
				SSLConnectionSocketFactory s = new SSLConnectionSocketFactory(sslContext, NoopHostnameVerifier.INSTANCE);
				CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(s).build();
				HttpGet httpget = new HttpGet(url);
				try {
					HttpResponse response = httpClient.execute(httpget);
					return response.getStatusLine().getStatusCode() == 200;
				} catch (ClientProtocolException e) {
					return false;
				} catch (IOException e) {
					return false;
				} finally {
					httpClient.close();
				}
			} catch (Exception e2) {
				return false;
			}

		}
	}

	/**
	 * Produces the config id, an "s", then 8 random digits; for configId "3" that is, for example,
	 * "3s04718265". The callback splits it at the first "s".
	 */
	private static String generateState(String configId) {
		return configId + "s" + RandomStringUtils.random(8, 0, 0, false, false, "0123456789".toCharArray(), STATE_RANDOM);
	}

	private static OAuthConfig findOAuthConfigById(String id) {
		Server server = ServerContainer.getCurrent();
		if (server == null) {
			return null;
		}
		List<OAuthConfig> list = server.getConfig().getOAuthConfigs();
		for (OAuthConfig item : list) {
			if (String.valueOf(item.id).equals(id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Differs from the callback's parser. A piece must split into exactly two non-empty parts, so
	 * "a=b=c" is dropped. Names and values are lowercased and not URL-decoded.
	 */
	public static Map<String, String> getParamaters(String queryString) {

		Map<String, String> result = new HashMap<String, String>();
		if (StringUtils.isBlank(queryString)) {
			return result;
		}
		String[] paramArray = StringUtils.split(queryString, '&');
		for (String param : paramArray) {
			if (StringUtils.isNotBlank(param)) {
				String[] nameValue = StringUtils.split(param, '=');
				if (nameValue.length == 2) {
					String name = StringUtils.lowerCase(StringUtils.trim(nameValue[0]));
					String value = StringUtils.lowerCase(StringUtils.trim(nameValue[1]));
					result.put(name, value);
				}
			}
		}
		return result;
	}
}
