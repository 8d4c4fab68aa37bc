/*
 * Converts SLD 1.0.0 documents into the project's Style, ThemeUnique and ThemeRange objects, and
 * into lists of the layers and styles the documents declare. The public entry points parse an
 * InputStream into a DOM Document and check the root's version attribute. For "1.0.0" they
 * unmarshal the document with JAXB, or with the GeoTools SLD parser when building layer lists.
 * getStyleFromUserStyleElement turns a UserStyle's first FeatureTypeStyle into one Style or into a
 * theme built from its rules' filter literals, and getStyleFromStyle maps GeoTools rules to filter
 * text. Multi-rule themes take their expression from featureTypeName, which getUserStyleElement
 * and getAllStyle first fill with ogc:PropertyName text.
 */
package com.torrerio.services.ogc;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RangeMode;
import com.torrerio.services.components.commontypes.SpatialDisplayFilter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import net.opengis.filter.v_1_0_0.BinaryComparisonOpType;
import net.opengis.filter.v_1_0_0.BinaryLogicOpType;
import net.opengis.filter.v_1_0_0.FilterType;
import net.opengis.filter.v_1_0_0.LiteralType;
import net.opengis.filter.v_1_0_0.PropertyNameType;
import net.opengis.sld.v_1_0_0.CssParameterElement;
import net.opengis.sld.v_1_0_0.FeatureTypeStyleElement;
import net.opengis.sld.v_1_0_0.GraphicElement;
import net.opengis.sld.v_1_0_0.LineSymbolizer;
import net.opengis.sld.v_1_0_0.MarkElement;
import net.opengis.sld.v_1_0_0.NamedLayerElement;
import net.opengis.sld.v_1_0_0.NamedStyleElement;
import net.opengis.sld.v_1_0_0.PointSymbolizer;
import net.opengis.sld.v_1_0_0.PolygonSymbolizer;
import net.opengis.sld.v_1_0_0.RuleElement;
import net.opengis.sld.v_1_0_0.StrokeElement;
import net.opengis.sld.v_1_0_0.StyledLayerDescriptorElement;
import net.opengis.sld.v_1_0_0.SymbolizerType;
import net.opengis.sld.v_1_0_0.TextSymbolizer;
import net.opengis.sld.v_1_0_0.UserLayerElement;
import net.opengis.sld.v_1_0_0.UserStyleElement;

import org.apache.commons.lang3.StringUtils;
import org.geotools.filter.AndImpl;
import org.geotools.filter.CompareFilterImpl;
import org.geotools.filter.GeometryFilterImpl;
import org.geotools.filter.IsEqualsToImpl;
import org.geotools.filter.IsGreaterThanImpl;
import org.geotools.filter.IsGreaterThanOrEqualToImpl;
import org.geotools.filter.IsLessThenImpl;
import org.geotools.filter.IsLessThenOrEqualToImpl;
import org.geotools.filter.IsNotEqualToImpl;
import org.geotools.filter.IsNullImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.LogicFilterImpl;
import org.geotools.filter.spatial.ContainsImpl;
import org.geotools.filter.spatial.CrossesImpl;
import org.geotools.filter.spatial.DWithinImpl;
import org.geotools.filter.spatial.DisjointImpl;
import org.geotools.filter.spatial.EqualsImpl;
import org.geotools.filter.spatial.IntersectsImpl;
import org.geotools.filter.spatial.OverlapsImpl;
import org.geotools.filter.spatial.TouchesImpl;
import org.geotools.filter.spatial.WithinImpl;
import org.geotools.referencing.NamedIdentifier;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.sld.SLDConfiguration;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Fill;
import org.geotools.styling.FillImpl;
import org.geotools.styling.GraphicImpl;
import org.geotools.styling.LineSymbolizerImpl;
import org.geotools.styling.Mark;
import org.geotools.styling.MarkImpl;
import org.geotools.styling.PointSymbolizerImpl;
import org.geotools.styling.PolygonSymbolizerImpl;
import org.geotools.styling.Rule;
import org.geotools.styling.StrokeImpl;
import org.geotools.styling.StyleImpl;
import org.geotools.styling.StyledLayer;
import org.geotools.styling.StyledLayerDescriptor;
import org.geotools.styling.Symbolizer;
import org.geotools.xsd.DOMParser;
import org.opengis.filter.Filter;
import org.opengis.style.GraphicalSymbol;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XML 解析辅助类，将 SLD XML 文档中的样式节点解析为对象。
 */
public class SLDUtils100 {

