/*
 * Supplies the model for oAuthNotFirstTimeLogin.ftl, which a returning OAuth user lands on after
 * login. It holds the absolute URL to go back to, built from the scheme and Host header plus the
 * Shiro referer (or the context path when there is none), and the current product type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.Template;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

public class OAuthNotFirstTimeLoginResource {

    @GET
    @Template(name = "oAuthNotFirstTimeLogin.ftl")
    public Map<String, String> get(@Context HttpServletRequest request) throws IOException, URISyntaxException {
        String siteRoot = request.getScheme() + "://" + request.getHeader("Host");
        String referer = ShiroUtil.getReferer(request);
        String url = null;
        // Without a referer the user is sent to the application root under the context path.
        if (referer == null) {
            url = siteRoot + request.getContextPath();
        } else {
            url = siteRoot + referer;
        }
        
        Map<String, String> mode = new HashMap<String, String>();
        mode.put("referer", url);
        mode.put("productType", ProductTypeUtil.getProductType().toString());
        return mode;
    }

}
