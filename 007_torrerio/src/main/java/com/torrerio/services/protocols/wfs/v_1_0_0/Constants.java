/*
 * Holds the fixed strings that the WFS 1.0.0 code shares: key-value request parameter names, XML
 * element and attribute names for GML feature responses and exception reports, namespace URIs, and
 * the four operation names. It also supplies a factory for the regex that checks version numbers.
 * Every member is static, and the private constructor stops anyone from creating an instance, so
 * the class serves only as a namespace.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import java.util.regex.Pattern;

/**
 * Define several constants used in WFS 1.0.0
 */
public final class Constants {

    /**
     * WFS100 请求中 任意参数名称
     */
    public static final String REQUEST_PARAM_SERVICE        = "SERVICE";         //请求中服务类型参数名称
    /**
     * Each of the ten REQUEST_PARAM values is an upper-case string equal to its constant's suffix,
     * for example REQUEST_PARAM_TYPENAME holds TYPENAME.
     */
    public static final String REQUEST_PARAM_REQUEST        = "REQUEST";         //请求中做操作参数名称
    public static final String REQUEST_PARAM_PROPERTYNAME   = "PROPERTYNAME";    //请求中客户要求返回的字段列表
    public static final String REQUEST_PARAM_TYPENAME       = "TYPENAME";        //请求中的图层（feature type）名称
    public static final String REQUEST_PARAM_FEATUREID      = "FEATUREID";       //请求中的要素id列表，逗号分割
    public static final String REQUEST_PARAM_MAXFEATURES    = "MAXFEATURES";     //请求中最大要素个数
    public static final String REQUEST_PARAM_FEATUREVERSION = "FEATUREVERSION";  //请求中的要素版本
    public static final String REQUEST_PARAM_FILTER         = "FILTER";          //请求中的Filter
    public static final String REQUEST_PARAM_BBOX           = "BBOX";            //请求中的范围参数
    public static final String REQUEST_PARAM_VERSION        = "VERSION";         //请求中的版本号参数

    /**
     * 响应xml中节点名称
     */
    public static final String NODE_NAME_FEATURECOLLECTION  = "FeatureCollection";//要素集合节点名称
    /**
     * Node names keep the exact case of the XML element names, such as lower-case featureMember
     * beside FeatureCollection, because XML matches element names with case sensitivity.
     */
    public static final String NODE_NAME_FEATUREMEMBERS     = "featureMembers";   //要素成员集合节点名称
    public static final String NODE_NAME_FEATUREMEMBER      = "featureMember";    //要素成员节点名称
    public static final String NODE_NAME_FEATURETYPE        = "FeatureType";      //要素类型节点名称
    public static final String NODE_NAME_NAME             = "Name";             //名称
    public static final String NODE_NAME_TITLE              = "Title";            //标题
    public static final String NODE_NAME_SRS                = "SRS";             //坐标系统
    public static final String NODE_NAME_LATLONGBBOX        = "LatLongBoundingBox";//经纬度包围盒
    /**
     * In GML 2 geometry these nest from collection to member to single geometry to coordinates,
     * for example MultiPolygon, then polygonMember, Polygon, outerBoundaryIs or innerBoundaryIs,
     * LinearRing and finally coordinates.
     */
    public static final String NODE_NAME_MULTIPOINT         = "MultiPoint";       //多点
    public static final String NODE_NAME_POINTMEMBER        = "pointMember";      //点成员
    public static final String NODE_NAME_POINT              = "Point";            //点
    public static final String NODE_NAME_COORDINATES        = "coordinates";      //坐标
    public static final String NODE_NAME_MULTILINE          = "MultiLineString";  //多线
    public static final String NODE_NAME_LINEMEMBER         = "lineStringMember"; //线成员
    public static final String NODE_NAME_LINE               = "LineString";       //线
    public static final String NODE_NAME_MULTIPOLYGON       = "MultiPolygon";     //多面
    public static final String NODE_NAME_POLYGONMEMBER      = "polygonMember";    //面成员
    public static final String NODE_NAME_POLYGON            = "Polygon";          //面
    public static final String NODE_NAME_OUTERBOUNDARY      = "outerBoundaryIs";  //外环
    public static final String NODE_NAME_INNERBOUNDARY      = "innerBoundaryIs";  //内环
    public static final String NODE_NAME_LINEARRING         = "LinearRing";       //线环
    /**
     * In an OGC exception report, the ServiceExceptionReport element wraps one or more
     * ServiceException elements.
     */
    public static final String NODE_NAME_EXCEPTIONREPORT    = "ServiceExceptionReport";//异常报告节点
    public static final String NODE_NAME_EXCEPTION          = "ServiceException"; //异常节点

    /**
     * 响应xml中属性名称
     */
    public static final String ATTRIBUTE_NAME_SRSNAME       = "srsName";

    /**
     * 与WFS100相关的 命名空间URL
     */
    public static final String NAMESPACE_URL_GML     = "http://www.opengis.net/gml";
    /**
     * These are the namespace URIs for GML, WFS, XML Schema, XML Schema instance and OGC filter,
     * used to qualify the element names above.
     */
    public static final String NAMESPACE_URL_WFS     = "http://www.opengis.net/wfs";
    public static final String NAMESPACE_URL_XSD     = "http://www.w3.org/2001/XMLSchema";
    public static final String NAMESPACE_URL_XSI     = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String NAMESPACE_URL_OGC     ="http://www.opengis.net/ogc";

    /**
     * 与WFS100操作名称
     */
    public static final String OPERATION_NAME_GETFEATURE           = "GetFeature";
    /**
     * These four names line up with the WFS100 interface methods getFeature, getCapabilities,
     * describeFeatureType and transaction.
     */
    public static final String OPERATION_NAME_GETCAPABILITIES      = "GetCapabilities";
    public static final String OPERATION_NAME_DESCRIBEFEATURETYPE  = "DescribeFeatureType";
    public static final String OPERATION_NAME_TRANSACTION          = "Transaction";

    /**
     * 检验版本号的的正则表达式
     */
    public static Pattern getVersionPattern(){
        // A new Pattern is compiled on every call. The whole string must be one or more digits, a
        // dot, one or two digits, a dot, then one or two digits, so 1.0.0 and 10.12.3 match while
        // 1.100.0 and 1.0 do not.
        return Pattern.compile("^\\d+\\.\\d{1,2}\\.\\d{1,2}$");
    }

    //private constructor , so we cannot instantiate it
    private Constants() {}
}
