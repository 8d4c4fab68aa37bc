/*
 * Sets up an encrypted tunnel for clients. A client first fetches the server's RSA public key,
 * then posts its AES key material. The server runs that text through key-and-IV extraction with
 * the matching private key. It answers with a tunnel URL that carries the posted text, plus
 * per-method URL patterns listed as blocked.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.net.MediaType;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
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

/**
 * 隧道服务
 */
@JaxrsResource
public class IportalTunnelResource extends IportalJaxrsResourceBase {

    @GET
    @Path("/v1/publickey")
    public String generateRSAKey() {

        // Both endpoints use the key pair held by the JwkUtil singleton, so the public key given
        // out here pairs with the private key used in createTunnel.
        PublicKey publicKey = JwkUtil.getInstance().getPublicKey();

        Map<String, Object> k = new HashMap();
        // The key's encoded bytes are sent in Base64; keyScheme and keyLength are fixed labels
        // written alongside them, not values read from the key.
        k.put("publicKey", Base64.getEncoder().encodeToString(publicKey.getEncoded()));
        k.put("keyScheme", "PKCS#8");
        k.put("keyLength", 2048);
        return JSON.toJSONString(k);
    }

    @POST
    @Path("/v1/tunnels")
    public Response createTunnel(@Context HttpServletRequest request, String aesInfo) {
        JwkUtil jwkUtil = JwkUtil.getInstance();
        // The extracted key and IV are not kept; the call only runs the extraction against the
        // posted text before the URL is built.
        TunnelEncryptAndDecryptUtil.getAESKeyAndIV(aesInfo, jwkUtil.getPrivateKey());
        // The URL segment is the posted text itself, re-encoded in standard Base64 from its
        // default-charset bytes, not the decrypted key.
        String base64EncodeAesInfo = Base64.getEncoder().encodeToString(aesInfo.getBytes());
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        // For a root URL R this gives R/web/tunnel/v1/tunnels/<encoded>.json.
        String tunnelUrl = placeholderUtils.getRootURL(request) + "/web/tunnel/v1/tunnels/" + base64EncodeAesInfo + ".json";
        Map<String, List<String>> blockedUrlRegex = buildBlockedUrlRegexes();
        Map<String, Object> result = new HashMap<>();
        result.put("tunnelUrl", tunnelUrl);
        result.put("blockedUrlRegex", blockedUrlRegex);
        // The JSON is written as UTF-8 bytes with an explicit JSON UTF-8 content type, so the
        // charset does not depend on server defaults.
        return Response.ok(JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8)).header("Content-Type", MediaType.JSON_UTF_8.toString()).build();
    }

    /**
     * Builds a new map on each call, keyed by HTTP method, with GET and DELETE present as empty
     * lists. In each pattern the leading .* accepts any prefix, and .? allows one optional
     * character before json or rjson. So both /web/login.json and /web/loginjson match.
     */
    private Map<String, List<String>> buildBlockedUrlRegexes() {
        Map<String, List<String>> blockedUrlRegex;
        List<String> postRegexes;
        List<String> putRegexes;
        List<String> getRegexes;
        List<String> deleteRegexes;
        blockedUrlRegex = new HashMap<>();
        postRegexes = new ArrayList<>();
        putRegexes = new ArrayList<>();
        getRegexes = new ArrayList<>();
        deleteRegexes = new ArrayList<>();
        postRegexes.add(".*/web/login.?(json|rjson)");
        postRegexes.add(".*/web/users.?(json|rjson)");
        postRegexes.add(".*/manager/security/portalusers.?(json|rjson)");
        postRegexes.add(".*/services/security/tokens.?(json|rjson)");
        postRegexes.add(".*/gpa/restjsr/gpmodeler/runmodel.?(json|rjson)");
        postRegexes.add(".*/gpa/restjsr/gpmodeler/modelui.?(json|rjson)");
        putRegexes.add(".*/web/mycontent/account/password.?(json|rjson)");
        putRegexes.add(".*/web/mycontent/account/pwdquestion.?(json|rjson)");
        putRegexes.add(".*/web/users/.*/password.?(json|rjson)");
        putRegexes.add(".*/_setup.?(json|rjson)");
        putRegexes.add(".*/_setup/v2/querylicense.?(json|rjson)");
        putRegexes.add(".*/_setup/v2/activelicense.?(json|rjson)");
        putRegexes.add(".*/services/security/profile.?(json|rjson)");
        putRegexes.add(".*/manager/security/storage.?(json|rjson)");
        blockedUrlRegex.put("POST", postRegexes);
        blockedUrlRegex.put("PUT", putRegexes);
        blockedUrlRegex.put("GET", getRegexes);
        blockedUrlRegex.put("DELETE", deleteRegexes);
        return blockedUrlRegex;
    }

}