    /**
     * Used only to look up the message thrown for SLD version 1.1.0 documents. It is built once
     * and shared by all the static methods.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.OGCResource");

    /**
     * Returns the first non-text symbolizer of the first rule of the FeatureTypeStyle that
     * getFirstFeatureTypeStyle finds, unwrapped from its JAXBElement. It returns null when no
     * FeatureTypeStyle exists, when the first rule is missing or has no symbolizers, or when the
     * version is neither "1.0.0" nor "1.1.0". Version "1.1.0" throws IllegalArgumentException, and
     * so do parse and unmarshalling errors.
     */
    public static SymbolizerType getSymbolizerType(InputStream is) {
        SymbolizerType symbolizerType = null;
        Document document;
        try {
            // parseDocument already wraps failures in IllegalArgumentException. This catch wraps
            // them once more with the same message, so callers see one exception type either way.
            document = parseDocument(is);
        } catch (Exception e) {

            throw new IllegalArgumentException(e.getMessage(), e);
        }
        // The version is compared as an exact string, so "1.0" or a padded value matches neither
        // branch and the method returns null.
        String version = getSldVersion(document);
        if ("1.0.0".equals(version)) {
            FeatureTypeStyleElement featureTypeStyleType;
            try {
                // Only the first FeatureTypeStyle of the first user style that has one is
                // examined; later styles and layers are ignored.
                featureTypeStyleType = (FeatureTypeStyleElement) getFirstFeatureTypeStyle(document, "net.opengis.sld.v_1_0_0");
            } catch (JAXBException e) {

                throw new IllegalArgumentException(e.getMessage(), e);
            }
            if (featureTypeStyleType == null) {
                return null;
            }
            RuleElement ruleType = null;
            // Only rule 0 is considered. A style whose first rule has no symbolizer yields null
            // even if later rules have some.
            if (featureTypeStyleType.getRule().size() < 1) {
                return null;
            }
            ruleType = (RuleElement) featureTypeStyleType.getRule()
                    .get(0);
            if (ruleType.getSymbolizer().size() < 1) {
                return null;
            }

            // Text symbolizers do not count. The result is null only when every symbolizer is a
            // TextSymbolizer. Otherwise the value stored is the rule's first symbolizer that is
            // not a TextSymbolizer.
            for (int j = 0; j < ruleType.getSymbolizer().size(); j++) {
                // Each entry of getSymbolizer is a JAXBElement wrapper, so both the type test and
                // the stored value work on getValue().
                if (!(((JAXBElement) ruleType.getSymbolizer().get(j)).getValue() instanceof TextSymbolizer)) {
                    //记录第一个图元类型
                    symbolizerType = (SymbolizerType) ((JAXBElement) ruleType.getSymbolizer().get(j)).getValue();
                    break;
                }
            }

        } else if ("1.1.0".equals(version)) {
            // TODO 实现版本 1.1.0 的转换
            throw new IllegalArgumentException(resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        return symbolizerType;
    }

    /**
     * Returns the first UserStyle found by walking the layers in document order. A named layer
     * contributes its first UserStyle entry and skips NamedStyle entries; a named layer without a
     * UserStyle lets the search continue. A user layer always ends the search: its first user
     * style is returned, or, if it has none, the empty UserStyleElement created here. When nothing
     * matches, or the version is neither 1.0.0 nor 1.1.0, that empty element is returned rather
     * than null. Version 1.1.0 throws.
     */
    public static UserStyleElement getUserStyleElement(InputStream is) {
        UserStyleElement userStyle = new UserStyleElement();
        Document document;
        try {
            document = parseDocument(is);
        } catch (Exception e) {

            throw new IllegalArgumentException(e.getMessage(), e);
        }
        String version = getSldVersion(document);
        if ("1.0.0".equals(version)) {
            StyledLayerDescriptorElement styledLayer = null;
            JAXBElement<StyledLayerDescriptorElement> jaxbElement;

            try {
                // Unmarshalling with a declared type returns a JAXBElement whose value is the root
                // StyledLayerDescriptor. The context is built from the 1.0.0 package on every
                // call.
                jaxbElement = (JAXBElement<StyledLayerDescriptorElement>) JAXBContext.newInstance("net.opengis.sld.v_1_0_0").createUnmarshaller().unmarshal(document, StyledLayerDescriptorElement.class);
            } catch (JAXBException e) {

                throw new IllegalArgumentException(e.getMessage(), e);
            }
            styledLayer = jaxbElement.getValue();
            for (int i = 0; i < styledLayer.getNamedLayerOrUserLayer().size(); i++) {
                if (styledLayer.getNamedLayerOrUserLayer().get(i) instanceof NamedLayerElement) {
                    NamedLayerElement namedLayerType = (NamedLayerElement) styledLayer.getNamedLayerOrUserLayer().get(i);
                    for (int j = 0; j < namedLayerType.getNamedStyleOrUserStyle().size(); j++) {
                        if (namedLayerType.getNamedStyleOrUserStyle().get(j) instanceof UserStyleElement) {
                            userStyle = (UserStyleElement) namedLayerType.getNamedStyleOrUserStyle().get(j);
                            //对于多属性过滤单值专题图的样式，和XML文档里的属性值对应
                            if (userStyle.getFeatureTypeStyle().size() > 0) {
                                // With more than one rule the style is converted as a theme. Its
                                // featureTypeName is replaced by the text of the first
                                // ogc:PropertyName in the whole document, which is not necessarily
                                // one inside this style. Example: rules filtering on POP set
                                // featureTypeName to "POP", which buildTheme then uses as the
                                // theme expression.
                                if (((FeatureTypeStyleElement) userStyle.getFeatureTypeStyle().get(0)).getRule().size() > 1) {
                                    String propertyName = getPropertyName(document);
                                    ((FeatureTypeStyleElement) userStyle.getFeatureTypeStyle().get(0)).setFeatureTypeName(propertyName);
                                }
                            }
                            // Returns at the first UserStyle of a named layer even when its
                            // FeatureTypeStyle list is empty.
                            return userStyle;
                        }
                    }
                }
                if (styledLayer.getNamedLayerOrUserLayer().get(i) instanceof UserLayerElement) {
                    UserLayerElement userLayerType = (UserLayerElement) styledLayer.getNamedLayerOrUserLayer().get(i);
                    if (userLayerType.getUserStyle().size() > 0) {
                        userStyle = (UserStyleElement) userLayerType.getUserStyle().get(0);
                        if (userStyle.getFeatureTypeStyle().size() > 0) {
                            // Same renaming as for named layers, also taken from the first
                            // ogc:PropertyName in the document.
                            if (((FeatureTypeStyleElement) userStyle.getFeatureTypeStyle().get(0)).getRule().size() > 1) {
                                String propertyName = getPropertyName(document);
                                ((FeatureTypeStyleElement) userStyle.getFeatureTypeStyle().get(0)).setFeatureTypeName(propertyName);
                            }
                        }
                    }
                    // Reached even when the user layer lists no styles, so a user layer stops the
                    // walk and later layers are never examined.
                    return userStyle;
                }
            }

        } else if ("1.1.0".equals(version)) {
            // TODO 实现版本 1.1.0 的转换
            throw new IllegalArgumentException(resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        return userStyle;
    }

    /**
     * Returns a Style, a ThemeUnique, a ThemeRange, or a bare Object when nothing can be built, so
     * callers must test the type of the result. Only the first FeatureTypeStyle counts. More than
     * one rule goes to buildTheme. A single rule without a filter gives the Style of its point,
     * line or polygon symbolizer, and a single filtered rule gives a theme built from that one
     * rule. An empty list, zero rules, a blank operator name, or a rule with only other
     * symbolizers all give the bare Object.
     */
    public static Object getStyleFromUserStyleElement(UserStyleElement userStyle, double dpi) {
        // A plain Object, not null, marks the no-result case.
        Object styleObj = new Object();
        List<FeatureTypeStyleElement> featureTypeStyles = userStyle.getFeatureTypeStyle();
        FeatureTypeStyleElement featureTypeStyle = null;
        if (!featureTypeStyles.isEmpty()) {
            //只需要获取sld支持的第一个FeatureTypeStyle.
            featureTypeStyle = (FeatureTypeStyleElement) userStyle.getFeatureTypeStyle().get(0);
            if (featureTypeStyle.getRule().size() > 1) {
                styleObj = buildTheme(featureTypeStyle, dpi);
            } else {
                if (featureTypeStyle.getRule().isEmpty()) {
                    return styleObj;
                } else {
                    RuleElement rule = (RuleElement) featureTypeStyle.getRule().get(0);
                    FilterType filter = rule.getFilter();
                    if (filter == null) {
                        // The loop does not stop at a match. When a rule holds several point, line
                        // or polygon symbolizers, the last one decides the Style; text symbolizers
                        // are passed over.
                        for (int j = 0; j < rule.getSymbolizer().size(); j++) {
                            SymbolizerType stSymbolizer = (SymbolizerType) ((JAXBElement) rule.getSymbolizer().get(j)).getValue();
                            if (stSymbolizer instanceof PointSymbolizer) {
                                styleObj = pointTypeToStyle(stSymbolizer, dpi);
                            } else if (stSymbolizer instanceof LineSymbolizer) {
                                styleObj = lineTypeToStyle(stSymbolizer, dpi);
                            } else if (stSymbolizer instanceof PolygonSymbolizer) {
                                styleObj = polygonTypeToStyle(stSymbolizer, dpi);
                            }
                        }
                    } else {
                        // The name is a QName in {namespace}local form. For a logic filter it is
                        // the name of the first operand, so And(PropertyIsEqualTo, ...) counts as
                        // equality.
                        String filterType = getFilterOperatorName(filter);
                        if (StringUtils.isBlank(filterType)) {
                            return styleObj;
                        }
                        // Equality gives a unique-value theme. Any other comparison, such as
                        // PropertyIsGreaterThanOrEqualTo or PropertyIsLessThan, gives a range
                        // theme. Both are keyed on featureTypeName.
                        if ("{http://www.opengis.net/ogc}PropertyIsEqualTo".equals(filterType)) {
                            styleObj = ((Object) buildThemeUnique(featureTypeStyle.getFeatureTypeName(), featureTypeStyle.getRule(), dpi));
                        } else {
                            styleObj = ((Object) buildThemeRange(featureTypeStyle.getFeatureTypeName(), featureTypeStyle.getRule(), dpi));
                        }
                    }

                }
            }
        }
        return styleObj;
    }

    /**
     * Works on a GeoTools StyleImpl rather than on the JAXB classes. Only the first
     * FeatureTypeStyle is used, and the result is the IdentityHashMap from buildStyleMap. With no
     * FeatureTypeStyle the bare Object is returned.
     */
    public static Object getStyleFromStyle(StyleImpl userStyle, double dpi) {
        Object styleObj = new Object();
        FeatureTypeStyle featureTypeStyles[] = userStyle.getFeatureTypeStyles();
        FeatureTypeStyle featureTypeStyle = null;
        if (featureTypeStyles.length != 0) {
            //只需要获取sld支持的第一个FeatureTypeStyle.
            featureTypeStyle = featureTypeStyles[0];
            styleObj = buildStyleMap(featureTypeStyle, dpi);


        }
        return styleObj;
    }




    private static String getFilterOperatorName(FilterType filter) {
        String filterType = null;
        if (filter == null) {
            return filterType;
        } else if (filter.getComparisonOps() != null) {
            filterType = filter.getComparisonOps().getName().toString();
        } else if (filter.getLogicOps() != null) {
            // The logic operator is cast to BinaryLogicOpType. Its operand list must be non-empty,
            // since element 0 is read.
            filterType = ((JAXBElement) ((BinaryLogicOpType) filter.getLogicOps().getValue()).getOps().get(0)).getName().toString();
        }
        return filterType;
    }

    /**
     * 构建专题图，包括分段专题图和单值专题图
     *
     * @param element FeatureTypeStyleElement
     * @return 单值或分段专题图
     */
    private static Theme buildTheme(FeatureTypeStyleElement element, double dpi) {

        List<RuleElement> rules = element.getRule();
        // featureTypeName is read as the field name. For multi-rule styles it holds
        // ogc:PropertyName text once getUserStyleElement or getNamedStyleList has run.
        String filedName = element.getFeatureTypeName();
        boolean isRangeTheme = false;
        // One rule whose operator is not PropertyIsEqualTo turns the whole theme into a range
        // theme; this includes a rule without a filter, whose operator name is null. Example:
        // three PropertyIsEqualTo rules give a ThemeUnique, and adding one rule of
        // And(PropertyIsGreaterThanOrEqualTo, PropertyIsLessThan) gives a ThemeRange.
        for (RuleElement rule : rules) {
            if (!"{http://www.opengis.net/ogc}PropertyIsEqualTo".equals(getFilterOperatorName(rule.getFilter()))) {
                isRangeTheme = true;
                break;
            }
        }
        if (isRangeTheme) {
            return buildThemeRange(filedName, rules, dpi);
        }
        return buildThemeUnique(filedName, rules, dpi);
    }

    /**
     * 构建样式到过滤条件的映射
     *
     * @param style FeatureTypeStyle
     * @return 以样式为键、过滤条件为值的映射
     */
    private static Object buildStyleMap(FeatureTypeStyle style, double dpi) {
        // Each rule becomes one entry. The key is the Style of the rule's first symbolizer, and
        // the value is its filter as text or as a SpatialDisplayFilter. The children of an And
        // filter are converted one by one and joined; with expressions that print as POP, 100 and
        // 500 this gives "POP >= 100 AND POP < 500". Other logic filters, such as Or, map to null.
        // An IdentityHashMap keeps rules apart by key object, but all null Styles share one key
        // and the last one wins.
        List<Rule> rules = style.rules();
        Object styleObj;
        IdentityHashMap styleMap = new IdentityHashMap<Style, Object>();
        for (Rule rule : rules) {
            // A rule with no symbolizers throws ArrayIndexOutOfBoundsException here; symbolizers
            // after the first are ignored.
            Symbolizer stSymbolizer = rule.getSymbolizers()[0];
            Style stStyle = symbolizerToStyle(stSymbolizer, dpi);
            Filter stFilter = rule.getFilter();
            // Reset for each rule, so a non-And logic filter maps to null instead of to the
            // previous rule's value.
            styleObj = null;
            if (stFilter instanceof LogicFilterImpl) {
                List<String> dbqlObjs = new ArrayList<String>();
                if (stFilter instanceof AndImpl) {
                    AndImpl stAndFilter = (AndImpl) stFilter;
                    List<Filter> filters = stAndFilter.getChildren();
                    for (Filter filter : filters) {
                        // Each child must be a comparison filter, because only comparisons convert
                        // to a String.
                        dbqlObjs.add((String) convertFilter(filter));
                    }
                    styleObj = StringUtils.join(dbqlObjs, " AND ");
                }
            } else {
                styleObj = convertFilter(stFilter);
            }
            styleMap.put(stStyle, styleObj);
        }
        return styleMap;
    }

    /**
     * Turns a GeoTools filter into query text or into a spatial filter. A comparison becomes "left
     * op right" from the toString of its two expressions, and only equality wraps the right side
     * in single quotes: IsEqualsTo(NAME, A) gives "NAME = 'A'" and IsGreaterThan(POP, 100) gives
     * "POP > 100". A spatial operator becomes a SpatialDisplayFilter with the matching
     * SpatialQueryMode. Any other filter, including logic filters, returns null.
     */
    private static Object convertFilter(Filter filter) {
        if (filter instanceof CompareFilterImpl) {


            if (filter instanceof IsEqualsToImpl) {
                return ((IsEqualsToImpl) filter).getExpression1() + " = '" + ((IsEqualsToImpl) filter).getExpression2() + "'";
            } else if (filter instanceof IsNotEqualToImpl) {
                return ((IsNotEqualToImpl) filter).getExpression1() + " != " + ((IsNotEqualToImpl) filter).getExpression2();
            } else if (filter instanceof IsGreaterThanImpl) {
                return ((IsGreaterThanImpl) filter).getExpression1() + " > " + ((IsGreaterThanImpl) filter).getExpression2();
            } else if (filter instanceof IsLessThenImpl) {
                return ((IsLessThenImpl) filter).getExpression1() + " < " + ((IsLessThenImpl) filter).getExpression2();
            } else if (filter instanceof IsGreaterThanOrEqualToImpl) {
                return ((IsGreaterThanOrEqualToImpl) filter).getExpression1() + " >= " + ((IsGreaterThanOrEqualToImpl) filter).getExpression2();
            } else if (filter instanceof IsLessThenOrEqualToImpl) {
                return ((IsLessThenOrEqualToImpl) filter).getExpression1() + " <= " + ((IsLessThenOrEqualToImpl) filter).getExpression2();
            } else if (filter instanceof IsNullImpl) {
                return " is Null ";
            }

        } else if (filter instanceof GeometryFilterImpl) {
            // Each spatial branch reads expression 2 as a literal holding a JTS geometry and
            // converts it with GeoPackageGeometryConversion.getGeometry. It then tags the geometry
            // with a PrjCoordSys whose epsgCode comes from getEpsgCode. Expression 2 must be a
            // LiteralExpressionImpl, and the code must parse as an int; otherwise a
            // ClassCastException or NumberFormatException ends the conversion.
            SpatialDisplayFilter spatialFilter = null;
            PrjCoordSys prjCoordSys = new PrjCoordSys();
            if (filter instanceof IntersectsImpl) {
                SpatialQueryMode spatialQueryMode = SpatialQueryMode.INTERSECT;
                Object geometry = ((LiteralExpressionImpl) ((IntersectsImpl) filter).getExpression2()).getValue();
                Geometry geometryObject = GeoPackageGeometryConversion.getGeometry(((org.locationtech.jts.geom.Geometry) geometry));
                prjCoordSys.epsgCode = Integer.parseInt(getEpsgCode(geometry));
                spatialFilter = new SpatialDisplayFilter(spatialQueryMode, geometryObject);
                geometryObject.prjCoordSys = prjCoordSys;
                return spatialFilter;
            } else if (filter instanceof ContainsImpl) {
                SpatialQueryMode spatialQueryMode = SpatialQueryMode.CONTAIN;
                Object geometry = ((LiteralExpressionImpl) ((ContainsImpl) filter).getExpression2()).getValue();
                Geometry geometryObject = GeoPackageGeometryConversion.getGeometry(((org.locationtech.jts.geom.Geometry) geometry));
                prjCoordSys.epsgCode = Integer.parseInt(getEpsgCode(geometry));
                spatialFilter = new SpatialDisplayFilter(spatialQueryMode, geometryObject);
                geometryObject.prjCoordSys = prjCoordSys;
                return spatialFilter;
            } else if (filter instanceof WithinImpl) {
                SpatialQueryMode spatialQueryMode = SpatialQueryMode.WITHIN;
                Object geometry = ((LiteralExpressionImpl) ((WithinImpl) filter).getExpression2()).getValue();
                Geometry geometryObject = GeoPackageGeometryConversion.getGeometry(((org.locationtech.jts.geom.Geometry) geometry));
                prjCoordSys.epsgCode = Integer.parseInt(getEpsgCode(geometry));
                spatialFilter = new SpatialDisplayFilter(spatialQueryMode, geometryObject);
                geometryObject.prjCoordSys = prjCoordSys;
                return spatialFilter;
            } else if (filter instanceof CrossesImpl) {
                SpatialQueryMode spatialQueryMode = SpatialQueryMode.CROSS;
                Object geometry = ((LiteralExpressionImpl) ((CrossesImpl) filter).getExpression2()).getValue();
                Geometry geometryObject = GeoPackageGeometryConversion.getGeometry(((org.locationtech.jts.geom.Geometry) geometry));
                prjCoordSys.epsgCode = Integer.parseInt(getEpsgCode(geometry));
                spatialFilter = new SpatialDisplayFilter(spatialQueryMode, geometryObject);
                geometryObject.prjCoordSys = prjCoordSys;
                return spatialFilter;
            } else if (filter instanceof OverlapsImpl) {
                SpatialQueryMode spatialQueryMode = SpatialQueryMode.OVERLAP;
                Object geometry = ((LiteralExpressionImpl) ((OverlapsImpl) filter).getExpression2()).getValue();
                Geometry geometryObject = GeoPackageGeometryConversion.getGeometry(((org.locationtech.jts.geom.Geometry) geometry));
                prjCoordSys.epsgCode = Integer.parseInt(getEpsgCode(geometry));
                spatialFilter = new SpatialDisplayFilter(spatialQueryMode, geometryObject);
                geometryObject.prjCoordSys = prjCoordSys;
                return spatialFilter;
            } else if (filter instanceof TouchesImpl) {
                SpatialQueryMode spatialQueryMode = SpatialQueryMode.TOUCH;
                Object geometry = ((LiteralExpressionImpl) ((TouchesImpl) filter).getExpression2()).getValue();
                Geometry geometryObject = GeoPackageGeometryConversion.getGeometry(((org.locationtech.jts.geom.Geometry) geometry));
                prjCoordSys.epsgCode = Integer.parseInt(getEpsgCode(geometry));
                spatialFilter = new SpatialDisplayFilter(spatialQueryMode, geometryObject);
                geometryObject.prjCoordSys = prjCoordSys;
                return spatialFilter;
            } else if (filter instanceof EqualsImpl) {
                SpatialQueryMode spatialQueryMode = SpatialQueryMode.EQUALS;
                Object geometry = ((LiteralExpressionImpl) ((EqualsImpl) filter).getExpression2()).getValue();
                Geometry geometryObject = GeoPackageGeometryConversion.getGeometry(((org.locationtech.jts.geom.Geometry) geometry));
                prjCoordSys.epsgCode = Integer.parseInt(getEpsgCode(geometry));
                spatialFilter = new SpatialDisplayFilter(spatialQueryMode, geometryObject);
                geometryObject.prjCoordSys = prjCoordSys;
                return spatialFilter;
            } else if (filter instanceof DWithinImpl) {
                SpatialQueryMode spatialQueryMode = SpatialQueryMode.DWITHIN;
                // DWithin is the only branch with a third argument: the distance as text, so 250.0
                // becomes "250.0".
                double distance = ((DWithinImpl) filter).getDistance();
                Object geometry = ((LiteralExpressionImpl) ((DWithinImpl) filter).getExpression2()).getValue();
                Geometry geometryObject = GeoPackageGeometryConversion.getGeometry(((org.locationtech.jts.geom.Geometry) geometry));
                prjCoordSys.epsgCode = Integer.parseInt(getEpsgCode(geometry));
                spatialFilter = new SpatialDisplayFilter(spatialQueryMode, geometryObject, String.valueOf(distance));
                geometryObject.prjCoordSys = prjCoordSys;
                return spatialFilter;
            } else if (filter instanceof DisjointImpl) {
                SpatialQueryMode spatialQueryMode = SpatialQueryMode.DISJOINT;
                Object geometry = ((LiteralExpressionImpl) ((DisjointImpl) filter).getExpression2()).getValue();
                Geometry geometryObject = GeoPackageGeometryConversion.getGeometry(((org.locationtech.jts.geom.Geometry) geometry));
                prjCoordSys.epsgCode = Integer.parseInt(getEpsgCode(geometry));
                spatialFilter = new SpatialDisplayFilter(spatialQueryMode, geometryObject);
                geometryObject.prjCoordSys = prjCoordSys;
                return spatialFilter;
            }
        }
        return null;
    }

    /**
     * Reads the geometry's user data as a DefaultGeographicCRS and returns the code of its first
     * identifier, e.g. "4326" for a CRS identified as EPSG:4326. Any failure is swallowed and
     * yields an empty string instead; this covers null user data, another CRS class and an empty
     * identifier set.
     */
    private static String getEpsgCode(Object geometry) {
        try {
            String epsgcode = ((NamedIdentifier) ((DefaultGeographicCRS) ((org.locationtech.jts.geom.Geometry) geometry).getUserData()).getIdentifiers().toArray()[0]).getCode();
            return epsgcode;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Returns the text of the first element, anywhere in the document, whose qualified tag name is
     * exactly "ogc:PropertyName". A different namespace prefix does not match. With no match, or
     * when the element has no child node, this throws NullPointerException.
     */
    private static String getPropertyName(Document document) {
        NodeList lists = document.getElementsByTagName("ogc:PropertyName");
        Node node = lists.item(0).getFirstChild();
        return node.getNodeValue();
    }

    /**
     * 构建分段专题图
     *
     * @param filterExpression 过滤条件表达式
     * @param rules            规则列表
     * @param dpi              显示分辨率
     * @return 分段专题图
     */
    private static ThemeRange buildThemeRange(String filterExpression, List<RuleElement> rules, double dpi) {
        // Builds one ThemeRangeItem for each rule, in rule order, with mode CUSTOMINTERVAL and
        // rangeParameter set to the rule count. Each item is visible, takes the rule name as its
        // caption and takes the Style of the first symbolizer. Only PropertyIsGreaterThanOrEqualTo
        // sets start, and only PropertyIsLessThan or PropertyIsLessThanOrEqualTo set end. Other
        // comparisons, such as PropertyIsGreaterThan, set nothing.
        ThemeRange rangeTheme = new ThemeRange();
        Style style = null;
        String caption = null;
        Boolean visible = null;
        rangeTheme.rangeExpression = filterExpression;
        rangeTheme.rangeParameter = rules.size();
        rangeTheme.items = new ThemeRangeItem[rules.size()];
        rangeTheme.rangeMode = RangeMode.CUSTOMINTERVAL;
        for (int i = 0; i < rules.size(); i++) {
            RuleElement rule = rules.get(i);
            // A rule's comparisons, whether children of a binary logic filter or a single
            // comparison, carry the literal as second expression. A rule without a filter adds no
            // bounds. Example: >= 0 and < 100 give start 0.0 and end 100.0.
            FilterType ruleFilter = rule.getFilter();
            // Starts empty, so a rule without a filter, or with only spatial operators, skips the
            // loop and keeps whatever bounds a new ThemeRangeItem holds.
            List comparisonOpsTypes = Collections.emptyList();
            if (ruleFilter != null && ruleFilter.getLogicOps() != null) {
                comparisonOpsTypes = ((BinaryLogicOpType) ruleFilter.getLogicOps().getValue()).getOps();
            } else if (ruleFilter != null && ruleFilter.getComparisonOps() != null) {
                comparisonOpsTypes = Collections.singletonList(ruleFilter.getComparisonOps());
            }
            ThemeRangeItem rangeThemeItem = new ThemeRangeItem();
            for (int j = 0; j < comparisonOpsTypes.size(); j++) {
                // Each operand must be a binary comparison whose second expression is a Literal
                // with a String as its first content. Double.valueOf parses that text; it accepts
                // surrounding whitespace but throws NumberFormatException on non-numeric text.
                JAXBElement<BinaryComparisonOpType> dd = (JAXBElement<BinaryComparisonOpType>) comparisonOpsTypes.get(j);
                BinaryComparisonOpType binaryComparison = dd.getValue();
                if (dd.getName().toString().equals("{http://www.opengis.net/ogc}PropertyIsGreaterThanOrEqualTo")) {
                    rangeThemeItem.start = Double.valueOf((String) ((LiteralType) ((JAXBElement) binaryComparison.getExpression().get(1)).getValue()).getContent().get(0));
                }
                if (dd.getName().toString().equals("{http://www.opengis.net/ogc}PropertyIsLessThan")) {
                    rangeThemeItem.end = Double.valueOf((String) ((LiteralType) ((JAXBElement) binaryComparison.getExpression().get(1)).getValue()).getContent().get(0));
                }
                // Both upper-bound forms write end, so when a rule has both, the later operand
                // wins. The item does not record whether the bound is inclusive.
                if (dd.getName().toString().equals("{http://www.opengis.net/ogc}PropertyIsLessThanOrEqualTo")) {
                    rangeThemeItem.end = Double.valueOf((String) ((LiteralType) ((JAXBElement) binaryComparison.getExpression().get(1)).getValue()).getContent().get(0));
                }
            }
            // Only the first symbolizer styles the item; a rule with none throws
            // IndexOutOfBoundsException.
            style = toStyle((JAXBElement) rule.getSymbolizer().get(0), dpi);
            caption = rule.getName();
            visible = true;
            ThemeRangeItem item = rangeThemeItem;
            item.caption = caption;
            item.style = style;
            item.visible = visible;
            rangeTheme.items[i] = (item);
        }

        return rangeTheme;
    }

    /**
     * 构建单值专题图
     *
     * @param filterExpression 过滤条件表达式
     * @param rules            规则列表
     * @param dpi              显示分辨率
     * @return 单值专题图
     */
    private static ThemeUnique buildThemeUnique(String filterExpression, List<RuleElement> rules, double dpi) {
        // Builds one ThemeUniqueItem per comparison, not per rule. A rule whose And or Or filter
        // has two PropertyIsEqualTo operands adds two items with the same caption and the same
        // Style object. The operator is not checked, so any binary comparison adds its literal as
        // a unique value. Items keep rule order and, within a rule, operand order.
        ThemeUnique themeUniqueObject = new ThemeUnique();
        themeUniqueObject.uniqueExpression = filterExpression;
        String caption;
        Style style;
        ThemeUniqueItem uniqueItem;
        List<ThemeUniqueItem> items = Lists.newArrayList();
        for (RuleElement ruleItem : rules) {
            caption = ruleItem.getName();
            FilterType filterType = ruleItem.getFilter();
            style = toStyle((JAXBElement) ruleItem.getSymbolizer().get(0), dpi);
            // Every rule must have a filter, or this line throws NullPointerException. A filter
            // with neither logic nor comparison operators adds no item.
            if (filterType.getLogicOps() != null) {
                BinaryLogicOpType binaryLogicOp = (BinaryLogicOpType) filterType.getLogicOps().getValue();
                List<JAXBElement> comparisonOpsTypes = (List<JAXBElement>) (List) binaryLogicOp.getOps();
                for (JAXBElement comparisonOpsTypeItem : comparisonOpsTypes) {
                    BinaryComparisonOpType binaryOpObject = (BinaryComparisonOpType) comparisonOpsTypeItem.getValue();
                    uniqueItem = buildThemeUniqueItem(caption, style, binaryOpObject);
                    items.add(uniqueItem);
                }
            } else if (filterType.getComparisonOps() != null) {
                BinaryComparisonOpType comparisonOpsType = (BinaryComparisonOpType) filterType.getComparisonOps().getValue();
                uniqueItem = buildThemeUniqueItem(caption, style, comparisonOpsType);
                items.add(uniqueItem);
            }
        }
        themeUniqueObject.items = items.toArray(new ThemeUniqueItem[items.size()]);
        return themeUniqueObject;
    }

    /**
     * The unique value is the first content of the comparison's second expression, which must be a
     * Literal holding a String. String.valueOf turns a null entry into "null". Items are always
     * marked visible.
     */
    private static ThemeUniqueItem buildThemeUniqueItem(String caption, Style style, BinaryComparisonOpType binaryOp) {
        ThemeUniqueItem uniqueItem;
        String unique = null;
        Boolean visible;
        unique = String.valueOf((String) ((LiteralType) ((JAXBElement) binaryOp.getExpression().get(1)).getValue()).getContent().get(0));
        visible = true;
        uniqueItem = new ThemeUniqueItem();
        uniqueItem.unique = unique;
        uniqueItem.caption = caption;
        uniqueItem.style = style;
        uniqueItem.visible = visible;
        return uniqueItem;
    }


    //symbolizer结构转成对象Style
    private static Style toStyle(JAXBElement<? extends SymbolizerType> symbolizerType, double dpi) {
        // Dispatches on the unwrapped symbolizer type. Any other type, such as a TextSymbolizer,
        // yields a default new Style rather than null.
        SymbolizerType stSymbolizer = symbolizerType.getValue();
        Style style = new Style();
        if (stSymbolizer instanceof PointSymbolizer) {
            style = pointTypeToStyle(stSymbolizer, dpi);
        } else if (stSymbolizer instanceof LineSymbolizer) {
            style = lineTypeToStyle(stSymbolizer, dpi);
        } else if (stSymbolizer instanceof PolygonSymbolizer) {
            style = polygonTypeToStyle(stSymbolizer, dpi);
        }
        return style;
    }

    //symbolizer结构转换成对象Style
    private static Style symbolizerToStyle(Symbolizer stSymbolizer, double dpi) {
        // GeoTools counterpart of toStyle, used by buildStyleMap. Unlike toStyle, it returns null
        // for symbolizers other than point, line and polygon.
        Style style = null;
        if (stSymbolizer instanceof PointSymbolizerImpl) {
            style = pointImplToStyle((PointSymbolizerImpl) stSymbolizer);
        } else if (stSymbolizer instanceof LineSymbolizerImpl) {
            style = lineImplToStyle((LineSymbolizerImpl) stSymbolizer);
        } else if (stSymbolizer instanceof PolygonSymbolizerImpl) {
            style = polygonImplToStyle((PolygonSymbolizerImpl) stSymbolizer);
        }
        return style;
    }

    //点symbolizer结构转成对象Style
    private static Style pointImplToStyle(PointSymbolizerImpl pointSymbolizer) {
        // Reads size, rotation and the first Mark's fill from a GeoTools point graphic;
        // expressions are evaluated with a null object, so no feature attribute takes part. The
        // size feeds markerWidth, markerHeight and markerSize. A size that is missing, blank or
        // evaluates to null gives 1.0, and a missing rotation gives 0.0. The fill colour becomes
        // lineColor, which stays black when no Mark exists. The first graphical symbol's
        // well-known name picks markerSymbolID.
        Style styleObject = new Style();

        GraphicImpl g = pointSymbolizer.getGraphic();
        double size = (g.getSize() == null || StringUtils.isBlank(g.getSize().toString()) || g.getSize().evaluate(null) == null) ? 1.0 : Double.parseDouble(g.getSize().evaluate(null).toString());
        double markerHeight = (g.getSize() == null || StringUtils.isBlank(g.getSize().toString()) || g.getSize().evaluate(null) == null) ? 1.0 : Double.parseDouble(g.getSize().evaluate(null).toString());
        double markerWidth;
        double markerAngle;
        double opacity = (g.getOpacity() == null || g.getOpacity().evaluate(null) == null) ? 1.0 : Double.parseDouble(g.getOpacity().evaluate(null).toString());
        double angle = (g.getRotation() == null || g.getRotation().evaluate(null) == null) ? 0.0 : Double.parseDouble(g.getRotation().evaluate(null).toString());
        markerWidth = markerHeight = size;
        markerAngle = angle;
        Color color = new Color(0, 0, 0);
        List<GraphicalSymbol> graphics = (List<GraphicalSymbol>) g.graphicalSymbols();
        java.awt.Color colorAwt = null;
        for (GraphicalSymbol stSymbolObject : graphics) {
            if (stSymbolObject instanceof Mark) {
                Fill stFill = ((Mark) stSymbolObject).getFill();
                // java.awt.Color.decode parses hex or decimal text, so "#3366FF" gives 51, 102,
                // 255. The alpha is the fill opacity's text times 255, truncated: "0.5" gives 127.
                colorAwt = (stFill.getColor() == null || stFill.getColor().evaluate(null) == null) ? null : java.awt.Color.decode(stFill.getColor().evaluate(null).toString());
                color = new Color(colorAwt.getRed(), colorAwt.getGreen(), colorAwt.getBlue());
                color.setAlpha((int) (Double.parseDouble(stFill.getOpacity().toString()) * 255));
                break;
            }
        }
        styleObject.markerHeight = markerHeight;
        styleObject.markerWidth = markerWidth;
        styleObject.markerAngle = markerAngle;
        styleObject.lineColor = color;
        styleObject.markerSize = markerWidth;
        String markerSymbol;
        // The first graphical symbol must be a MarkImpl. A name such as "circle" maps to marker
        // symbol 0 through setMarkerSymbol.
        markerSymbol = ((MarkImpl) pointSymbolizer.getGraphic().graphicalSymbols().get(0)).getWellKnownName().toString();
        if (isNotNull(markerSymbol)) {
            setMarkerSymbol(markerSymbol, styleObject);
        }
        return styleObject;
    }

    //线symbolizer结构转成对象Style
    private static Style lineImplToStyle(LineSymbolizerImpl lineSymbolizer) {
        // Builds a line Style from a GeoTools stroke. The colour is decoded from the colour
        // expression, and width and opacity are parsed from their expressions' text. lineWidth is
        // used as given, without the dpi conversion that lineTypeToStyle applies. The fill colour
        // is set to fully transparent white.
        Style styleObject = new Style();

        StrokeImpl s = lineSymbolizer.getStroke();
        String lineSymbol = null;
        try {
            lineSymbol = ((MarkImpl) (s.getGraphicStroke().graphicalSymbols().get(0))).getWellKnownName().toString();
        } catch (Exception ex) {

        }
        java.awt.Color colorAwt = (s.getColor() == null) ? null : java.awt.Color.decode(s.getColor().evaluate(null).toString());
        Color color = new Color(colorAwt.getRed(), colorAwt.getGreen(), colorAwt.getBlue());
        // Width text is parsed directly, so "2" gives 2.0. The stroke must carry colour, width and
        // opacity, since all three are read directly.
        double lineWidth = Double.parseDouble(s.getWidth().toString());
        styleObject.lineColor = color;
        styleObject.lineWidth = lineWidth;
        double opacity = Double.parseDouble(s.getOpacity().toString());
        // Opacity is scaled by 255 and truncated to an alpha: 0.75 gives 191.
        styleObject.lineColor.setAlpha((int) (opacity * 255));

        // from copies alpha 255 from WHITE, and the next line clears it so the fill is
        // transparent.
        styleObject.fillForeColor = from(java.awt.Color.WHITE);

        styleObject.fillForeColor.setAlpha(0);


        if (isNotNull(lineSymbol)) {
        }
        return styleObject;
    }

    //多边形

    private static Style polygonImplToStyle(PolygonSymbolizerImpl polygonSymbolizer) {
        // The fill colour is decoded twice, so fillBackColor and fillForeColor are separate
        // objects, each opaque from decode. Fill opacity sets fillOpaqueRate as a truncated
        // percentage: 0.6 gives 60. Without a stroke, lineColor is null, lineWidth is 0 and the
        // stroke opacity is 1.0. fillBackOpaque is always true. The symbolizer must have a fill,
        // since its opacity is read directly.
        Style styleObject = new Style();

        org.geotools.styling.Fill fill = polygonSymbolizer.getFill();
        FillImpl f = (FillImpl) fill;
        double opacity = (f.getOpacity() != null) ? Double.parseDouble(f.getOpacity().evaluate(null).toString()) : 1.0;
        Color fillBackColor;
        Color fillForeColor;

        java.awt.Color fillBackColorAwt = (f.getColor() != null) ? java.awt.Color.decode(f.getColor().evaluate(null).toString()) : null;
        java.awt.Color fillForeColorAwt = (f.getColor() != null) ? java.awt.Color.decode(f.getColor().evaluate(null).toString()) : null;
        StrokeImpl polygonLine = polygonSymbolizer.getStroke();
        java.awt.Color GeoLineAwt = (polygonLine == null || polygonLine.getColor() == null) ? null : java.awt.Color.decode(polygonLine.getColor().evaluate(null).toString());
        double lineWith = (polygonLine == null || polygonLine.getWidth() == null) ? 0 : Double.parseDouble(polygonLine.getWidth().evaluate(null).toString());
        double opcacity = (polygonLine == null || polygonLine.getOpacity() == null) ? 1.0 : Double.parseDouble(polygonLine.getOpacity().evaluate(null).toString());
        styleObject.fillBackOpaque = true;
        styleObject.fillOpaqueRate = (int) (opacity * 100);
        fillBackColor = from(fillBackColorAwt);
        fillForeColor = from(fillForeColorAwt);

        Color GeoLine = from(GeoLineAwt);
        styleObject.fillBackColor = fillBackColor;
        styleObject.fillForeColor = fillForeColor;
        styleObject.lineColor = GeoLine;
        // Alpha is applied only when a stroke colour exists; a stroke opacity of 0.4 gives 102.
        if (styleObject.lineColor != null)
            styleObject.lineColor.setAlpha((int) (opcacity * 255));
        styleObject.lineWidth = lineWith;
        return styleObject;
    }

    /**
     * Copies red, green, blue and alpha into the project's Color; null maps to null.
     */
    public static Color from(java.awt.Color sysColor) {
        return (sysColor != null) ? new Color(sysColor.getRed(), sysColor.getGreen(), sysColor.getBlue(), sysColor.getAlpha()) : null;
    }

    /**
     * Inverse of from; null maps to null.
     */
    public static java.awt.Color toSystemColor(Color Color) {
        return Color != null ? new java.awt.Color(Color.getRed(), Color.getGreen(), Color.getBlue(), Color.getAlpha())
                : null;
    }


    /**
     * Reads a JAXB point symbolizer. The size is the trimmed text of the Graphic's Size literal,
     * "-1" when absent, and it is passed with dpi to Tool.getGeoSize for markerSize. The first
     * ExternalGraphicOrMark must be a MarkElement. Its fill CssParameters give the colour and
     * "fill-opacity", and its WellKnownName picks markerSymbolID. The colour is stored as
     * lineColor, with alpha from the opacity or 255 when no opacity is given.
     */
    private static Style pointTypeToStyle(SymbolizerType stSymbolizer, double dpi) {
        Style style = new Style();
        GraphicElement g = ((PointSymbolizer) stSymbolizer).getGraphic();
        String size = "-1";
        String markerSymbol;
        if (g != null && isNotNull(g.getSize())) {
            List contents = g.getSize().getContent();
            for (int i = 0; i < contents.size(); i++) {
                // Mixed content interleaves text with elements, and the text parts are skipped.
                // Each element must wrap a LiteralType, whose trimmed first content becomes the
                // size. With several literals, the last one wins.
                if (contents.get(i) instanceof String) continue;
                JAXBElement ja = (JAXBElement) contents.get(i);
                if (((LiteralType) ja.getValue()).getContent().size() > 0) {
                    size = (String) ((LiteralType) ja.getValue()).getContent().get(0);
                    size = (size != null) ? size.trim() : null;
                }
                if (contents.size() == 1 && (contents.get(i) instanceof String)) {
                    String tempContent = ((String) contents.get(i)).trim();
                    size = (StringUtils.contains(tempContent, "px")) ? StringUtils.remove(tempContent, "px") : tempContent;
                }
            }
        }
        Color color = null;
        String opacity = null;
        if (g != null && isNotNull(g.getExternalGraphicOrMark())) {
            MarkElement f = (MarkElement) g.getExternalGraphicOrMark().get(0);
            if (isNotNull(f.getFill())) {
                int size_fill = f.getFill().getCssParameter().size();
                // With fewer than two CssParameters the colour starts as grey (128, 128, 128), and
                // a "fill" parameter in the loop still replaces it. Example: a lone fill-opacity
                // of 0.5 gives grey with alpha 127, and no parameters at all give grey with alpha
                // 255.
                if (size_fill < 2) {
                    color = new Color(128, 128, 128);
                }
                List<CssParameterElement> stcssparameters = f.getFill().getCssParameter();
                for (int j = 0; j < size_fill; j++) {
                    if ((stcssparameters.get(j)).getName().equals("fill")) {
                        String str = (String) ((CssParameterElement) f.getFill().getCssParameter().get(j)).getContent().get(0);
                        if (str != null) {
                            java.awt.Color colorAwt = java.awt.Color.decode(str.trim());
                            color = new Color(colorAwt.getRed(), colorAwt.getGreen(), colorAwt.getBlue());
                        }
                    }
                    if ((stcssparameters.get(j)).getName().equals("fill-opacity")) {
                        opacity = (String) ((CssParameterElement) f.getFill().getCssParameter().get(j)).getContent().get(0);
                    }
                }
            }


            if (isNotNull(f.getWellKnownName())) {
                markerSymbol = f.getWellKnownName();
                setMarkerSymbol(markerSymbol, style);
            }
        }


        style.lineColor = color;

        // Opacity text is scaled to an alpha and truncated, so "0.4" gives 102. Without
        // fill-opacity the colour is opaque.
        if (style.lineColor != null)
            style.lineColor.setAlpha((opacity != null) ? (int) (Double.valueOf(opacity) * 255) : 255);

        // With no Size element, -1 is passed on to Tool.getGeoSize.
        style.markerSize = Tool.getGeoSize(Double.valueOf(size), dpi);
        return style;
    }

    private static void setLineSymbol(String lineSymbol, Style style) {
        switch (lineSymbol) {
            case "Line":
                style.lineSymbolID = 0;
                break;
            case "Dot":
                style.lineSymbolID = 1;
                break;
            case "Dash":
                style.lineSymbolID = 2;
                break;
            case "LongDash":
                style.lineSymbolID = 8;
                break;
            case "DotDash":
                style.lineSymbolID = 10;
                break;
            case "DotDotDash":
                style.lineSymbolID = 13;
                break;
            default:
                try {
                    style.lineSymbolID = Integer.parseInt(lineSymbol);
                } catch (Exception ignored) {
                    style.lineSymbolID = 0;
                }
        }
    }

    /**
     * Maps a well-known mark name, compared case-sensitively, to markerSymbolID: "circle" 0,
     * "square" -1, "cross" 54426. Other text is parsed as an integer ID, and non-numeric text such
     * as "triangle" gives 0.
     */
    private static void setMarkerSymbol(String markerSymbol, Style style) {
        switch (markerSymbol) {
            case "circle":
                style.markerSymbolID = 0;
                break;
            case "square":
                style.markerSymbolID = -1;
                break;
            case "cross":
                style.markerSymbolID = 54426;
                break;
            default:
                try {
                    style.markerSymbolID = Integer.parseInt(markerSymbol);
                } catch (Exception ignored) {
                    style.markerSymbolID = 0;
                }
        }
    }

    /**
     * Reads the "stroke" colour, "stroke-opacity" and "stroke-width" from a JAXB line symbolizer's
     * Stroke CssParameters. With fewer than three parameters, black and width "1" are preset and
     * then overridden by whatever the loop finds. The first mark name of a GraphicStroke sets
     * lineSymbolID. Without any Stroke the colour stays null and lineWidth is 0.01; otherwise the
     * width goes through Tool.getGeoSize with dpi.
     */
    private static Style lineTypeToStyle(SymbolizerType stSymbolizer, double dpi) {
        Style style = new Style();
        LineSymbolizer l = (LineSymbolizer) stSymbolizer;
        Color color = null;
        String size = null;
        String opacity = null;
        String lineSymbol = null;


        if (isNotNull(l.getStroke())) {
            // Example: stroke #0000FF with stroke-width 3 alone gives blue at width 3, while a
            // lone stroke-opacity keeps the preset black at width 1.
            if (l.getStroke().getCssParameter().size() < 3) {
                color = new Color(0, 0, 0);
                size = "1";
                style.lineColor = color;
            }
            List<CssParameterElement> stcssparameters = l.getStroke().getCssParameter();
            for (int i = 0; i < stcssparameters.size(); i++) {
                if ((l.getStroke().getCssParameter().get(i)).getName().equals("stroke")) {

                    String str = (String) ((CssParameterElement) l.getStroke().getCssParameter().get(i)).getContent().get(0);
                    if (str != null) {
                        java.awt.Color colorAwt = java.awt.Color.decode(str.trim());
                        color = new Color(colorAwt.getRed(), colorAwt.getGreen(), colorAwt.getBlue());
                    }
                }
                if ((l.getStroke().getCssParameter().get(i)).getName().equals("stroke-opacity")) {
                    opacity = (String) ((CssParameterElement) l.getStroke().getCssParameter().get(i)).getContent().get(0);
                }
                if ((l.getStroke().getCssParameter().get(i)).getName().equals("stroke-width")) {
                    size = (String) ((CssParameterElement) l.getStroke().getCssParameter().get(i)).getContent().get(0);
                    size = (size != null) ? size.trim() : null;
                }
            }
        }


        StrokeElement f = l.getStroke();
        // The graphic stroke contributes only the first mark's WellKnownName, and its first
        // ExternalGraphicOrMark must be a MarkElement.
        GraphicElement g = (f != null && f.getGraphicStroke() != null) ? f.getGraphicStroke().getGraphic() : null;
        if (g != null && isNotNull(g.getExternalGraphicOrMark())) {
            MarkElement mark = (MarkElement) g.getExternalGraphicOrMark().get(0);
            if (isNotNull(mark.getWellKnownName())) {
                lineSymbol = mark.getWellKnownName();
                setLineSymbol(lineSymbol, style);
            }
        }

        // Set after the loop, so lineColor holds the parsed or preset colour, or null when no
        // Stroke exists.
        style.lineColor = color;

        // Alpha is set only on a non-null colour: "0.75" gives 191, and no stroke-opacity gives
        // 255.
        if (style.lineColor != null)
            style.lineColor.setAlpha((opacity != null) ? (int) (Double.valueOf(opacity) * 255) : 255);


        // The width is 0.01 when no Stroke is present; a preset or parsed width is converted with
        // dpi by Tool.getGeoSize.
        style.lineWidth = (size != null) ? Tool.getGeoSize(Double.valueOf(size), dpi) : 0.01;

        return style;
    }

    /**
     * Reads a JAXB polygon symbolizer. The fill parameters "fill" and "fill-opacity" give
     * fillForeColor, its alpha and fillOpaqueRate, and the stroke parameters give lineColor, its
     * alpha and lineWidth as in lineTypeToStyle. Example: fill #00FF00 with fill-opacity 0.5 gives
     * fillForeColor 0, 255, 0 with alpha 127, fillOpaqueRate 50 and fillBackOpaque true. Without a
     * Fill, fillForeColor is null and fillOpaqueRate is 100. Without a Stroke, lineColor is null
     * and lineWidth is 0.01.
     */
    private static Style polygonTypeToStyle(SymbolizerType stSymbolizer, double dpi) {
        Style style = new Style();
        PolygonSymbolizer polygon = (PolygonSymbolizer) stSymbolizer;
        List<CssParameterElement> listofCss = null;
        List<CssParameterElement> listofLine = null;
        if (polygon.getFill() != null) {
            listofCss = polygon.getFill().getCssParameter();
        }
        if (polygon.getStroke() != null) {
            listofLine = (polygon.getStroke() == null) ? null : polygon.getStroke().getCssParameter();
        }
        Color color = null;
        String opcacityGeo = null;
        Color colorLine = null;
        String sizeLine = null;
        String lineOpacity = null;

        // Fewer than two fill parameters preset grey at opacity "1". A Fill that lists only "fill"
        // keeps its own colour but still uses that preset opacity.
        if (listofCss != null && listofCss.size() < 2) {
            color = new Color(128, 128, 128);
            opcacityGeo = "1";
        }
        if (isNotNull(listofCss)) {
            for (int i = 0; i < listofCss.size(); i++) {
                if ((listofCss.get(i)).getName().equals("fill")) {
                    String str = (String) listofCss.get(i).getContent().get(0);
                    if (str != null) {
                        java.awt.Color colorAwt = java.awt.Color.decode(str.trim());
                        color = new Color(colorAwt.getRed(), colorAwt.getGreen(), colorAwt.getBlue());
                    }
                }
                if ((listofCss.get(i)).getName().equals("fill-opacity")) {
                    opcacityGeo = (String) listofCss.get(i).getContent().get(0);
                    opcacityGeo = (opcacityGeo != null) ? opcacityGeo.trim() : null;
                    // fillBackOpaque is set only when fill-opacity is given; otherwise it keeps
                    // the value of the new Style.
                    style.fillBackOpaque = true;
                }
            }
        }

        // Fewer than three stroke parameters preset black and width "1", as in lineTypeToStyle.
        if (listofLine != null && listofLine.size() < 3) {
            colorLine = new Color(0, 0, 0);
            sizeLine = "1";
        }
        if (isNotNull(listofLine)) {
            for (int j = 0; j < listofLine.size(); j++) {
                if ((listofLine.get(j)).getName().equals("stroke")) {
                    String str = (String) listofLine.get(j).getContent().get(0);
                    if (str != null) {
                        java.awt.Color colorAwt = java.awt.Color.decode(str.trim());
                        colorLine = new Color(colorAwt.getRed(), colorAwt.getGreen(), colorAwt.getBlue());
                    }
                }
                if ((listofLine.get(j)).getName().equals("stroke-opacity")) {
                    lineOpacity = (String) listofLine.get(j).getContent().get(0);
                }
                if ((listofLine.get(j)).getName().equals("stroke-width")) {
                    sizeLine = (String) listofLine.get(j).getContent().get(0);
                    sizeLine = (sizeLine != null) ? sizeLine.trim() : null;
                }
            }
        }

        style.fillForeColor = color;

        if (style.fillForeColor != null)
            style.fillForeColor.setAlpha((opcacityGeo != null) ? (int) (Double.valueOf(opcacityGeo) * 255) : 255);

        style.lineColor = colorLine;
        if (style.lineColor != null)
            style.lineColor.setAlpha((lineOpacity != null) ? (int) (Double.valueOf(lineOpacity) * 255) : 255);
        style.lineWidth = (sizeLine != null) ? Tool.getGeoSize(Double.valueOf(sizeLine), dpi) : 0.01;

        // The fill opacity as a truncated percentage: "0.33" gives 33, and the preset "1" gives
        // 100.
        style.fillOpaqueRate = (opcacityGeo != null) ? (int) (Double.valueOf(opcacityGeo) * 100) : 100;
        return style;
    }


    private static String getSldVersion(Document doc) {
        // The root element must carry a version attribute.
        // Otherwise this throws a NullPointerException.
        return doc.getDocumentElement().getAttributes().getNamedItem("version").getNodeValue();
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }


    /**
     * Walks the layers in document order and returns the first FeatureTypeStyle of the first
     * UserStyle that has one. Named layers are searched through every UserStyle entry, but user
     * layers only through their first user style. Unlike in getUserStyleElement, a user layer
     * without styles does not end the search. Returns null when nothing is found.
     */
    private static Object getFirstFeatureTypeStyle(final Document document, String contextPath) throws JAXBException {
        UserStyleElement userStyle = null;
        StyledLayerDescriptorElement styledLayer;
        JAXBElement<StyledLayerDescriptorElement> jaxbElement = (JAXBElement<StyledLayerDescriptorElement>) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(document, StyledLayerDescriptorElement.class);
        styledLayer = jaxbElement.getValue();
        for (int i = 0; i < styledLayer.getNamedLayerOrUserLayer().size(); i++) {
            if (styledLayer.getNamedLayerOrUserLayer().get(i) instanceof NamedLayerElement) {
                NamedLayerElement namedLayerType = (NamedLayerElement) styledLayer.getNamedLayerOrUserLayer().get(i);
                for (int j = 0; j < namedLayerType.getNamedStyleOrUserStyle().size(); j++) {
                    if (namedLayerType.getNamedStyleOrUserStyle().get(j) instanceof UserStyleElement) {
                        userStyle = (UserStyleElement) namedLayerType.getNamedStyleOrUserStyle().get(j);
                        if (userStyle.getFeatureTypeStyle().size() > 0) {
                            return userStyle.getFeatureTypeStyle().get(0);
                        }
                    }
                }
            }

            if (styledLayer.getNamedLayerOrUserLayer().get(i) instanceof UserLayerElement) {
                UserLayerElement userLayerType = (UserLayerElement) styledLayer.getNamedLayerOrUserLayer().get(i);
                if (userLayerType.getUserStyle().size() > 0) {
                    userStyle = (UserStyleElement) userLayerType.getUserStyle().get(0);
                    if (userStyle.getFeatureTypeStyle().size() > 0) {
                        return userStyle.getFeatureTypeStyle().get(0);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Parses the same DOM with the GeoTools SLD configuration instead of JAXB and returns its
     * StyledLayer objects in document order. Parser failures surface as RuntimeException rather
     * than IllegalArgumentException.
     */
    private static List<Object> parseStyledLayers(Document document, String contextPath) throws JAXBException {
        //使用 GeoTools 解析 SLD 文档
        StyledLayerDescriptor filterType;
        try {
            filterType = (StyledLayerDescriptor) new DOMParser(new SLDConfiguration(), document).parse();
        } catch (IOException | SAXException | ParserConfigurationException e) {
            throw new RuntimeException(e);
        }

        StyledLayer[] styledLayers = filterType.getStyledLayers();
        List<Object> styledLayerList = new ArrayList<Object>(styledLayers.length);
        Collections.addAll(styledLayerList, styledLayers);
        return styledLayerList;
    }

    //一个userstyle里属性过滤条件中PropertyName的总数
    private static int countPropertyNames(UserStyleElement userStyle) {
        // Counts PropertyName operands over every rule of every FeatureTypeStyle, whether a
        // comparison stands alone or sits inside a binary logic filter; rules without filters add
        // nothing. Example: three rules that each filter And(POP >= 0, POP < 100) give 6.
        // getNamedStyleList advances its index into the document-wide ogc:PropertyName list by
        // this count.
        int count = 0;
        List<FeatureTypeStyleElement> featureTypeStyle = userStyle.getFeatureTypeStyle();
        for (int i = 0; i < userStyle.getFeatureTypeStyle().size(); i++) {
            for (int j = 0; j < featureTypeStyle.get(i).getRule().size(); j++) {
                FilterType filterType = ((RuleElement) featureTypeStyle.get(i).getRule().get(j)).getFilter();
                if (filterType == null) {
                    continue;
                }
                if (filterType.getLogicOps() != null) {
                    for (int k = 0; k < ((BinaryLogicOpType) filterType.getLogicOps().getValue()).getOps().size(); k++) {
                        count += countPropertyNameOperands((BinaryComparisonOpType) ((JAXBElement) ((BinaryLogicOpType) filterType.getLogicOps().getValue()).getOps().get(k)).getValue());
                    }
                } else if (filterType.getComparisonOps() != null) {
                    count += countPropertyNameOperands((BinaryComparisonOpType) filterType.getComparisonOps().getValue());
                }
            }
        }
        return count;
    }

    /**
     * Counts the expressions of one binary comparison that are PropertyName elements.
     * PropertyIsEqualTo(NAME, 'A') gives 1, and a comparison of two properties gives 2.
     */
    private static int countPropertyNameOperands(BinaryComparisonOpType binaryComparisonOp) {
        int count = 0;
        List expressions = binaryComparisonOp.getExpression();
        for (int i = 0; i < expressions.size(); i++) {
            if (((JAXBElement) expressions.get(i)).getValue() instanceof PropertyNameType) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the layers from parseStyledLayers for version 1.0.0 and throws for 1.1.0; any other
     * version returns null.
     */
    public static List<Object> getNamedLayerUserLayerList(InputStream is) {
        List<Object> namedLayers=null;
        Document document;
        try {
            // Parses with XMLTool directly instead of through parseDocument, so a failure is
            // wrapped only once, as IllegalArgumentException.
            document = XMLTool.parse(is,true);
        } catch (Exception e) {

            throw new IllegalArgumentException(e.getMessage(), e);
        }

        String version = getSldVersion(document);
        if ("1.0.0".equals(version)) {
            try {
                namedLayers=parseStyledLayers(document, "net.opengis.sld.v_1_0_0");
            } catch (JAXBException e) {

                throw new IllegalArgumentException(e.getMessage(), e);
            }
        } else if ("1.1.0".equals(version)) {
            // TODO 实现版本 1.1.0 的转换
            throw new IllegalArgumentException(resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        return namedLayers;
    }

    /**
     * Collects every NamedStyle and UserStyle from all layers through getNamedStyleList, after
     * featureTypeName has been filled for multi-rule FeatureTypeStyles. Versions other than 1.0.0
     * and 1.1.0 give an empty list, and 1.1.0 throws. parseDocument is not wrapped here, so its
     * IllegalArgumentException passes straight through.
     */
    public static List<Object> getAllStyle(InputStream is) {
        List<Object> allStyle = new ArrayList<Object>();
        Document document = parseDocument(is);
        String version = getSldVersion(document);
        if ("1.0.0".equals(version)) {
            try {
                allStyle = getNamedStyleList(document, "net.opengis.sld.v_1_0_0");
            } catch (JAXBException e) {

                throw new IllegalArgumentException(e.getMessage(), e);
            }
        } else if ("1.1.0".equals(version)) {

            // TODO 实现版本 1.1.0 的转换
            throw new IllegalArgumentException(resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        return allStyle;
    }

    /**
     * Returns, in document order, every NamedStyleElement and UserStyleElement from named layers
     * and every UserStyle from user layers. propertyCount is an index into the document-wide
     * ogc:PropertyName list. Each FeatureTypeStyle with more than one rule takes the name at the
     * current index as its featureTypeName, and the index then advances by countPropertyNames of
     * the whole user style. Example: two user styles of three single-comparison rules each take
     * items 0 and 3.
     */
    private static List<Object> getNamedStyleList(Document document, String contextPath) throws JAXBException {
        int count;
        UserStyleElement userStyle;
        NodeList lists = document.getElementsByTagName("ogc:PropertyName");
        int propertyCount = 0;
        List<Object> allStyleObject = new ArrayList<Object>();
        JAXBElement<StyledLayerDescriptorElement> jaxbElement = (JAXBElement<StyledLayerDescriptorElement>) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(document, StyledLayerDescriptorElement.class);
        StyledLayerDescriptorElement styledLayerDesc = jaxbElement.getValue();
        for (int i = 0; i < styledLayerDesc.getNamedLayerOrUserLayer().size(); i++) {
            if (styledLayerDesc.getNamedLayerOrUserLayer().get(i) instanceof NamedLayerElement) {
                NamedLayerElement namedlayerElement = (NamedLayerElement) styledLayerDesc.getNamedLayerOrUserLayer().get(i);
                List namedStyles = namedlayerElement.getNamedStyleOrUserStyle();
                for (int j = 0; j < namedStyles.size(); j++) {
                    if (namedStyles.get(j) instanceof NamedStyleElement) {
                        allStyleObject.add((NamedStyleElement) namedStyles.get(j));
                    }
                    if (namedStyles.get(j) instanceof UserStyleElement) {
                        userStyle = (UserStyleElement) namedStyles.get(j);
                        List<FeatureTypeStyleElement> userStyles = userStyle.getFeatureTypeStyle();
                        for (int k = 0; k < userStyles.size(); k++) {
                            if (userStyles.get(k).getRule().size() > 1) {
                                // item returns null once the index passes the end of the list, and
                                // this line then throws NullPointerException. The PropertyName
                                // elements in the XML must line up with the counted operands.
                                String propertyName = lists.item(propertyCount).getFirstChild().getNodeValue();
                                ((FeatureTypeStyleElement) ((UserStyleElement) ((NamedLayerElement) styledLayerDesc.getNamedLayerOrUserLayer().get(i)).getNamedStyleOrUserStyle().get(j)).getFeatureTypeStyle().get(k)).setFeatureTypeName(propertyName);
                                // countPropertyNames covers every FeatureTypeStyle of this user
                                // style, not only the current one.
                                count = countPropertyNames(userStyle);
                                propertyCount += count;
                            }
                        }
                        userStyle = (UserStyleElement) ((NamedLayerElement) styledLayerDesc.getNamedLayerOrUserLayer().get(i)).getNamedStyleOrUserStyle().get(j);
                        allStyleObject.add(userStyle);
                    }
                }
            }
            // A user layer contributes all its user styles, not only the first as in
            // getUserStyleElement, with the same renaming and index advance.
            if (styledLayerDesc.getNamedLayerOrUserLayer().get(i) instanceof UserLayerElement) {
                UserLayerElement userLayerType = (UserLayerElement) styledLayerDesc.getNamedLayerOrUserLayer().get(i);
                userLayerType.getUserStyle();
                for (int j = 0; j < userLayerType.getUserStyle().size(); j++) {
                    List<FeatureTypeStyleElement> userStyles = ((UserStyleElement) userLayerType.getUserStyle().get(j)).getFeatureTypeStyle();
                    for (int k = 0; k < userStyles.size(); k++) {
                        if (userStyles.get(k).getRule().size() > 1) {
                            String propertyName = lists.item(propertyCount).getFirstChild().getNodeValue();
                            ((FeatureTypeStyleElement) ((UserStyleElement) ((UserLayerElement) styledLayerDesc.getNamedLayerOrUserLayer().get(i)).getUserStyle().get(j)).getFeatureTypeStyle().get(k)).setFeatureTypeName(propertyName);
                            count = countPropertyNames((UserStyleElement) ((UserLayerElement) styledLayerDesc.getNamedLayerOrUserLayer().get(i)).getUserStyle().get(j));
                            propertyCount += count;
                        }
                    }
                    allStyleObject.add((UserStyleElement) ((UserLayerElement) styledLayerDesc.getNamedLayerOrUserLayer().get(i)).getUserStyle().get(j));
                }
            }
        }
        return allStyleObject;
    }

    /**
     * Any exception from XMLTool.parse becomes an IllegalArgumentException carrying the original
     * message and cause.
     */
    private static Document parseDocument(InputStream is) {
        Document document = null;
        try {
            document = XMLTool.parse(is,true);
            return document;
        } catch (Exception e) {

            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
