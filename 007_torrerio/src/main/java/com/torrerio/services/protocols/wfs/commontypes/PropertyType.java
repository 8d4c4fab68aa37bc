/*
 * Defines a closed set of XML Schema and GML property types as QName constants, built through a
 * private constructor that outside code cannot call. Lookups reflect over the class's own static
 * fields. valueOf(String) finds a constant by local name, getEnum maps a constant to the enum
 * value named after its field, and valueOf(FieldType) maps dataset field types onto XSD constants.
 * Because QName equality covers the namespace and the local part, GML and GML 3.2 constants that
 * share a local name stay distinct values.
 */
package com.torrerio.services.protocols.wfs.commontypes;

import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Field;

import javax.xml.namespace.QName;

public final class PropertyType extends QName {

    private static final long serialVersionUID = 464184233140949335L;
    /**
     * Namespace of the XML Schema built-in types, which every XSD_ constant uses.
     */
    private static final String NAMESPACE_URL_XSD = "http://www.w3.org/2001/XMLSchema";
    /**
     * The two GML namespaces; isGMLType accepts either one.
     */
    private static final String NAMESPACE_URL_GML = "http://www.opengis.net/gml";
    private static final String NAMESPACE_URL_GML32 = "http://www.opengis.net/gml/3.2";
    /**
     * GML_POINT and GML_MULTI_POINT share their local names with GML32_POINT and GML32_MULTI_POINT
     * and differ from them only by namespace.
     */
    public static final PropertyType GML_POINT = new PropertyType(NAMESPACE_URL_GML,
            "PointPropertyType");
    public static final PropertyType GML_LINE = new PropertyType(NAMESPACE_URL_GML,
            "LineStringPropertyType");
    public static final PropertyType GML_POLYGON = new PropertyType(NAMESPACE_URL_GML,
            "PolygonPropertyType");

    public static final PropertyType GML_MULTI_POINT = new PropertyType(NAMESPACE_URL_GML,
            "MultiPointPropertyType");

    public static final PropertyType GML_MULTI_LINE = new PropertyType(NAMESPACE_URL_GML,
            "MultiLineStringPropertyType");
    public static final PropertyType GML_MULTI_POLYGON = new PropertyType(NAMESPACE_URL_GML,
            "MultiPolygonPropertyType");

    public static final PropertyType GML32_MULTI_GEOMETRY = new PropertyType(NAMESPACE_URL_GML32,
            "MultiGeometryPropertyType");

    public static final PropertyType GML32_POINT = new PropertyType(NAMESPACE_URL_GML32,
            "PointPropertyType");

    public static final PropertyType GML32_MULTI_POINT = new PropertyType(NAMESPACE_URL_GML32,
            "MultiPointPropertyType");
    public static final PropertyType GML32_LINE = new PropertyType(NAMESPACE_URL_GML32,
            "CurvePropertyType");
    public static final PropertyType GML32_MULTI_LINE = new PropertyType(NAMESPACE_URL_GML32,
            "MultiCurvePropertyType");
    public static final PropertyType GML32_POLYGON = new PropertyType(NAMESPACE_URL_GML32,
            "SurfacePropertyType");
    public static final PropertyType GML32_MULTI_POLYGON = new PropertyType(NAMESPACE_URL_GML32,
            "MultiSurfacePropertyType");

    public static final PropertyType XSD_STRING = new PropertyType(NAMESPACE_URL_XSD, "string");
    public static final PropertyType XSD_FLOAT = new PropertyType(NAMESPACE_URL_XSD, "float");
    public static final PropertyType XSD_DOUBLE = new PropertyType(NAMESPACE_URL_XSD, "double");
    public static final PropertyType XSD_BYTE = new PropertyType(NAMESPACE_URL_XSD, "byte");
    public static final PropertyType XSD_DECIMAL = new PropertyType(NAMESPACE_URL_XSD, "decimal");

