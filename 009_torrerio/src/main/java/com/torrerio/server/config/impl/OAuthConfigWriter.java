/*
 * Writes an OAuthConfig into a login node by replacing the node's content with the object's
 * fields; a null node is left untouched.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.OAuthConfig;

import org.w3c.dom.Node;

/**
 * 把 OAuthConfig 写入OAuth 登录节点：对象的字段写为节点的子元素。
 */
public class OAuthConfigWriter extends XMLNodeWriter<OAuthConfig> {

    @Override
    public void write(Node node, OAuthConfig value) {
        if (node == null) {
            return;
        }
        writeFields(node, value, OAuthConfig.class);
    }
}
