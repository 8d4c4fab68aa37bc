/*
 * Writes a DescribeFeatureType XML Schema as a string. Callers set the optional fields first, then
 * call encode. encode groups the feature types by namespace in first-seen order and declares their
 * prefixes. The first namespace becomes the target, and each other namespace gets an xs:import
 * pointing back at this service's own DescribeFeatureType URL. Only the target namespace's types
 * are written out, as complexType/element pairs whose property types are resolved through the
 * prefix map.
 */
package com.torrerio.services.wfs.commons;

import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.wfs.NamespaceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 把 WFS 要素类型编码为 DescribeFeatureType 的 XML Schema 文档。
 * 第一个要素类型的命名空间作为 targetNamespace，其他命名空间的要素类型以 xs:import 引用各自的 DescribeFeatureType 地址。
 */
public class FeatureTypeEncoder {

    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    /**
     * Written into the VERSION parameter of the import URLs.
     */
    private String wfsVersion = "1.0.0";

    /**
     * Used for xmlns:gml and the first import, and to type properties in this namespace as gml:
     * when the prefix map has no entry for it.
     */
    private String gmlNamespace = "http://www.opengis.net/gml";

    /**
     * When null, the GML import is written without a schemaLocation.
     */
    private String gmlSchemaLocation;

    /**
     * A null root becomes "", leaving a relative URL that starts with "?".
     */
    private String wfsRootUrl;

    /**
     * Appended verbatim after the TYPENAME value, so extra parameters must begin with "&".
     */
    private String queryString = "";

    private NamespaceConfig namespaceConfig;

    /**
     * Maps a namespace URI to a prefix that is used as-is before the local type name, so its
     * values must carry the trailing colon, for example "app:".
     */
    private Map<String, String> prefixMap = new HashMap<String, String>();

    public void setWFSVersion(String wfsVersion) {
        this.wfsVersion = wfsVersion;
    }

    public void setGMLNamespace(String gmlNamespace) {
        this.gmlNamespace = gmlNamespace;
    }

    public void setGMLSchemaLocation(String gmlSchemaLocation) {
        this.gmlSchemaLocation = gmlSchemaLocation;
    }

    public void setWFSRootUrl(String wfsRootUrl) {
        this.wfsRootUrl = wfsRootUrl;
    }

    public void setQueryString(String queryString) {
        this.queryString = StringUtils.defaultString(queryString);
    }

    public void setNameSpaceConfig(NamespaceConfig namespaceConfig) {
        this.namespaceConfig = namespaceConfig;
    }

    public void setPrefixMap(Map<String, String> prefixMap) {
        // null is replaced by an empty map, so typeOf can always look it up.
        this.prefixMap = prefixMap == null ? new HashMap<String, String>() : prefixMap;
    }

    /**
     * 要素元素所属的替换组，WFS 1.0.0/1.1.0 为 gml:_Feature。
     */
    protected String featureSubstitutionGroup() {
        return "gml:_Feature";
    }

