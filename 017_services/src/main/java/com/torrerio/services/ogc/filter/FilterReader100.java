/*
 * Reads a DOM filter element into a Filter tree by recursive descent. read handles the Filter root
 * and its feature ids. readFilter picks a logical, comparison or spatial reader by the element's
 * local name. readExpression builds property names, literals and arithmetic. readBox turns a Box
 * or Envelope into a closed rectangle. Names are matched by local name only, so namespace prefixes
 * never matter, and any structure it does not recognise raises the same invalid-filter
 * OGCException.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * OGC Filter Encoding 1.0.0 的读取：把 ogc:Filter 元素读成 Filter 树。也读 FES 2.0 的 fes:Filter：
 * fes:ValueReference 即属性名，BBOX 中的 gml:Envelope 即 gml:Box，BBOX 可不给属性名。
 */
public class FilterReader100 implements FilterReader {

    /**
     * getVersion returns this value, and subclasses replace it by overriding getVersion.
     */
    private static final String VERSION = "1.0.0";

    /**
     * The message bundle that supplies the text of every invalid-filter exception.
     */
    private static ResourceManager ogcResource = new ResourceManager("com.torrerio.services.OGC");

    @Override
    public Filter read(Element element) throws OGCException {
        // On a Filter root, all FeatureId children are gathered first. One id comes back alone and
        // several are ORed, and any other children are then ignored. For example, fid="a" and
        // fid="b" give Or(FeatureID a, FeatureID b).
        if ("Filter".equals(localName(element))) {
            List<Element> children = childElements(element);
            List<Filter> featureIds = new ArrayList<Filter>();
            for (Element child : children) {
                if ("FeatureId".equals(localName(child))) {
                    featureIds.add(new FeatureID(child.getAttribute("fid")));
                }
            }
            if (!featureIds.isEmpty()) {
                return featureIds.size() == 1 ? featureIds.get(0) : new Or(featureIds);
            }
            if (children.isEmpty()) {
                throw invalidFilter();
            }
            // Without feature ids only the first child element is read, so later sibling operators
            // are dropped.
            return readFilter(children.get(0));
        }
        // A non-Filter element is read as an operator in its own right.
        return readFilter(element);
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    /**
     * Dispatch order is And/Or, Not, FeatureId, names starting with PropertyIs, and then
     * everything else. Unknown names therefore end up in readSpatial, which rejects them.
     */
    private Filter readFilter(Element element) throws OGCException {
        String name = localName(element);
        List<Element> children = childElements(element);
        if ("And".equals(name) || "Or".equals(name)) {
            List<Filter> operands = new ArrayList<Filter>();
            for (Element child : children) {
                operands.add(readFilter(child));
            }
            // A single-operand And or Or collapses to that operand. With no child elements the
            // And/Or gets an empty operand list.
            if (operands.size() == 1) {
                return operands.get(0);
            }
            return "And".equals(name) ? new And(operands) : new Or(operands);
        }
        if ("Not".equals(name)) {
            if (children.isEmpty()) {
                throw invalidFilter();
            }
            // Not reads only its first child element.
            return new Not(readFilter(children.get(0)));
        }
        if ("FeatureId".equals(name)) {
            return new FeatureID(element.getAttribute("fid"));
        }
        if (name.startsWith("PropertyIs")) {
            return readComparison(name, element, children);
        }
        return readSpatial(name, element, children);
    }

    private Filter readComparison(String name, Element element, List<Element> children) throws OGCException {
        if ("PropertyIsNull".equals(name)) {
            // The first child is read as an expression and cast to PropertyName. A missing child
            // ends in readExpression's invalid-filter error.
            return new PropertyIsNull((PropertyName) readExpression(first(children)));
        }
        if ("PropertyIsLike".equals(name)) {
            if (children.size() < 2) {
                throw invalidFilter();
            }
            // wildCard and singleChar are taken as given, and escape falls back to escapeChar when
            // escape is absent or empty (DOM returns "" for a missing attribute).
            return new PropertyIsLike(element.getAttribute("wildCard"), element.getAttribute("singleChar"),
                    StringUtils.defaultIfEmpty(element.getAttribute("escape"), element.getAttribute("escapeChar")),
                    (PropertyName) readExpression(children.get(0)),
                    (Literal) readExpression(children.get(1)));
        }
        if ("PropertyIsBetween".equals(name)) {
            if (children.size() < 3) {
                throw invalidFilter();
            }
            // The second and third children are wrappers whose first child element holds the lower
            // and upper bound. The wrappers' names are not checked.
            return new PropertyIsBetween(readExpression(children.get(0)), readExpression(first(childElements(children.get(1)))),
                    readExpression(first(childElements(children.get(2)))));
        }
        // Binary comparisons need at least two child elements, and any beyond the second are
        // ignored.
        if (children.size() < 2) {
            throw invalidFilter();
        }
        // Both operands are read before the operator name is checked, so bad operands fail here
        // even for an unknown PropertyIs name.
        Filter left = readExpression(children.get(0));
        Filter right = readExpression(children.get(1));
        if ("PropertyIsEqualTo".equals(name)) {
            return new PropertyIsEqualTo(left, right);
        } else if ("PropertyIsNotEqualTo".equals(name)) {
            return new PropertyIsNotEqualTo(left, right);
        } else if ("PropertyIsLessThan".equals(name)) {
            return new PropertyIsLessThan(left, right);
        } else if ("PropertyIsGreaterThan".equals(name)) {
            return new PropertyIsGreaterThan(left, right);
        } else if ("PropertyIsLessThanOrEqualTo".equals(name)) {
            return new PropertyIsLessThanOrEqualTo(left, right);
        } else if ("PropertyIsGreaterThanOrEqualTo".equals(name)) {
            return new PropertyIsGreaterThanOrEqualTo(left, right);
        }
        throw invalidFilter();
    }

    private Filter readSpatial(String name, Element element, List<Element> children) throws OGCException {
        // A lone child is always taken as the box. A BBOX holding only a property name therefore
        // fails in readBox, because its text yields fewer than two coordinate pairs.
        if ("BBOX".equals(name) && children.size() == 1) {
            // FES 2.0 的 BBOX 可不给 ValueReference，即要素的默认几何属性
            return new BBOX(new PropertyName(), readBox(children.get(0)));
        }
        // Every other spatial operator, and a BBOX with two or more children, must start with a
        // property name.
        if (children.isEmpty() || !isPropertyName(localName(children.get(0)))) {
            throw invalidFilter();
        }
        PropertyName propertyName = (PropertyName) readExpression(children.get(0));
        if ("BBOX".equals(name)) {
            // The box is the second child, and further children are ignored.
            return new BBOX(propertyName, readBox(children.size() > 1 ? children.get(1) : null));
        }
        // The comparison geometry is decoded from the whole operator element, and a null result
        // means no usable geometry was found.
        Geometry geometry = Utils.decodeGeometry(element);
        if (geometry == null) {
            throw invalidFilter();
        }
        if ("DWithin".equals(name) || "Beyond".equals(name)) {
            Element distanceElement = null;
            // The loop does not stop at the first match, so when several Distance children exist
            // the last one wins.
            for (Element child : children) {
                if ("Distance".equals(localName(child))) {
                    distanceElement = child;
                }
            }
            if (distanceElement == null) {
                throw invalidFilter();
            }
            // The distance text is trimmed and parsed as a double. The unit comes from units, or
            // from uom when units is empty.
            Distance distance = new Distance(Double.parseDouble(distanceElement.getTextContent().trim()),
                    StringUtils.defaultIfEmpty(distanceElement.getAttribute("units"), distanceElement.getAttribute("uom")));
            return "DWithin".equals(name) ? new DWithin(propertyName, geometry, distance)
                    : new Beyond(propertyName, geometry, distance);
        }
        // The eight remaining binary spatial operators all take a property name and a geometry.
        if ("Intersects".equals(name)) {
            return new Intersects(propertyName, geometry);
        } else if ("Contains".equals(name)) {
            return new Contains(propertyName, geometry);
        } else if ("Crosses".equals(name)) {
            return new Crosses(propertyName, geometry);
        } else if ("Disjoint".equals(name)) {
            return new Disjoint(propertyName, geometry);
        } else if ("Equals".equals(name)) {
            return new Equals(propertyName, geometry);
        } else if ("Overlaps".equals(name)) {
            return new Overlaps(propertyName, geometry);
        } else if ("Touches".equals(name)) {
            return new Touches(propertyName, geometry);
        } else if ("Within".equals(name)) {
            return new Within(propertyName, geometry);
        }
        throw invalidFilter();
    }

    private Filter readExpression(Element element) throws OGCException {
        // This null check turns first()'s null for an empty child list into the invalid-filter
        // error.
        if (element == null) {
            throw invalidFilter();
        }
        String name = localName(element);
        List<Element> children = childElements(element);
        if (isPropertyName(name)) {
            String property = element.getTextContent().trim();
            // The name is split at its first colon into prefix and local part. "app:name" gives
            // ("app", "name"), "a:b:c" gives ("a", "b:c"), and "name" has no prefix.
            int colon = property.indexOf(':');
            return colon < 0 ? new PropertyName(property)
                    : new PropertyName(property.substring(0, colon), property.substring(colon + 1));
        } else if ("Literal".equals(name)) {
            // Literal text is not trimmed, so surrounding whitespace is kept in the value.
            return new Literal(element.getTextContent());
        } else if ("Add".equals(name) && children.size() == 2) {
            return new Add(readExpression(children.get(0)), readExpression(children.get(1)));
        } else if ("Sub".equals(name) && children.size() == 2) {
            return new Sub(readExpression(children.get(0)), readExpression(children.get(1)));
        } else if ("Mul".equals(name) && children.size() == 2) {
            return new Mul(readExpression(children.get(0)), readExpression(children.get(1)));
        } else if ("Div".equals(name) && children.size() == 2) {
            return new Div(readExpression(children.get(0)), readExpression(children.get(1)));
        }
        throw invalidFilter();
    }

    private static boolean isPropertyName(String name) {
        // Accepts both the Filter Encoding 1.0 element and its FES 2.0 counterpart.
        return "PropertyName".equals(name) || "ValueReference".equals(name);
    }

    /**
     * gml:Box 的 gml:coordinates 为 "minx,miny maxx,maxy"，gml:Envelope 的 gml:lowerCorner、gml:upperCorner 为
     * "minx miny"、"maxx maxy"，读成矩形面对象。
     */
    private Geometry readBox(Element box) throws OGCException {
        if (box == null) {
            throw invalidFilter();
        }
        // A Box yields the text of all its descendants, for example the gml:coordinates content.
        String coordinates = box.getTextContent().trim();
        List<Element> corners = childElements(box);
        // An Envelope whose first child is lowerCorner has each corner's inner whitespace turned
        // into commas to match the Box form. For example, "0 1" and "10 20" become "0,1 10,20".
        if (corners.size() == 2 && "lowerCorner".equals(localName(corners.get(0)))) {
            coordinates = corners.get(0).getTextContent().trim().replaceAll("\\s+", ",") + " "
                    + corners.get(1).getTextContent().trim().replaceAll("\\s+", ",");
        }
        // Splitting on space, tab, newline and CR drops empty tokens. Only the first and last
        // pairs are used as min and max, and any middle pairs are ignored.
        String[] pairs = StringUtils.split(coordinates, " \t\n\r");
        if (pairs.length < 2) {
            throw invalidFilter();
        }
        String[] min = pairs[0].split(",");
        String[] max = pairs[pairs.length - 1].split(",");
        double minX = Double.parseDouble(min[0]);
        double minY = Double.parseDouble(min[1]);
        double maxX = Double.parseDouble(max[0]);
        double maxY = Double.parseDouble(max[1]);
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.REGION;
        // The ring runs (minX,minY), (minX,maxY), (maxX,maxY), (maxX,minY) and repeats the first
        // point to close it. A box 0,0 to 10,20 gives five points.
        geometry.points = new Point2D[] { new Point2D(minX, minY), new Point2D(minX, maxY), new Point2D(maxX, maxY),
                new Point2D(maxX, minY), new Point2D(minX, minY) };
        // The rectangle is one part that holds all five points.
        geometry.parts = new int[] { geometry.points.length };
        return geometry;
    }

    private static Element first(List<Element> elements) {
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * Only element nodes are kept, so whitespace text and comments between elements never count as
     * operands.
     */
    private static List<Element> childElements(Element element) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static String localName(Element element) {
        String name = element.getLocalName();
        // getLocalName is null for nodes created without namespace awareness, so the prefix is
        // then stripped from the qualified node name.
        if (name == null) {
            name = element.getNodeName();
            int colon = name.indexOf(':');
            if (colon >= 0) {
                name = name.substring(colon + 1);
            }
        }
        return name;
    }

    /**
     * A new exception is built on every call, with its message taken from the OGC bundle.
     */
    private static OGCException invalidFilter() {
        return new OGCException(false, ogcResource.getMessage(OGCResource.INVALIDFILTER.name()));
    }
}
