/*
 * Turns the "instance" elements of an XML file into InstanceInfo records, checked against known
 * interface, component and component-set settings. The static read parses the file and visits each
 * "instance" child of each "instances" element. It keeps non-null results keyed by name, so a
 * later instance with the same name replaces an earlier one. The per-node read returns null rather
 * than throwing for any element it cannot use.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstanceInfoReader {
    private Map<String, InterfaceSetting> interfaceSettings;
    private Map<String, ComponentSetting> componentSettings;
    private Map<String, ComponentSettingSet> componentSetSettings;


    public InstanceInfoReader(Map<String, InterfaceSetting> interfaces, Map<String, ComponentSetting> components, Map<String, ComponentSettingSet> componentSets) {
        this.interfaceSettings = interfaces;
        this.componentSettings = components;
        this.componentSetSettings = componentSets;
    }


    /**
     * Returns null for a wrong element name, a blank id or interface, both component and set
     * blank, an unknown interface, neither component nor set known, or an unknown authorizeType.
     */
    public InstanceInfo read(Node node) {
        if (!"instance".equals(node.getNodeName())) {
            return null;
        }

        String id = XMLTool.getAttribute(node, "id");
        final String componentName = XMLTool.getAttribute(node, "component", null);
        final String componentSetName = XMLTool.getAttribute(node, "componentSet", null);
        final String interfaceName = XMLTool.getAttribute(node, "interface", null);
        final String authorizeTypeText = XMLTool.getAttribute(node, "authorizeType", null);
        final String enabledText = XMLTool.getAttribute(node, "enabled", "true");
        final String name = XMLTool.getAttribute(node, "name");

        Node authorizeNode = XMLTool.getNode(node, new String[] { "permissions" });
        if (StringUtils.isBlank(id) || (StringUtils.isBlank(componentName) && StringUtils.isBlank(componentSetName)) || StringUtils.isBlank(interfaceName)) {
            return null;
        }

        // the interface must be known, and either the component or the component set
        if (!interfaceSettings.containsKey(interfaceName)
                || !(componentSettings.containsKey(componentName) || componentSetSettings.containsKey(componentSetName))) {
            return null;
        }

        Node[] permissionNodes = XMLTool.getChildNodes(authorizeNode, "permission");
        List<String> permittedRoles = new LinkedList<String>();
        // Blank permission texts are skipped, so they never become roles.
        for (Node permissionNode : permissionNodes) {
            String permission = XMLTool.getNodeText(permissionNode);
            if (!StringUtils.isBlank(permission)) {
                permittedRoles.add(permission);
            }
        }

        InstanceInfo result = new InstanceInfo();
        result.id = id;
        result.componentName = componentName;
        result.componentSetName = componentSetName;
        result.interfaceName = interfaceName;
        // Any text other than "false" in any case counts as enabled, so "no" still enables the
        // instance; a missing attribute defaults to "true".
        result.enabled = !"false".equalsIgnoreCase(enabledText);
        result.authorizeSetting = new AuthorizeSetting();
        try {
            // A missing type means PUBLIC; valueOf is case-sensitive, so the text must exactly
            // match a constant name.
            result.authorizeSetting.type = (authorizeTypeText == null) ? AuthorizeType.PUBLIC : AuthorizeType.valueOf(authorizeTypeText);
        } catch (IllegalArgumentException e) {
            // 定义的权限类型不存在，该实例无效
            return null;
        }
        result.authorizeSetting.permittedRoles = permittedRoles.toArray(new String[permittedRoles.size()]);
        // Only a null name triggers the default; for component "c" and interface "i" it is "c/i",
        // and a non-blank set name takes the component's place.
        result.name = (name == null) ? ((StringUtils.isBlank(componentSetName) ? componentName : componentSetName) + '/' + interfaceName) : name;
        return result;
    }


    public static List<InstanceInfo> read(File xmlFile, Map<String, InterfaceSetting> interfaces, Map<String, ComponentSetting> components, Map<String, ComponentSettingSet> componentSets) {
        Document xml = XMLTool.parse(xmlFile);
        // An unparseable file yields an immutable empty list.
        if (xml == null) {
            return Collections.emptyList();
        }

        NodeList instancesNodeList = xml.getElementsByTagName("instances");
        InstanceInfoReader reader = new InstanceInfoReader(interfaces, components, componentSets);
        Map<String, InstanceInfo> resultMap = new HashMap<String, InstanceInfo>();
        for (int i = 0, length = instancesNodeList.getLength(); i < length; i++) {
            Node instancesNode = instancesNodeList.item(i);
            for (Node instanceNode : XMLTool.getChildNodes(instancesNode, "instance")) {
                InstanceInfo instance = reader.read(instanceNode);
                if (instance != null) {
                    resultMap.put(instance.name, instance);
                }
            }
        }

        // A new list in HashMap order, not file order.
        return new LinkedList<InstanceInfo>(resultMap.values());
    }
}
