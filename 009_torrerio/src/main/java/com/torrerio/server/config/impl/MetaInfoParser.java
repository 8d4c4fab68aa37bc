/*
 * Turns a management element into a MetaInfo that holds three lists of type definitions, one each
 * for component, provider and interface types. parse first rejects null and non-element nodes. It
 * then calls parseTypes once per category with that category's wrapper and item element names, and
 * stores each returned list on the new MetaInfo.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.services.util.XMLTool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * 把服务元信息节点（management）解析为 MetaInfo，读 XMLConfigWriter.updateMetaInfo 所写的形式：
 * component-types、provider-types、interface-types 下各类型一个元素，文本为类型名，属性 alias 与
 * configClass（类型的配置类）。
 */
public class MetaInfoParser extends NodeSettingParser<MetaInfo> {

    /** The setting of the node; null for a null node or one that is not an element. */
    @Override
    public MetaInfo parse(Node node) {
        // Text, comment and other non-element nodes have no child elements to read, so they give
        // null rather than an empty MetaInfo.
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        MetaInfo metaInfo = new MetaInfo();
        // Each category reads only its own wrapper, so an entry under provider-types never lands
        // in the component list.
        metaInfo.compoenntTypeDefinitions = parseTypes(node, "component-types", "component-type");
        metaInfo.providerTypeDefinitions = parseTypes(node, "provider-types", "provider-type");
        metaInfo.interfaceTypeDefinitions = parseTypes(node, "interface-types", "interface-type");
        return metaInfo;
    }

    /**
     * Builds one TypeDefinition per item element under the wrapper, in document order; for
     * example, a component-types element with two component-type children gives a list of two.
     */
    private List<TypeDefinition> parseTypes(Node node, String typesName, String typeName) {
        List<TypeDefinition> definitions = new ArrayList<TypeDefinition>();
        for (Node typeNode : XMLTool.getChildNodes(XMLTool.getChildNode(node, typesName), typeName)) {
            TypeDefinition definition = new TypeDefinition();
            // Trimming drops the whitespace and line breaks that indented XML puts around the type
            // name.
            definition.type = typeNode.getTextContent().trim();
            definition.alias = XMLTool.getAttribute(typeNode, "alias", null);
            definition.configType = XMLTool.getAttribute(typeNode, "configClass", null);
            definitions.add(definition);
        }
        return definitions;
    }
}
