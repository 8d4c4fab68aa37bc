/*
 * Converts between I18nConfig's language → key → text map and a two-level DOM tree for JAXB: a
 * root element whose child elements are languages, each holding one element per property with the
 * value as its text. unmarshal walks the element children and skips "#text" nodes; marshal builds
 * a fresh document from XmlUtils.getEmptyDocument.
 */
package com.torrerio.sps.processes;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class I18NConfigAdapter extends XmlAdapter<Object, I18nConfig> {

    public static final String I18NS = "i18ns";
    /**
     * The DOM node name of text nodes, such as whitespace between elements, which both loops in
     * unmarshal skip.
     */
    public static final String TEXT = "#text";

    @Override
    public I18nConfig unmarshal(Object v) {
        Map<String, Map<String, String>> map = new HashMap<>();
        I18nConfig i18nConfig = new I18nConfig();
        // Anything other than a DOM Element yields an empty config instead of an error.
        if (!(v instanceof Element)) {
            return i18nConfig;
        }
        Element element = (Element) v;
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            // Only text nodes are skipped; other node kinds such as comments would become entries
            // under their DOM names, for example "#comment".
            if (StringUtils.stringEquals(TEXT, item.getNodeName())) {
                continue;
            }
            NodeList children = item.getChildNodes();
            Map<String, String> temp = new HashMap<>();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                if (StringUtils.stringEquals(TEXT, child.getNodeName())) {
                    continue;
                }
                // getTextContent joins all text inside the element; if a property element repeats
                // within a language, the last one wins.
                temp.put(child.getNodeName(), child.getTextContent());
            }
            // A repeated language element replaces the earlier one's map as a whole instead of
            // merging with it.
            map.put(item.getNodeName(), temp);
        }
        i18nConfig.setI18nSupports(map);
        return i18nConfig;
    }

    @Override
    public Object marshal(I18nConfig v) {
        Document document = XmlUtils.getEmptyDocument();
        // With no document available, null is returned and nothing is written.
        if (document == null) return null;
        Element i18ns = document.createElement(I18NS);
        document.appendChild(i18ns);
        for (Map.Entry<String, Map<String, String>> language : v.getI18nSupports().entrySet()) {
            // Language tags and property keys become element names, so they must be valid XML
            // names; "en-US" works, while a name that is not a valid XML name makes createElement
            // throw a DOMException.
            Element languageElement = document.createElement(language.getKey());
            for (Map.Entry<String, String> property : language.getValue().entrySet()) {
                Element propertyElement = document.createElement(property.getKey());
                propertyElement.setTextContent(property.getValue());
                languageElement.appendChild(propertyElement);
            }
            i18ns.appendChild(languageElement);
        }
        return i18ns;
    }
}
