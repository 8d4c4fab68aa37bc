/*
 * Supplies the model for the OAuth2LoginFail.ftl page: the context path and the current product
 * type as text, so the page can link back into the application.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.Template;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

public class OAuthLoginErrorResource {
    @GET
    @Template(name = "OAuth2LoginFail.ftl")
    public Map<String, String> get(@Context HttpServletRequest request) throws IOException, URISyntaxException {
        Map<String, String> map = new HashMap<>();
        map.put("contextPath", request.getContextPath());
        map.put("productType", ProductTypeUtil.getProductType().toString());
        return map;
    }
}
