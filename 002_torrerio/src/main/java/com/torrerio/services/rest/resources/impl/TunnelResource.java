/*
 * Two REST endpoints for setting up a tunnel. GET v1/publickey returns the RSA public key held by
 * JwkUtil. POST v1/tunnels passes the client's payload to TunnelEncryptAndDecryptUtil together
 * with the private key from the same JwkUtil instance. It then replies with a tunnel URL that
 * embeds the payload, plus a map of blocked URL patterns for each HTTP method. getRootURL builds
 * the base of that URL from the request, and getBlockedUrlRegexMap supplies the patterns.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.net.MediaType;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.security.JwkUtil;
import com.torrerio.services.util.TunnelEncryptAndDecryptUtil;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * 隧道资源 GET 获取RSA公钥 POST 创建隧道
 * 
 */
@Path("/")
public class TunnelResource extends JaxrsResourceBase {

    @GET
    @Path("/v1/publickey")
    public String generateRSAKey() {
        // The key is sent as Base64 of its encoded form. keyScheme and keyLength are fixed values
        // in the reply and are not read from the key.
        PublicKey publicKey = JwkUtil.getInstance().getPublicKey();
        Map<String, Object> map = new HashMap();
        map.put("publicKey", Base64.getEncoder().encodeToString(publicKey.getEncoded()));
        map.put("keyScheme", "PKCS#8");
        map.put("keyLength", 2048);
        return JSON.toJSONString(map);
    }

    @POST
    @Path("/v1/tunnels")
    public Response createTunnel(@Context HttpServletRequest req, String data) {
        // RSA私钥解密
        TunnelEncryptAndDecryptUtil.getAESKeyAndIV(data, JwkUtil.getInstance().getPrivateKey());

        // The tunnel id is the Base64 of the raw posted text, using the platform default charset.
        // For the same host, the same payload always yields the same id and URL.
        String id = Base64.getEncoder().encodeToString(data.getBytes());
        String acceptorURL = getRootURL(req) + "/services/security/tunnel/v1/tunnels/" + id + ".json";


        Map<String, List<String>> map = getBlockedUrlRegexMap();
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("tunnelUrl", acceptorURL);
        result.put("blockedUrlRegex", map);
        // The reply is sent as UTF-8 bytes under an explicit JSON content type that names the
        // charset.
        byte[] resultBytes = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
        return Response.ok((Object)resultBytes).header("Content-Type", MediaType.JSON_UTF_8.toString()).build();
    }

    /**
     * Rebuilds the application's external base URL: scheme, host, the port only when it is not
     * that scheme's default, then the context path. Example: http on port 8090 appends ':8090',
     * and https on 443 appends nothing. A scheme other than http or https never gets a port.
     */
    public String getRootURL(HttpServletRequest req) {
        StringBuilder rootURL = new StringBuilder();
        final String scheme = req.getScheme();
        rootURL.append(scheme);
        rootURL.append("://");
        rootURL.append(req.getServerName());
        final int serverPort = req.getServerPort();
        if (StringUtils.equals(scheme, "http") && serverPort != 80 ||
                StringUtils.equals(scheme, "https") && serverPort != 443) {
            rootURL.append(":").append(serverPort);
        }
        rootURL.append(req.getContextPath());
        return rootURL.toString();
    }


    /**
     * Builds one list of regular expressions for each HTTP method; DELETE is present but empty.
     * Patterns ending in '.?(json|rjson)' allow any single optional character before the suffix,
     * so '/_setup.json' and '/_setupjson' both match. Patterns with an escaped dot need a literal
     * dot and accept only '.json' or '.rjson'.
     */
    private Map<String, List<String>> getBlockedUrlRegexMap() {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        List<String> post = new ArrayList<>();
        List<String> put = new ArrayList<>();
        List<String> get = new ArrayList<>();
        List<String> delete = new ArrayList<>();

        get.add(".*/_setup/v2.?(json|rjson)");
        put.add(".*/_setup/v2.?(json|rjson)");
        put.add(".*/_setup/v2/querylicense.?(json|rjson)");
        post.add(".*/_setup/v2/querylicense.?(json|rjson)");
        put.add(".*/_setup/v2/activelicense.?(json|rjson)");
        get.add(".*/_setup/v2/currentlicense.?(json|rjson)");
        put.add(".*/_setup.?(json|rjson)");
        get.add(".*/_setup.?(json|rjson)");
        put.add(".*/_setup/cloudlicenselogin.?(json|rjson)");
        put.add(".*/_setup/weblicense.?(json|rjson)");
        put.add(".*/_setup/edulicense.?(json|rjson)");
        get.add(".*/_setup/currentuserlicenseinfo.?(json|rjson)");
        put.add(".*/_setup/activecloudlicense.?(json|rjson)");
        put.add(".*/_setup/activeWebLicense.?(json|rjson)");
        put.add(".*/_setup/activeEduLicense.?(json|rjson)");
        post.add(".*/services/security/login.?(json|rjson)");
        put.add(".*/services/security/profile.?(json|rjson)");
        post.add(".*/services/security/tokens.?(json|rjson)");
        put.add(".*/manager/servicestorage.?(json|rjson)");
        post.add(".*/manager/serviceSynchronizingJobs.?(json|rjson)");
        post.add(".*/services/geoprocessing/restjsr/gpmodeler/runmodel");
        post.add(".*/services/geoprocessing/restjsr/gpmodeler/modelui");
        post.add(".*/services/geoprocessing/restjsr/gpmodeler/list/property");
        String str1 = ".*/services/geoprocessing/restjsr/gpmodeler/list/.*/property";
        // The same gpmodeler property pattern is blocked for both GET and PUT.
        get.add(str1);
        put.add(str1);
        get.add(".*/services/security/svckeys/.+\\.json");
        get.add(".*/manager/workspaceTool\\.r?json");
        get.add(".*/manager/datastores/[^/]+\\.r?json");
        get.add(".*/manager/properties/clusterSecurityToken\\.r?json");
        get.add(".*/manager/clusterreporter\\.r?json");
        get.add(".*/manager/processingserver/setting\\.r?json");
        post.add(".*/manager/validation\\.r?json");
        post.add(".*/manager/workspaces\\.r?json");
        post.add(".*/manager/security/users\\.r?json");
        post.add(".*/manager/providers\\.r?json");
        post.add(".*/manager/datastores\\.r?json");
        post.add(".*/manager/datasourcetool\\.r?json");
        post.add(".*/manager/tilesetinfos/count\\.r?json");
        post.add(".*/manager/tilesetinfos\\.r?json");
        post.add(".*/manager/datastores/[^/]+\\.r?json");
        post.add(".*/manager/servicesynchronizing\\.r?json");
        put.add(".*/manager/serverstatus/emailnotifier\\.r?json");
        put.add(".*/manager/security/ldapconfig\\.r?json");
        put.add(".*/manager/services/[^/]+\\.r?json");
        put.add(".*/manager/properties/clusterSecurityToken\\.r?json");
        put.add(".*/manager/clusterreporter\\.r?json");
        put.add(".*/manager/processingserver/setting\\.r?json");
        put.add(".*/manager/security/storage\\.r?json");
        put.add(".*/manager/security/session\\.r?json");
        put.add(".*/manager/security/users/[^/]+\\.r?json");
        put.add(".*/manager/repository/setting\\.r?json");
        put.add(".*/manager/providers/[^/]+\\.r?json");
        map.put("POST", post);
        map.put("PUT", put);
        map.put("GET", get);
        map.put("DELETE", delete);

        return map;
    }
}
