/*
 * Maps a namespace for JAXB, giving it a name for each language. The names sit in an I18nConfig
 * under the key "namespace" and are written inside an "i18ns" element through I18NConfigAdapter.
 */
package com.torrerio.sps.processes;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "Namespace")
@XmlAccessorType(XmlAccessType.FIELD)
public class NamespaceConfig {

    public static final String NAMESPACE = "namespace";

    /**
     * 命名空间名称，为每种语言提供专用名
     */
    @XmlElement(name = "i18ns")
    @XmlJavaTypeAdapter(I18NConfigAdapter.class)
    private final I18nConfig i18nConfig;

    public NamespaceConfig() {
        this.i18nConfig = new I18nConfig();
    }

    /**
     * 获取专用名
     */
    public String getNamespace() {
        // Reads the name for the current locale's language tag only; names stored under other
        // languages are not consulted.
        return this.i18nConfig.getProperty(NAMESPACE);
    }

    public void setNamespace(String namespace) {
        // Stores the name under the current locale's tag only; addI18nSupport sets it for other
        // languages.
        this.i18nConfig.addProperty(NAMESPACE, namespace);
    }

    public void addI18nSupport(String language, Map<String, String> properties) {
        this.i18nConfig.addI18nSupport(language, properties);
    }
}
