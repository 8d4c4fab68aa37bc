/*
 * Builds an OAuthConfigForAIM object from an XML node. It hands the node to
 * XMLTransformUtils.fromNode with the element name oAuthConfigForAIM mapped to that class, then
 * casts the result.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.OAuthConfigForAIM;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

/**
 * OAuth 认证解析类，用于解析AIM的相关配置
 *
 */

public class OAuthConfigForAIMParser {

    /***
     * 创建对象
     * @param node
     * @return
     */
    public final OAuthConfigForAIM parse(Node node) {
        return (OAuthConfigForAIM) XMLTransformUtils.fromNode(node,
                new String[] { "oAuthConfigForAIM" },
                new Class[] { OAuthConfigForAIM.class });
    }
}
