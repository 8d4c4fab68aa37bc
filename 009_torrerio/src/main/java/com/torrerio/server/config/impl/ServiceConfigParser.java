/*
 * Reads one service file into five lists, one per kind of setting, which the getters then expose.
 * parse loads the document and walks each section under the root element in a fixed order. It
 * hands each component, provider and interface element to its own parser, and it builds the set
 * entries here from their name references. The lists start empty, so the getters return empty
 * lists until parse has run, and another call to parse appends to the same lists.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 解析一个服务配置文件（根元素 application）：components/component、providers/provider、interfaces/interface、
 * componentSets/componentSet（其中的 component 子节点按名称引用组件）和 providerSets/providerSet（其中的 provider
 * 子节点按名称引用提供者）。
 */
public class ServiceConfigParser {
    private static final ResourceManager resourceManager = new ResourceManager("resource/serverConfig");
    private static final LocLogger logger = LogUtil.getLocLogger(ServiceConfigParser.class, resourceManager);
    private final File file;
    /**
     * Filled by parse and returned as they are by the getters, so callers see and can change these
     * very lists.
     */
    private final List<ProviderSetting> providerSettings = new ArrayList<>();
    private final List<ProviderSettingSet> providerSettingSets = new ArrayList<>();
    private final List<ComponentSetting> componentSettings = new ArrayList<>();
    private final List<ComponentSettingSet> componentSettingSets = new ArrayList<>();
    private final List<InterfaceSetting> interfaceSettings = new ArrayList<>();

    public ServiceConfigParser(File file) {
        this.file = file;
    }

    /**
     * Reads the file; a file that does not parse is reported as invalid configuration.
     */
    public void parse() throws InvalidConfigException {
        Document doc = XMLTool.parse(file);
        // XMLTool.parse signals an unreadable file with null, and that null becomes an
        // InvalidConfigException naming the file.
        if (doc == null) {
            throw new InvalidConfigException("cannot parse the service file " + file);
        }
        Node application = doc.getDocumentElement();
        ComponentSettingParser componentParser = new ComponentSettingParser();
        ProviderSettingParser providerParser = new ProviderSettingParser();
        InterfaceSettingParser interfaceParser = new InterfaceSettingParser();
        for (Node node : XMLTool.getChildNodes(XMLTool.getChildNode(application, "components"), "component")) {
            // Component results are added as the parser returns them, while the provider and
            // interface loops below keep only non-null results.
            componentSettings.add(componentParser.parse(node));
        }
        for (Node node : XMLTool.getChildNodes(XMLTool.getChildNode(application, "providers"), "provider")) {
            ProviderSetting setting = providerParser.parse(node);
            if (setting != null) {
                providerSettings.add(setting);
            }
        }
        for (Node node : XMLTool.getChildNodes(XMLTool.getChildNode(application, "interfaces"), "interface")) {
            InterfaceSetting setting = interfaceParser.parse(node);
            if (setting != null) {
                interfaceSettings.add(setting);
            }
        }
        for (Node node : XMLTool.getChildNodes(XMLTool.getChildNode(application, "componentSets"), "componentSet")) {
            ComponentSettingSet set = new ComponentSettingSet();
            set.name = XMLTool.getAttribute(node, "name");
            set.alias = XMLTool.getAttribute(node, "alias");
            set.interfaceNames = XMLTool.getAttribute(node, "interfaceNames");
            set.disabledInterfaceNames = XMLTool.getAttribute(node, "disabledInterfaceNames");
            // The list is created even for a set with no component children, so settings is empty
            // rather than null.
            set.settings = new ArrayList<>();
            for (Node ref : XMLTool.getChildNodes(node, "component")) {
                // Each reference becomes a bare ComponentSetting that holds only the referenced
                // name and the enabled flag, not the component's other fields.
                ComponentSetting setting = new ComponentSetting();
                setting.name = XMLTool.getAttribute(ref, "name");
                // Only the text false, in any letter case, disables the reference. FALSE disables
                // it, while true, yes or a missing attribute leave it enabled.
                setting.enabled = !"false".equalsIgnoreCase(XMLTool.getAttribute(ref, "enabled"));
                set.settings.add(setting);
            }
            componentSettingSets.add(set);
        }
        // Provider sets are built the same way as component sets, but they carry no interface name
        // attributes.
        for (Node node : XMLTool.getChildNodes(XMLTool.getChildNode(application, "providerSets"), "providerSet")) {
            ProviderSettingSet set = new ProviderSettingSet();
            set.name = XMLTool.getAttribute(node, "name");
            set.alias = XMLTool.getAttribute(node, "alias");
            set.settings = new ArrayList<>();
            for (Node ref : XMLTool.getChildNodes(node, "provider")) {
                ProviderSetting setting = new ProviderSetting();
                setting.name = XMLTool.getAttribute(ref, "name");
                setting.enabled = !"false".equalsIgnoreCase(XMLTool.getAttribute(ref, "enabled"));
                set.settings.add(setting);
            }
            providerSettingSets.add(set);
        }
        // Logged at debug level only after every section has been read.
        logger.debug("parsed service file " + file);
    }

    public List<ProviderSetting> getProviderSettings() {
        return providerSettings;
    }

    public List<ProviderSettingSet> getProviderSettingSets() {
        return providerSettingSets;
    }

    public List<ComponentSetting> getComponentSettings() {
        return componentSettings;
    }

    public List<ComponentSettingSet> getComponentSettingSets() {
        return componentSettingSets;
    }

    public List<InterfaceSetting> getInterfaceSettings() {
        return interfaceSettings;
    }
}
