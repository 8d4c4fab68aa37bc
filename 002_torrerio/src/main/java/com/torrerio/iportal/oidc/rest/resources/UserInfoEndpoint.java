/*
 * Returns user information for a bearer access token. The token is taken from the Authorization
 * header and decoded against the request's issuer. Its scope claim must include openid, and its
 * sub claim becomes both sub and name. The nickname, which also fills preferred_username, is
 * looked up by that name.
 */
package com.torrerio.iportal.oidc.rest.resources;

import com.torrerio.iportal.oidc.commontypes.UserInfoResponse;
import com.torrerio.iportal.oidc.components.IJwksComponent;
import com.torrerio.iportal.oidc.components.IOIDCUserInfoComponent;
import com.torrerio.iportal.oidc.rest.JaxrsResource;
import com.torrerio.iportal.oidc.util.Tool;
import com.torrerio.services.rest.HttpException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 用于获取当前 Token 对应的用户信息
 *
 */
@JaxrsResource
public class UserInfoEndpoint {

    /**
     * The match is case-sensitive and includes the space, so the substring after it is the raw
     * token.
     */
    public static final String BEARER = "Bearer ";

    @Autowired
    private IJwksComponent jwksComponent;
    @Autowired
    private IOIDCUserInfoComponent oidcUserInfoComponent;

    /***
     * 获取当前 Token 对应的用户信息
     * 
     * @param request 当前请求，用于获取认证头信息
     * @return 返回用户信息
     * @throws HttpException 如果没有提供 access_token 或对应凭证无效，则返回错误
     */
    @GET
    public UserInfoResponse getUserInfo(@Context HttpServletRequest request) {

        // 验证 Access Token
        String accessToken;
        JwtClaims claims;
        // A missing header, or any scheme other than "Bearer ", fails with invalid_token before
        // any decoding.
        String authHeader = request.getHeader("Authorization");
        if (StringUtils.isBlank(authHeader) || !authHeader.startsWith(BEARER)) {
            throw new HttpException(400, "invalid_token");
        }
        accessToken = authHeader.substring(BEARER.length());
        String iss = Tool.getIss(request);
        // Decoding uses the issuer derived from this request.
        claims = this.jwksComponent.decodeJwt(accessToken, iss);

        UserInfoResponse userInfoResponse = new UserInfoResponse();
        try {
            // 检查权限范围
            String scope = claims.getStringClaimValue("scope");
            // An absent scope claim reads as null and fails the blank test. The openid check is a
            // substring test, so "openid profile" passes and "profile email" fails.
            if (StringUtils.isBlank(scope) || !scope.contains("openid")) {
                throw new HttpException(400, "invalid_token");
            }

            userInfoResponse.sub = claims.getStringClaimValue("sub");
        } catch (MalformedClaimException e) {
            throw new HttpException(400, "invalid_token");
        }

        // 处理用户信息
        // 当前实现直接使用登录名作为总是可获取的信息
        userInfoResponse.name = userInfoResponse.sub;
        // The nickname is looked up by the login name. The same value also serves as
        // preferred_username below.
        userInfoResponse.nickname = oidcUserInfoComponent.getNickname(userInfoResponse.name);
        userInfoResponse.preferred_username = userInfoResponse.nickname;

        return userInfoResponse;
    }

}
