/*
 * Obtains and renews Keycloak tokens through the OpenID Connect token endpoint, and checks whether
 * a Shiro subject that holds a Keycloak OIDC profile is still logged in. tokenExchange and
 * refreshToken each build a form-encoded body and pass it to fetchAccessTokenBase. That method
 * posts the body with HTTP Basic client credentials, using a client from the buildClient supplier,
 * and turns a successful JSON reply into a string map. checkSubject ties these together: when the
 * stored profile has expired, it refreshes with the profile's refresh token and hands the new
 * token map to a caller-supplied login callback before asking the subject whether it is
 * authenticated. Collaborators such as the HTTP client come from protected static function fields
 * that every caller shares.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;

import io.buji.pac4j.subject.Pac4jPrincipal;

import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.function.TriFunction;
import org.apache.commons.net.util.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.pac4j.oidc.profile.keycloak.KeycloakOidcProfile;
import org.slf4j.cal10n.LocLogger;

public class KeycloakUtil {


    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String REFRESH_EXPIRES_IN = "refresh_expires_in";
    /**
     * fetchAccessTokenBase takes a new client from this supplier on each call and closes it after
     * one request, so whatever is assigned here must return a fresh client each time.
     */
    protected static Supplier<CloseableHttpClient> buildClient =KeycloakUtil::buildClient;

    protected static Supplier<org.apache.shiro.mgt.SecurityManager> securityManagerSupplier = SecurityUtils::getSecurityManager;

    protected static Function<String,JsonWebSignature> getJsonWebSignature = JwtUtil::getJsonWebSignature;
    protected static TriFunction<KeycloakConfig, JsonWebSignature,String, Optional<JwtClaims>> decodeJwtFromKeycloak
            = (keycloakConfig, jsonWebSignature, s) -> JwtUtil.decodeJwtFromKeycloak(keycloakConfig, jsonWebSignature, s);
    protected static final OperationResourceManager operationResource = new OperationResourceManager("com.torrerio.services.rest.SecurityResource");
    protected static LocLogger operationLocLogger = LogUtil.getOperationLocLogger(KeycloakUtil.class, operationResource);

    /**
     * 判断当前主体中是否包含keycloak认证信息
     *
     * @param currentSubject 当前主体
     * @return true - 包含 false - 不包含
     */
    protected static boolean containsPac4jPrincipal(Subject currentSubject) {
        // All three checks must pass: a principal collection, a Pac4jPrincipal in it, and a
        // profile that is a KeycloakOidcProfile; the && chain stops at the first failure, so a
        // missing principal never reaches getProfile.
        return currentSubject.getPrincipals() != null
                && currentSubject.getPrincipals().oneByType(Pac4jPrincipal.class) != null
                && (currentSubject.getPrincipals().oneByType(Pac4jPrincipal.class)).getProfile() instanceof KeycloakOidcProfile;
    }

    /**
     * 交换token
     *
     * @param preExchangeJwt 交换前的jwt
     * @param keycloakConfig keycloak配置
     * @param audience       交换token的客户端id
     * @return 交换后的Token结果
     */
    public static Map<String, String> tokenExchange(String preExchangeJwt, KeycloakConfig keycloakConfig, String audience) {
        Map<String, String> result = new HashMap<>();
        // The incoming JWT is pre-loaded under access_token so that every early return and every
        // failed exchange still gives the caller a usable token map.
        result.put(ACCESS_TOKEN, preExchangeJwt);
        if (keycloakConfig == null || !keycloakConfig.isEnable() || StringUtils.isEmpty(preExchangeJwt)) {
            return result;
        }
        // With baseUri B and realm R this yields B/realms/R/protocol/openid-connect/token, the
        // same endpoint that refreshToken builds.
        String uri = keycloakConfig.getBaseUri() + "/realms/" + keycloakConfig.getRealm() + "/protocol/openid-connect/token";
        Map<String, String> tokenMap = doTokenExchange(preExchangeJwt, uri, keycloakConfig, audience);
        // 失败时使用配置中的客户端id重试
        if (tokenMap.isEmpty()) {
            tokenMap = doTokenExchange(preExchangeJwt, uri, keycloakConfig, keycloakConfig.getClientId());
        }
        // Example: if both exchanges fail, the caller gets {access_token: preExchangeJwt} and
        // nothing else; otherwise it gets the full map parsed from the server reply.
        return tokenMap.isEmpty() ? result : tokenMap;
    }

    /**
     * Sends a token-exchange grant that asks for a refresh-token type. The form carries the
     * configured client id as audience and this method's audience argument as client_id, while the
     * Basic header still uses the configured client id and secret.
     */
    protected static Map<String, String> doTokenExchange(String preExchangeJwt, String uri, KeycloakConfig keycloakConfig, String audience) {
        HttpEntity httpEntity = EntityBuilder.create()
                .setParameters(
                        new BasicNameValuePair("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange"),
                        new BasicNameValuePair("subject_token", preExchangeJwt),
                        new BasicNameValuePair("requested_token_type","urn:ietf:params:oauth:token-type:refresh_token"),
                        new BasicNameValuePair("audience", keycloakConfig.getClientId()),
                        new BasicNameValuePair("client_id", audience)
                )
                .setContentType(ContentType.APPLICATION_FORM_URLENCODED)
                .build();
        return fetchAccessTokenBase(uri, httpEntity, keycloakConfig);
    }


    /**
     * 刷新token
     *
     * @param preRefreshToken 刷新前的token
     * @param keycloakConfig  keycloak配置
     * @param azp             token中的azp
     * @return 刷新后的Token结果
     */
    public static Map<String, String> refreshToken(String preRefreshToken, KeycloakConfig keycloakConfig, String azp) {
        // Unlike tokenExchange there is no fallback token: a missing or disabled config, or an
        // empty refresh token, gives an empty map, which checkSubject treats as a failed refresh.
        if (keycloakConfig == null || !keycloakConfig.isEnable() || StringUtils.isEmpty(preRefreshToken)) {
            return new HashMap<>();
        }
        String uri = keycloakConfig.getBaseUri() + "/realms/" + keycloakConfig.getRealm() + "/protocol/openid-connect/token";

        HttpEntity httpEntity = EntityBuilder.create()
                .setParameters(
                        new BasicNameValuePair("grant_type", "refresh_token"),
                        new BasicNameValuePair("refresh_token", preRefreshToken),
                        new BasicNameValuePair("client_id", azp)
                )
                .setContentType(ContentType.APPLICATION_FORM_URLENCODED)
                .build();
        Map<String, String> tokenMap = fetchAccessTokenBase(uri, httpEntity, keycloakConfig);
        return tokenMap.isEmpty() ? new HashMap<>() : tokenMap;
    }

    /**
     * Returns the parsed reply only when the status is 200 and the body has an access_token key;
     * any other status, a body without that key, or any exception yields an empty map, which is
     * how both callers detect failure.
     */
    protected static Map<String, String> fetchAccessTokenBase(String uri, HttpEntity httpEntity, KeycloakConfig keycloakConfig) {
        Map<String, String> tokenMap = new HashMap<>();
        HttpEntityEnclosingRequestBase request = new HttpPost(uri);
        // Client id app and secret s are joined as app:s and Base64-encoded for the Basic header;
        // getBytes uses the platform default charset.
        byte[] basicAuthEncoded = Base64.encodeBase64((keycloakConfig.getClientId() + ":" + keycloakConfig.getSecret()).getBytes());
        request.addHeader("Authorization", "Basic " + new String(basicAuthEncoded));
        request.setEntity(httpEntity);

        HttpResponse response = null;
        try (CloseableHttpClient client = buildClient.get()) {
            response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                JSONObject jsonObject = JSONObject.parseObject(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
                if (jsonObject.containsKey(ACCESS_TOKEN)) {
                    // The whole reply object is converted to a String-valued map, so callers can
                    // read keys such as refresh_token from it, not only access_token.
                    tokenMap = jsonObject.toJavaObject(new TypeReference<Map<String, String>>() {
                    });
                }
            }
        } catch (Exception e) {
            // 请求失败时返回空结果
        } finally {
            // The client is closed by try-with-resources and the response here; closeQuietly
            // tolerates the null left when execute throws.
            HttpClientUtils.closeQuietly(response);
        }
        return tokenMap;
    }


    protected static CloseableHttpClient buildClient() {
        try {
            // Builds an SSL context from the builder's defaults and keeps the default hostname
            // verifier.
            SSLContext sslcontext = SSLContextBuilder.create()
                    .build();
            SSLConnectionSocketFactory factory = new SSLConnectionSocketFactory(sslcontext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
            HttpClientBuilder httpClientBuilder = HttpClientBuilder.create().setSSLSocketFactory(factory);
            String proxyHost = System.getProperty("http.proxyHost");
            // Integer.getInteger returns the -1 default when the property is absent or not a
            // number, so a proxy is set only with both a non-empty host and a parsed port; for
            // example, host h with port 8080 routes through h:8080, while a host with no port goes
            // direct.
            int proxyPort = Integer.getInteger("http.proxyPort", -1);

            if (StringUtils.isNotEmpty(proxyHost) && proxyPort != -1) {
                httpClientBuilder.setProxy(new HttpHost(proxyHost, proxyPort));
            }
            return httpClientBuilder.build();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Checked SSL setup failures are rethrown unchecked; fetchAccessTokenBase obtains the
            // client inside its try, so it catches these and returns an empty map.
            throw new RuntimeException(e);
        }

    }

    /**
     * 检查subject，如果token过期，调用refreshToken方法
     *
     * @param subject 当前登陆主体
     * @return 不是pac4j认证令牌或没有刷新令牌时返回true，刷新失败返回false，否则返回主体是否已认证
     */
    public static boolean checkSubject(Subject subject, BiConsumer<KeycloakConfig, Map<String, String>> loginByKeycloakCredential) {
        // A subject not logged in through a Keycloak OIDC profile is left to other checks and
        // passes here.
        if (!containsPac4jPrincipal(subject)) {
            return true;
        }

        KeycloakOidcProfile kp = (KeycloakOidcProfile) (subject.getPrincipals().oneByType(Pac4jPrincipal.class)).getProfile();
        if (kp.isExpired()) {
            // firstNonNull turns a null refresh token into an empty string, so a missing or blank
            // token returns true without contacting the server, even though the profile has
            // expired.
            String token = ObjectUtils.firstNonNull(kp.getRefreshToken(), "").toString();
            if (StringUtils.isBlank(token)) {
                return true;
            }
            // The refresh uses the global config from Manager rather than a passed-in one, and
            // uses the token's azp claim as client_id.
            KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
            Map<String, String> tokenMap = refreshToken(token, keycloakConfig, kp.getAzp());
            if (tokenMap.isEmpty()) {
                return false;
            }
            // The callback gets the config and the refreshed token map; isAuthenticated is read
            // only after it returns, so any login it performs on this subject shows in the result.
            loginByKeycloakCredential.accept(keycloakConfig, tokenMap);
        }
        // An unexpired profile reaches here directly, and the answer is simply the subject's
        // current authentication state.
        return subject.isAuthenticated();
    }

}
