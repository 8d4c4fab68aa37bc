/*
 * Static helpers for reading CSW request XML whose element and attribute names may or may not
 * carry namespace prefixes. The caller passes the alternative spellings in priority order.
 */
package com.torrerio.services.utils;

import com.torrerio.services.util.XMLTool;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

/**
 * CSW 请求解析的工具：元素与属性名可带或不带命名空间前缀。
 */
public final class CSWTool {

    private CSWTool() {
    }

    /**
     * 按给出的各个名称依次找子节点，返回第一个找到的。
     */
    public static Node getChildNode(Node node, String[] names) {
        // The array order is the priority, so the first name that matches wins even if later names
        // also exist.
        for (String name : names) {
            Node child = XMLTool.getChildNode(node, name);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * 按给出的各个名称依次取属性，返回第一个不为空的值；都没有时返回 null。
     */
    public static String getXMLNodeAttribute(Node node, String[] names) {
        for (String name : names) {
            String value = XMLTool.getAttribute(node, name);
            // An empty attribute value counts as missing, and the search moves on to the next
            // name.
            if (StringUtils.isNotEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 去掉名称的命名空间前缀与首尾空白，如 "csw:Record" 得到 "Record"。
     */
    public static String getName(String qualifiedName) {
        if (qualifiedName == null) {
            return null;
        }
        String name = qualifiedName.trim();
        // lastIndexOf strips every prefix level, so "a:b:c" gives "c".
        int colon = name.lastIndexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }
}
