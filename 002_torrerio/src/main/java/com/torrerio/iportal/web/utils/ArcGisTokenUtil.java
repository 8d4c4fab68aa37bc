/*
 * Obtains an ArcGIS token from a credential config, choosing by its concrete type. A refresh
 * config is fetched with GET and the body parsed straight into ArcgisToken. A generate config
 * posts username and password as a form and builds the token from the response's token and expires
 * fields. Every path returns a non-null ArcgisToken: unknown configs, blank URLs and any exception
 * during the request or parsing yield an empty one, with the error logged as a warning.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.ArcGISGenerateTokenConfig;
import com.torrerio.iportal.web.commontypes.ArcGISRefreshTokenConfig;
import com.torrerio.iportal.web.commontypes.ArcgisToken;
import com.torrerio.iportal.web.commontypes.CredentialConfigBase;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.slf4j.cal10n.LocLogger;

public class ArcGisTokenUtil {

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ArcGisTokenUtil.class, resourceManager);
    /**
     * Timeout in milliseconds passed to UrlTool for each request, 10 seconds.
     */
    private static final int timeoutMillis = 10000;

    private ArcGisTokenUtil() {
    }

    public static ArcgisToken getToken(CredentialConfigBase tokenConfig) {
        // instanceof is false for null, so a null config reaches the final empty token.
        if (tokenConfig instanceof ArcGISRefreshTokenConfig) {
            return refreshToken((ArcGISRefreshTokenConfig) tokenConfig);
        }

        if (tokenConfig instanceof ArcGISGenerateTokenConfig) {
            return generateToken((ArcGISGenerateTokenConfig) tokenConfig);
        }

        return new ArcgisToken();
    }

    private static ArcgisToken refreshToken(ArcGISRefreshTokenConfig tokenConfig) {
        ArcgisToken arcgisToken = null;
        if (tokenConfig == null || StringUtils.isBlank(tokenConfig.tokenRefreshUrl)) {
            return new ArcgisToken();
        }

        HttpResponse response;
        try {
            String token;
            HttpGet get = new HttpGet(tokenConfig.tokenRefreshUrl);
            response = UrlTool.getHttpClient(timeoutMillis).execute(get);
            token = IOUtils.toString(response.getEntity()
                    .getContent(), StandardCharsets.UTF_8);

            // The body is mapped directly onto ArcgisToken's fields; a null parse result falls
            // back to an empty token at the return.
            arcgisToken = JSON.parseObject(token, ArcgisToken.class);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
        }
        return arcgisToken == null ? new ArcgisToken() : arcgisToken;
    }

    private static ArcgisToken generateToken(ArcGISGenerateTokenConfig tokenConfig) {
        ArcgisToken arcgisToken = null;
        if (tokenConfig == null || StringUtils.isBlank(tokenConfig.generateTokenUrl)) {
            return new ArcgisToken();
        }

        HttpResponse response;
        String token;
        try {
            HttpPost post = new HttpPost(tokenConfig.generateTokenUrl);
            // Null credentials become empty strings so URLEncoder never receives null.
            String username = Optional.ofNullable(tokenConfig.username).orElse("");
            String password = Optional.ofNullable(tokenConfig.password).orElse("");
            // Both values are URL-encoded as UTF-8 before joining, so characters such as & or = in
            // a password cannot split the form fields; the fixed tail asks for JSON output, the
            // requestip client type and an expiration of 60.
            String form = "username=" + URLEncoder.encode(username, StandardCharsets.UTF_8.name()) +
                    "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name()) +
                    "&client=requestip&expiration=60&f=json";
            post.setEntity(new StringEntity(form));

            post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            response = UrlTool.getHttpClient(timeoutMillis).execute(post);
            token = IOUtils.toString(response.getEntity()
                    .getContent(), StandardCharsets.UTF_8);

            JSONObject json = JSON.parseObject(token);
            String arcgisTokenString = json.getString("token");
            Long arcgisTokenValidityTimeMillis = json.getLong("expires");
            // A response without a token field, such as an error body, leaves arcgisToken null and
            // yields an empty token.
            if (StringUtils.isNotBlank(arcgisTokenString)) {
                //根据返回的过期时间计算token剩余有效秒数
                Long arcgisTokenValidityTime = (Optional.ofNullable(arcgisTokenValidityTimeMillis)
                        .orElse(System.currentTimeMillis()) - System.currentTimeMillis()) / 1000;
                arcgisToken = new ArcgisToken(arcgisTokenString, arcgisTokenValidityTime);
            }
        } catch (Exception e) {
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
        }
        return arcgisToken == null ? new ArcgisToken() : arcgisToken;
    }
}