    public static final PropertyType XSD_INT = new PropertyType(NAMESPACE_URL_XSD, "int");
    public static final PropertyType XSD_LONG = new PropertyType(NAMESPACE_URL_XSD, "long");
    public static final PropertyType XSD_INTEGER = new PropertyType(NAMESPACE_URL_XSD, "integer");
    public static final PropertyType XSD_NEGATIVE_INTEGER = new PropertyType(NAMESPACE_URL_XSD,
            "negativeInteger");
    public static final PropertyType XSD_NON_NEGATIVE_INTEGER = new PropertyType(NAMESPACE_URL_XSD,
            "nonNegativeInteger");
    public static final PropertyType XSD_NON_POSITIVE_INTEGER = new PropertyType(NAMESPACE_URL_XSD,
            "nonPositiveInteger");
    public static final PropertyType XSD_POSITIVE_INTEGER = new PropertyType(NAMESPACE_URL_XSD,
            "positiveInteger");
    public static final PropertyType XSD_SHORT = new PropertyType(NAMESPACE_URL_XSD, "short");
    public static final PropertyType XSD_UNSIGNED_LONG = new PropertyType(NAMESPACE_URL_XSD,
            "unsignedLong");
    public static final PropertyType XSD_UNSIGNED_INT = new PropertyType(NAMESPACE_URL_XSD,
            "unsignedInt");
    public static final PropertyType XSD_UNSIGNED_SHORT = new PropertyType(NAMESPACE_URL_XSD,
            "unsignedShort");
    public static final PropertyType XSD_UNSIGNED_BYTE = new PropertyType(NAMESPACE_URL_XSD,
            "unsignedByte");
    public static final PropertyType XSD_BOOLEAN = new PropertyType(NAMESPACE_URL_XSD, "boolean");
    public static final PropertyType XSD_BASE64_BINARY = new PropertyType(NAMESPACE_URL_XSD,
            "base64Binary");
    public static final PropertyType XSD_HEX_BINARY = new PropertyType(NAMESPACE_URL_XSD,
            "hexBinary");
    public static final PropertyType XSD_ANY_URI = new PropertyType(NAMESPACE_URL_XSD, "anyURI");
    public static final PropertyType XSD_DATE = new PropertyType(NAMESPACE_URL_XSD, "date");
    /**
     * Local name of XSD_DATE_TIME, kept public as a plain string.
     */
    public static final String STRING_DATE_TIME = "dateTime";
    public static final PropertyType XSD_DATE_TIME = new PropertyType(NAMESPACE_URL_XSD,
            STRING_DATE_TIME);
    public static final PropertyType XSD_DURATION = new PropertyType(NAMESPACE_URL_XSD, "duration");
    public static final PropertyType XSD_DAY = new PropertyType(NAMESPACE_URL_XSD, "gDay");
    public static final PropertyType XSD_MONTH = new PropertyType(NAMESPACE_URL_XSD, "gMonth");
    public static final PropertyType XSD_MONTH_DAY = new PropertyType(NAMESPACE_URL_XSD,
            "gMonthDay");
    public static final PropertyType XSD_YEAR = new PropertyType(NAMESPACE_URL_XSD, "gYear");
    public static final PropertyType XSD_YEAR_MONTH = new PropertyType(NAMESPACE_URL_XSD,
            "gYearMonth");
    public static final PropertyType XSD_TIME = new PropertyType(NAMESPACE_URL_XSD, "time");

    /**
     * Private, so the constants declared here are the only instances the class creates itself;
     * getEnum relies on this by comparing with ==.
     */
    private PropertyType(String namespaceURI, String fieldName) {
        super(namespaceURI, fieldName);
    }

    /**
     * 获取PropertyType对应的PropertyTypeEnum数据
     */
    public PropertyTypeEnum getEnum() {
        // Scans every declared field and keeps only those typed PropertyType, which are the
        // constants. Each one is read statically through f.get(null).
        Class p = PropertyType.class;
        Field[] fs = p.getDeclaredFields();
        PropertyTypeEnum e = null;
        for (int i = 0; i < fs.length; i++) {
            Field f = fs[i];
            if (f.getType().equals(p)) {
                try {
                    // Identity comparison: a PropertyType that is equal by namespace and local
                    // part but is not one of these constant objects finds no match, and the method
                    // returns null. A deserialized copy is one such case.
                    if (((PropertyType) f.get(null)) == this) {
                        // Each enum constant must carry exactly the field's name, or
                        // PropertyTypeEnum.valueOf throws IllegalArgumentException.
                        e = PropertyTypeEnum.valueOf(f.getName());
                        break;
                    }
                } catch (IllegalAccessException e1) {
                    // 无法获取对应的枚举数据，忽略访问异常
                }

            }
        }
        return e;
    }

    /**
     * 判断是否为GML类型
     */
    public boolean isGMLType() {
        // Checks only the namespace, so any local name in either GML namespace counts as GML.
        return NAMESPACE_URL_GML.equals(this.getNamespaceURI())
                || NAMESPACE_URL_GML32.equals(this.getNamespaceURI());
    }