    public String encode(FeatureType[] featureTypes) {
        // Insertion-ordered maps make the first valid feature type's namespace the target and keep
        // the import order stable.
        Map<String, List<FeatureType>> byNamespace = new LinkedHashMap<String, List<FeatureType>>();
        Map<String, String> prefixes = new LinkedHashMap<String, String>();
        if (featureTypes != null) {
            for (FeatureType ft : featureTypes) {
                if (ft == null || ft.name == null) {
                    continue;
                }
                String ns = ft.name.getNamespaceURI();
                List<FeatureType> list = byNamespace.get(ns);
                if (list == null) {
                    list = new ArrayList<FeatureType>();
                    byNamespace.put(ns, list);
                    // Each namespace's prefix comes from its first feature type only.
                    prefixes.put(ns, ft.name.getPrefix());
                }
                list.add(ft);
            }
        }
        // With no usable types, the schema has no targetNamespace and contains only the GML
        // import.
        String targetNamespace = byNamespace.isEmpty() ? null : byNamespace.keySet().iterator().next();
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<xs:schema xmlns:xs=\"").append(XSD_NAMESPACE).append("\" xmlns:gml=\"").append(gmlNamespace).append('"');
        for (Map.Entry<String, String> entry : prefixes.entrySet()) {
            // An empty prefix gets no xmlns declaration.
            if (StringUtils.isNotEmpty(entry.getValue())) {
                sb.append(" xmlns:").append(entry.getValue()).append("=\"").append(escape(entry.getKey())).append('"');
            }
        }
        sb.append(" elementFormDefault=\"qualified\"");
        if (targetNamespace != null) {
            sb.append(" targetNamespace=\"").append(escape(targetNamespace)).append('"');
        }
        sb.append(">\n");
        sb.append("  <xs:import namespace=\"").append(gmlNamespace).append('"');
        if (gmlSchemaLocation != null) {
            sb.append(" schemaLocation=\"").append(escape(gmlSchemaLocation)).append('"');
        }
        sb.append("/>\n");
        for (Map.Entry<String, List<FeatureType>> entry : byNamespace.entrySet()) {
            if (entry.getKey().equals(targetNamespace)) {
                continue;
            }
            // For example, types a:Roads and a:Rivers give
            // root?SERVICE=WFS&VERSION=1.0.0&REQUEST=DescribeFeatureType&TYPENAME=a:Roads,a:Rivers
            // plus queryString, escaped so & becomes &amp;.
            sb.append("  <xs:import namespace=\"").append(escape(entry.getKey())).append("\" schemaLocation=\"")
                    .append(escape(describeUrl(entry.getValue()))).append("\"/>\n");
        }
        if (targetNamespace != null) {
            for (FeatureType ft : byNamespace.get(targetNamespace)) {
                writeFeatureType(sb, ft);
            }
        }
        sb.append("</xs:schema>\n");
        return sb.toString();
    }

    private void writeFeatureType(StringBuilder sb, FeatureType ft) {
        String localName = ft.name.getLocalPart();
        String prefix = ft.name.getPrefix();
        // The complex type is named after the local name plus "Type", so "Roads" becomes
        // "RoadsType".
        String typeName = localName + "Type";
        sb.append("  <xs:complexType name=\"").append(escape(typeName)).append("\">\n");
        sb.append("    <xs:complexContent>\n");
        sb.append("      <xs:extension base=\"gml:AbstractFeatureType\">\n");
        sb.append("        <xs:sequence>\n");
        if (ft.propertyList != null) {
            for (Property property : ft.propertyList) {
                if (property == null || property.name == null) {
                    continue;
                }
                // A maxOccurs of zero or less is written as "1". minOccurs and nillable are
                // written as they are.
                sb.append("          <xs:element maxOccurs=\"").append(property.maxOccurs > 0 ? String.valueOf(property.maxOccurs) : "1")
                        .append("\" minOccurs=\"").append(property.minOccurs)
                        .append("\" name=\"").append(escape(property.name.getLocalPart()))
                        .append("\" nillable=\"").append(property.nillable).append('"');
                // A property without a type gets no type attribute.
                if (property.type != null) {
                    sb.append(" type=\"").append(typeOf(property.type)).append('"');
                }
                sb.append("/>\n");
            }
        }
        sb.append("        </xs:sequence>\n");
        sb.append("      </xs:extension>\n");
        sb.append("    </xs:complexContent>\n");
        sb.append("  </xs:complexType>\n");
        // The element's type is qualified with the feature's prefix, or left unqualified when that
        // prefix is empty.
        sb.append("  <xs:element name=\"").append(escape(localName)).append("\" substitutionGroup=\"")
                .append(featureSubstitutionGroup()).append("\" type=\"")
                .append(StringUtils.isEmpty(prefix) ? "" : prefix + ":").append(escape(typeName)).append("\"/>\n");
    }

    private String typeOf(QName type) {
        // An explicit prefix mapping wins. Otherwise the GML namespace maps to gml: and every
        // other namespace to xs:.
        String prefix = prefixMap.get(type.getNamespaceURI());
        if (prefix == null) {
            prefix = gmlNamespace.equals(type.getNamespaceURI()) ? "gml:" : "xs:";
        }
        return prefix + type.getLocalPart();
    }

    private String describeUrl(List<FeatureType> featureTypes) {
        StringBuilder names = new StringBuilder();
        for (FeatureType ft : featureTypes) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(ft.name.getPrefix()).append(':').append(ft.name.getLocalPart());
        }
        return StringUtils.defaultString(wfsRootUrl) + "?SERVICE=WFS&VERSION=" + wfsVersion
                + "&REQUEST=DescribeFeatureType&TYPENAME=" + names + queryString;
    }

    /**
     * Escapes &, <, >, quotes and apostrophes so values can sit inside XML attributes.
     */
    private static String escape(String value) {
        return StringEscapeUtils.escapeXml10(value);
    }
}
