/*
 * Extracts a token from an HTTP request and logs the caller into Shiro from either a decoded
 * TokenInfo or JWT claims. getToken checks sources in a fixed order: Authorization header, query
 * string, cookie, then a header named after the token. The login methods validate their input,
 * build a token through BuiltInToken, call ShiroUtil.login, and then mark the request with the
 * subject and a logout flag.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.jose4j.jwt.JwtClaims;
import org.restlet.data.Status;

public class TokenRequestUtil {

	private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");

	/**
	 * Mutable shared field that getToken reassigns from Tool.getTokenName() on each call;
	 * getTokenFromQueryString reads it, so it relies on getToken having set it first.
	 */
	public static String TOKEN_STR;

	/**
	 * 请求头属性名
	 */
	public static final String AUTHORIZATION_STR = "Authorization";
	/**
	 * token类型
	 */
	public static final String BEARER_STR= "Bearer";
	/**
	 * http请求头referer属性名
	 */
	private final static String refererHeader = "referer";
	/**
	 * token保持时间
	 */
	public static final double HOLD_TIME  = 10.0;

	private TokenRequestUtil(){

	}

	/**
	 * 从url中获取token
	 * @param queryString
	 * @return
	 */
	public static String getTokenFromQueryString(String queryString) {
		if (queryString == null) {
			return null;
		}

		// Example: with TOKEN_STR "token", "a=1&token=abc" yields "abc". The match is
		// case-sensitive and the value is not URL-decoded.
		String[] splits = StringUtils.split(queryString, '&');
		String tokenStr = TOKEN_STR + "=";
		for (String split : splits) {
			if (split.startsWith(tokenStr)) {
				return split.substring(tokenStr.length());
			}
		}

		return null;
	}


	/**
	 * 获取客户端请求token
	 * @param request
	 * @return
	 */
	public static String getToken(HttpServletRequest request){
		String token = null;

		// Refreshed before any lookup so the query, cookie and header checks below use the current
		// configured name.
		TOKEN_STR = Tool.getTokenName();
		// 从header中获取token
		if(request.getHeaderNames() != null){
			Enumeration<String> e = request.getHeaderNames();
			while (e.hasMoreElements()){
				String name = e.nextElement();
				if(StringUtils.equalsIgnoreCase(AUTHORIZATION_STR,name)){
					String value = request.getHeader(name);
					if (StringUtils.isNotBlank(value)) {
						// Removes every "Bearer" in any letter case and then trims, so "Bearer
						// xyz" gives "xyz"; a header holding only "Bearer" is skipped.
						value = StringUtils.replaceIgnoreCase(value, BEARER_STR, StringUtils.EMPTY).trim();
						if (StringUtils.isNotBlank(value)){
							return value;
						}
					}
				}
			}
		}

		//从query中获取token
		token = getTokenFromQueryString(request.getQueryString());
		// Any query match wins, even an empty string, which comes from "token=" with nothing after
		// it.
		if (token != null) {
			return token;
		}


		// 从cookie中获取token
		if (request.getCookies() != null) {
			for (Cookie useCookie : request.getCookies()) {
				if (StringUtils.equalsIgnoreCase(useCookie.getName(), TOKEN_STR)) {
					token = useCookie.getValue();
					// An empty cookie value does not end the search, so a later matching cookie
					// can still supply the token.
					if (StringUtils.isNotEmpty(token)) {
						return token;
					}
				}
			}
		}

		if (request.getHeaderNames() != null) {
			String headerToken = request.getHeader(TOKEN_STR);
			if (StringUtils.isNotBlank(headerToken)) {
				return headerToken;
			}
		}

		// Null when nothing matched, or the empty string when the last matching cookie was empty.
		return token;
	}

	public static void login(HttpServletRequest request,HttpServletResponse response,TokenInfo tokenInfo) {
		if (tokenInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
		}
		UsernamePasswordToken token = buildTokenFromInfo(request, tokenInfo);
		loginWithToken(request,response, token);
	}

	/**
	 * Checks are ordered: a stored IP must equal the remote host exactly; only when there is no IP
	 * is the Referer required to start with the stored URL; expiry is checked last. A NONE-type
	 * token skips both binding checks.
	 */
	static UsernamePasswordToken buildTokenFromInfo( HttpServletRequest request,
																		TokenInfo tokenInfo) {
		if (tokenInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
		}
		String username = tokenInfo.userName;
		if (StringUtils.isNotEmpty(tokenInfo.ip)) {
			String currentRemoteHost = request.getRemoteHost();
			if (!tokenInfo.ip.equals(currentRemoteHost)) {
				throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
						resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
			}
		} else if (StringUtils.isNotEmpty(tokenInfo.refererURL)) {
			String referer = request.getHeader(refererHeader);
			if (StringUtils.isEmpty(referer) || !referer.startsWith(tokenInfo.refererURL)) {
				throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
						resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
			}
		}
		// Valid up to and including the expiry millisecond; rejected from the next millisecond on.
		if (System.currentTimeMillis() > tokenInfo.expirationTimeMillis) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
		}

		// The raw request token, fetched again through getToken, is passed to principal with the
		// "digestrealm" argument.
		UsernamePasswordToken token = new BuiltInToken(username)
				.principal(getToken(request), "digestrealm")
				.permission("denied:webmanager")
				.lookupPermission(true).lookupRole(true);
		return token;
	}

	public static void login(HttpServletRequest request,HttpServletResponse response,JwtClaims jwtClaims) {
		if (jwtClaims == null) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
		}
		UsernamePasswordToken token = buildTokenFromClaims(request, jwtClaims);
		loginWithToken(request,response, token);
	}

	/**
	 * 从JWT声明中取出用户名，封装为Token
	 *
	 * @param request
	 * @param jwtClaims
	 * @return token 非空
	 */
	static UsernamePasswordToken buildTokenFromClaims(HttpServletRequest request, JwtClaims jwtClaims) {
		if (jwtClaims == null) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
		}
		// No further validation: a missing claim leaves the username null, and a non-String claim
		// value throws ClassCastException.
		String username = (String) jwtClaims.getClaimValue("preferred_username");
		UsernamePasswordToken token = new BuiltInToken(username)
				.principal(getToken(request), "digestrealm")
				.permission("denied:webmanager")
				.lookupPermission(true).lookupRole(true);
		return token;
	}

	/**
	 * Both request attributes are set only after ShiroUtil.login returns, so a failed login leaves
	 * the request unmarked.
	 */
	private static void loginWithToken(HttpServletRequest request, HttpServletResponse response, UsernamePasswordToken token) {
		ShiroUtil.login(request, response, token );
		// 将登录后的 subject 放入 request
		request.setAttribute("subject", SecurityUtils.getSubject());
		// 标记该请求处理完成后需要登出
		request.setAttribute("logout", "true");
	}
}