    /**
     * The names must mirror the constant field names one to one, because getEnum converts through
     * the field name.
     */
    public enum PropertyTypeEnum {
        GML_POINT, GML_LINE, GML_POLYGON, GML_MULTI_POINT, GML_MULTI_LINE, GML_MULTI_POLYGON, GML32_POINT, GML32_MULTI_POINT, GML32_LINE, GML32_MULTI_LINE, GML32_POLYGON, GML32_MULTI_POLYGON, GML32_MULTI_GEOMETRY, XSD_STRING, XSD_FLOAT, XSD_DOUBLE, XSD_BYTE, XSD_DECIMAL, XSD_INT, XSD_LONG, XSD_INTEGER, XSD_NEGATIVE_INTEGER, XSD_NON_NEGATIVE_INTEGER, XSD_NON_POSITIVE_INTEGER, XSD_POSITIVE_INTEGER, XSD_SHORT, XSD_UNSIGNED_LONG, XSD_UNSIGNED_INT, XSD_UNSIGNED_SHORT, XSD_UNSIGNED_BYTE, XSD_BOOLEAN, XSD_BASE64_BINARY, XSD_HEX_BINARY, XSD_ANY_URI, XSD_DATE, XSD_DATE_TIME, XSD_DURATION, XSD_DAY, XSD_MONTH, XSD_MONTH_DAY, XSD_YEAR, XSD_YEAR_MONTH, XSD_TIME;

        private PropertyTypeEnum() {

        }
    }

    /**
     * 将字符串类型转换为PropertyType According to the string representation of
     * the PropertyType name to generate the corresponding PropertyType
     * instance.
     *
     * @param typeName 类型名称
     * @return the corresponding PropertyType
     * @throws IllegalArgumentException when the conversion fail
     */
    public static PropertyType valueOf(final String typeName) {
        if (typeName == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null",
                            "typeName"));
        }
        String localName = null;
        // Strips one prefix: "xsd:int" splits into two parts and yields "int", and a bare "int"
        // stays as it is. "a:b:c" has three parts and falls back to "a".
        String[] names = typeName.split(":");
        if (names.length == 2) {
            localName = names[1];
        } else {
            localName = names[0];
        }

        Class p = PropertyType.class;
        Field[] fs = p.getDeclaredFields();
        // Matches on the local part only and returns the first hit, so the namespace of the input
        // plays no role. For PointPropertyType or MultiPointPropertyType, each shared by a GML and
        // a GML 3.2 constant, the result depends on the order of getDeclaredFields, which the JDK
        // does not specify.
        for (int i = 0; i < fs.length; i++) {
            Field f = fs[i];
            if (f.getType().equals(p)) {
                PropertyType pt = null;
                try {
                    // The field is static, hence the null receiver. An access failure leaves pt
                    // null, and the field is skipped.
                    pt = (PropertyType) f.get(null);
                } catch (IllegalAccessException e) {
                    // 无法访问该字段，忽略
                }
                // An empty or unknown name, such as "geometry", matches no field and ends in the
                // IllegalArgumentException below.
                if (pt != null && localName.equals(pt.getLocalPart())) {
                    return pt;
                }
            }
        }
        // 无匹配属性抛出异常
        throw new IllegalArgumentException();
    }

    /**
     * 根据fieldType获取PropertyType
     */
    public static PropertyType valueOf(FieldType fldType) {
        PropertyType type = null;
        // Switching on a null FieldType throws NullPointerException before any case is tried.
        switch (fldType) {
            case BOOLEAN:
                type = XSD_BOOLEAN;
                break;
            case BYTE:
                type = XSD_BYTE;
                break;
            case INT16:
                type = XSD_SHORT;
                break;
            case INT32:
                type = XSD_INT;
                break;
            case INT64:
                type = XSD_LONG;
                break;
            case SINGLE:
                type = XSD_FLOAT;
                break;
            case DOUBLE:
                type = XSD_DOUBLE;
                break;
            case DATETIME:
                type = XSD_DATE_TIME;
                break;
            // Long binary fields are reported as hexBinary rather than base64Binary.
            case LONGBINARY:
                type = XSD_HEX_BINARY;
                break;
            // Every FieldType without its own case is reported as xsd:string.
            default:
                type = XSD_STRING;
                break;
        }
        return type;
    }

}
