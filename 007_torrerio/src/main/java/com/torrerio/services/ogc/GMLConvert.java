/*
 * Converts the Geometry model to GML 3.2 markup and back. Encoding switches on the geometry type
 * and writes nested gml: elements under a caller's or a fresh node through XMLWriter. It then puts
 * namespace attributes on that node's first child. Decoding parses text into a DOM and looks for
 * five wrapper elements in a fixed precedence. It rebuilds a Geometry whose points are flattened
 * into one array, with parts giving the point count of each member. Circles travel as three points
 * on the circle; decoding recovers the centre with getCenter and the radius as the distance to the
 * first point.
 */
package com.torrerio.services.ogc;

import com.torrerio.services.Node;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * GML格式转换类
 * 
 * <p>
 * 主要负责将自定义的Geometry结构和GML相互转换
 */
public final class GMLConvert { //NOSONAR javadoc have been added
	/**
	 * Used only to fetch the message for the invalid-points exception in getCenter.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.OGCResource");//NOSONAR javadoc have been added

	/**
	 * Prepended to every element name the encoder writes; the prefix is bound to the GML namespace
	 * only by writeNamespaces.
	 */
	private static final String gmlPrefix = "gml:";
	private static final String lineStringTag = "LineString";
	private static final String surfaceTag = "Surface";
	private static final String patchesTag = "patches";
	private static final String polygonPatchTag = "PolygonPatch";
	private static final String exteriorTag = "exterior";
	private static final String linearRingTag = "LinearRing";

	/**
	 * The encoder writes ids as "<Kind>.<id>"; the decoders read back the integer after the first
	 * dot.
	 */
	private static final String gmlIdAttribute = "gml:id";

	// 为了避免重复创建对象，在此作为类成员对象
	private static final String dotRegex = "\\.";

	/**
	 * Prevents instantiation; all members are static.
	 */
	private GMLConvert() {
	}

	/**
	 * 自定义的几何信息到GML格式
	 * 
	 * <p>
	 * 生成的GML几何信息的默认顶为包含：xmlns:gml="http://www.opengis.net/gml/3.2”
	 * </p>
	 * 
	 * @param geometry
	 *            自定义的几何信息
	 * @return GML形式的字符串
	 */
	public static String encode(Geometry geometry) {
		// Declares the GML namespace and omits schemaLocation.
		return encode(geometry, true, null);
	}

	/**
	 * 自定义的几何信息到GML格式
	 * 
	 * @param geometry
	 *            自定义的几何信息
	 * @param isContainNS
	 *            是否包含名字空间： xmlns:gml="http://www.opengis.net/gml/3.2"
	 * @param schemaLocation
	 *            GML Schema 的位置
	 * @return GML形式的字符串
	 */
	public static String encode(Geometry geometry, boolean isContainNS, String schemaLocation) {
		// Encodes into a new document node and returns that node's serialized text.
		Node root = XMLWriter.createDocument("1.0", "utf-8");
		encode(geometry, root, isContainNS, schemaLocation);
		return root.toString();
	}

	/**
	 * 自定义的几何信息到GML格式
	 * 
	 * <p>
	 * 生成的GML几何信息的默认顶为包含：xmlns:gml="http://www.opengis.net/gml/3.2”
	 * </p>
	 * 
	 * @param geometry
	 *            自定义的几何信息
	 * @param root
	 *            写入GML的根节点
	 * 
	 */
	public static void encode(Geometry geometry, Node root) {
		// Same defaults as the single-argument overload, but writes into the given node.
		encode(geometry, root, true, null);
	}

	/**
	 * 自定义的几何信息到GML格式
	 * 
	 * @param geometry
	 *            自定义的几何信息
	 * @param root
	 *            写入GML的根节点
	 * @param isContainNS
	 *            是否包含名字空间： xmlns:gml="http://www.opengis.net/gml/3.2"
	 * @param schemaLocation
	 *            GML Schema 的位置
	 */
	public static void encode(Geometry geometry, Node root, boolean isContainNS, String schemaLocation) {
		// A null geometry or a null type fails here with a NullPointerException before anything is
		// written.
		GeometryType type = geometry.type;
		switch (type) {
		case POINT:
			encodePoint(geometry, root);
			break;
		case LINE:
			encodeLine(geometry, root);
			break;
		case REGION:
			encodeRegion(geometry, root);
			break;
		case CIRCLE:
			encodeCircleGeometry(geometry, root);
			break;
		default:
			// Any other type throws before any element or namespace is written.
			throw new IllegalArgumentException();
		}
		// Must run after encoding, because the attributes go on root's first child, which the
		// encoder has just created.
		writeNamespaces(root, isContainNS, schemaLocation);
	}

	private static void writeNamespaces(Node root, boolean isContainNS, String schemaLocation) {
		List<String> name = new ArrayList<String>();
		List<String> value = new ArrayList<String>();
		// For example, isContainNS true with schemaLocation "gml.xsd" gives three attributes:
		// xmlns:gml, xmlns:xsi, and xsi:schemaLocation. The last one pairs the GML namespace with
		// "gml.xsd", separated by a space.
		if (isContainNS) {
			name.add("xmlns:gml");
			value.add("http://www.opengis.net/gml/3.2");
		}
		if (schemaLocation != null && schemaLocation.length() > 0) {
			name.add("xmlns:xsi");
			value.add("http://www.w3.org/2001/XMLSchema-instance");
			name.add("xsi:schemaLocation");
			value.add("http://www.opengis.net/gml/3.2 " + schemaLocation);
		}

		// When root has no children, nothing is written; when both options are off, empty
		// attribute arrays are passed.
		if (root != null && root.getNodeCount() > 0) {
			String[] nameArray = new String[name.size()];
			String[] valueArray = new String[value.size()];
			name.toArray(nameArray);
			value.toArray(valueArray);
			XMLWriter.writeAttributes(root.getNode(0), nameArray, valueArray);
		}
	}

	private static void encodePoint(Geometry geometry, Node root) {
		// Only points[0] is written; further points are ignored, and an empty points array throws
		// ArrayIndexOutOfBoundsException.
		writePointProperty(geometry, root);
	}

	/**
	 * More than one part becomes a MultiCurve; otherwise the single-line path reads parts[0], so
	 * an empty parts array throws.
	 */
	private static void encodeLine(Geometry geometry, Node root) {
		// 单个curve
		if (geometry.parts.length > 1) {
			// 此时是MultiCurve
			encodeMultiLine(geometry, root);

		} else {
			encodeSingleLine(geometry, root);
		}
	}

	private static void encodeRegion(Geometry geometry, Node root) { // 单个Surface
		// Same split as lines: several parts become a MultiSurface, otherwise a single Surface
		// built from parts[0].
		if (geometry.parts.length > 1) {
			// 此时是MultiSurface
			encodeMultiRegion(geometry, root);

		} else {
			encodeSingleRegion(geometry, root);
		}
	}

	private static void encodeCircleGeometry(Geometry geometry, Node root) {
		// A CIRCLE-typed Geometry that is not a GeoCircle writes nothing.
		if (geometry instanceof GeoCircle) {
			encodeCircle((GeoCircle) geometry, root);
		}
	}

	private static void writePointProperty(Geometry geometry, Node root) {

		// Writes pointProperty/Point/pos, with the Point id "Point.<id>".
		Node pointPropertyNode = XMLWriter.writeChildNode(root, gmlPrefix + "pointProperty");
		Node pointNode = XMLWriter.writeChildNode(pointPropertyNode, gmlPrefix + "Point", new String[] { gmlIdAttribute }, new String[] {
				"Point." + geometry.id });

		writePos(pointNode, geometry.points[0]);
	}

	private static void encodeSingleLine(Geometry geometry, Node root) {
		Node curvePropertyNode = XMLWriter.writeChildNode(root, gmlPrefix + "curveProperty");
		// Writes the first parts[0] points into a single LineString with id "Line.<id>".
		Node lineStringNode = XMLWriter.writeChildNode(curvePropertyNode, gmlPrefix + lineStringTag, new String[] { gmlIdAttribute }, new String[] {
				"Line." + geometry.id });
		writePosList(lineStringNode, geometry.points, 0, geometry.parts[0]);
	}

	private static void encodeMultiLine(Geometry geometry, Node root) {
		// The id prefix is written with this spelling; decodeMultiCurve uses only the number after
		// the dot.
		Node multiCurveNode = XMLWriter.writeChildNode(root, gmlPrefix + "MultiCurve", new String[] { gmlIdAttribute }, new String[] {
				"MuitiLine." + geometry.id });
		// zeroIndex is the running offset into the flattened points. With parts {3,2}, the first
		// member takes points 0–2 and the second takes points 3–4.
		int zeroIndex = 0;
		for (int i = 0; i < geometry.parts.length; i++) {
			Node curveMemberNode = XMLWriter.writeChildNode(multiCurveNode, gmlPrefix + "curveMember");
			Node curveNode = XMLWriter.writeChildNode(curveMemberNode, gmlPrefix + lineStringTag, new String[] { gmlIdAttribute }, new String[] {
					"LineString." + geometry.id + i });
			writePosList(curveNode, geometry.points, zeroIndex, geometry.parts[i]);
			zeroIndex += geometry.parts[i];
		}
	}

	/**
	 * Only an exterior ring is written, under Surface/patches/PolygonPatch/exterior/LinearRing.
	 */
	private static void encodeSingleRegion(Geometry geometry, Node root) {
		Node surfacePropertyNode = XMLWriter.writeChildNode(root, gmlPrefix + "surfaceProperty");
		Node surfaceNode = XMLWriter.writeChildNode(surfacePropertyNode, gmlPrefix + surfaceTag, new String[] { gmlIdAttribute },
				new String[] { "Polygon." + geometry.id });
		Node patchesNode = XMLWriter.writeChildNode(surfaceNode, gmlPrefix + patchesTag);
		Node polygonPatchNode = XMLWriter.writeChildNode(patchesNode, gmlPrefix + polygonPatchTag);
		Node exteriorNode = XMLWriter.writeChildNode(polygonPatchNode, gmlPrefix + exteriorTag);
		Node lineRingNode = XMLWriter.writeChildNode(exteriorNode, gmlPrefix + linearRingTag);

		writePosList(lineRingNode, geometry.points, 0, geometry.parts[0]);
	}

	private static void encodeMultiRegion(Geometry geometry, Node root) {
		Node multiSurfaceNode = XMLWriter.writeChildNode(root, gmlPrefix + "MultiSurface", new String[] { gmlIdAttribute }, new String[] {
				"MultiSurface." + geometry.id });
		// Same offset walk as encodeMultiLine, with one exterior ring per surfaceMember.
		int zeroIndex = 0;
		for (int i = 0; i < geometry.parts.length; i++) {
			Node surfaceMemberNode = XMLWriter.writeChildNode(multiSurfaceNode, gmlPrefix + "surfaceMember");
			Node surfaceNode = XMLWriter.writeChildNode(surfaceMemberNode, gmlPrefix + surfaceTag, new String[] { gmlIdAttribute }, new String[] {
					"Surface." + geometry.id + i });

			Node patchesNode = XMLWriter.writeChildNode(surfaceNode, gmlPrefix + patchesTag);
			Node polygonPatchNode = XMLWriter.writeChildNode(patchesNode, gmlPrefix + polygonPatchTag);
			Node exteriorNode = XMLWriter.writeChildNode(polygonPatchNode, gmlPrefix + exteriorTag);
			Node lineRingNode = XMLWriter.writeChildNode(exteriorNode, gmlPrefix + linearRingTag);

			writePosList(lineRingNode, geometry.points, zeroIndex, geometry.parts[i]);
			zeroIndex += geometry.parts[i];
		}
	}

	private static void encodeCircle(GeoCircle circle, Node root) {
		Node curvePropertyNode = XMLWriter.writeChildNode(root, gmlPrefix + "curveProperty");
		Node curveNode = XMLWriter.writeChildNode(curvePropertyNode, gmlPrefix + "Curve", new String[] { gmlIdAttribute }, new String[] {
				"Circle." + circle.id });
		Node segmentsNode = XMLWriter.writeChildNode(curveNode, gmlPrefix + "segments");

		// The Circle segment holds exactly three points, which decodeCircle requires.
		Node cirlceNode = XMLWriter.writeChildNode(segmentsNode, gmlPrefix + "Circle");

		writeCirclePosList(cirlceNode, circle.center, circle.radius);
	}

	/**
	 * Writes the left point (x−r, y), the right point (x+r, y) and the top point (x, y+r). For
	 * example, centre (0,0) with r 2 gives "-2.0 0.0 2.0 0.0 0.0 2.0".
	 */
	private static void writeCirclePosList(Node circleNode, Point2D center, double radius) {
		StringBuffer ptsText = new StringBuffer();
		ptsText.append(center.x - radius).append(' ');
		ptsText.append(center.y).append(' ');
		ptsText.append(center.x + radius).append(' ');
		ptsText.append(center.y).append(' ');
		ptsText.append(center.x).append(' ');
		ptsText.append(center.y + radius);
		XMLWriter.writeChildNode(circleNode, gmlPrefix + "posList", ptsText.toString());
	}

	/**
	 * Writes "x y" separated by a single space.
	 */
	private static void writePos(Node pointNode, Point2D point) {
		StringBuffer ptsText = new StringBuffer();
		ptsText.append(point.x).append(' ');
		ptsText.append(point.y);

		XMLWriter.writeChildNode(pointNode, gmlPrefix + "pos", ptsText.toString());
	}

	/**
	 * Writes count points from zeroIndex as "x y x y …" and drops the trailing space. With count 0
	 * the buffer is empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
	 */
	private static void writePosList(Node lineNode, Point2D[] points, int zeroIndex, int count) {
		StringBuffer ptsText = new StringBuffer();
		for (int i = zeroIndex; i < zeroIndex + count; i++) {
			ptsText.append(points[i].x).append(' ');
			ptsText.append(points[i].y).append(' ');
		}
		ptsText.deleteCharAt(ptsText.length() - 1);
		XMLWriter.writeChildNode(lineNode, gmlPrefix + "posList", ptsText.toString());
	}

	/**
	 * GML→几何结构
	 * 
	 * @param inputGml
	 *            要解析的GML字符串
	 * @return 自定义的几何信息
	 */
	public static Geometry decode(String inputGml) {
		// Parses the text into a DOM and delegates to the Document overload.
		Document doc = XMLTool.parse(inputGml, true);
		return decode(doc);
	}

	/**
	 * GML→几何结构
	 * 
	 * @param doc
	 * @return 自定义的几何信息
	 */
	public static Geometry decode(Document doc) {
		// A null or childless document yields null.
		if (doc == null || doc.getChildNodes().getLength() <= 0) {
			return null;
		}
		// All five wrappers are looked up. The first non-null in the order point, curve,
		// MultiCurve, surface, MultiSurface decides the result; none found yields null.
		org.w3c.dom.Node pointPropertyNode = XMLTool.getChildNode(doc, "pointProperty");
		org.w3c.dom.Node curvePropertyNode = XMLTool.getChildNode(doc, "curveProperty");
		org.w3c.dom.Node multiCurveNode = XMLTool.getChildNode(doc, "MultiCurve");
		org.w3c.dom.Node surfacePropertyNode = XMLTool.getChildNode(doc, "surfaceProperty");
		org.w3c.dom.Node multiSurfaceNode = XMLTool.getChildNode(doc, "MultiSurface");

		Geometry geo = null;
		if (pointPropertyNode != null) {
			geo = decodePoint(pointPropertyNode);
		} else if (curvePropertyNode != null) {
			geo = decodeCurve(curvePropertyNode);
		} else if (multiCurveNode != null) {
			geo = decodeMultiCurve(multiCurveNode);
		} else if (surfacePropertyNode != null) {
			geo = decodeSurface(surfacePropertyNode);
		} else if (multiSurfaceNode != null) {
			geo = decodeMultiSurface(multiSurfaceNode);
		}
		return geo;
	}

	private static Geometry decodePoint(org.w3c.dom.Node pointPropertyNode) {
		org.w3c.dom.Node pointNode = XMLTool.getChildNode(pointPropertyNode, "Point");
		org.w3c.dom.Node posNode = XMLTool.getChildNode(pointNode, "pos");

		Geometry geo = null;
		// Without a Point element, null is returned.
		if (pointNode != null) {
			geo = new Geometry();
			geo.type = GeometryType.POINT;

			// Every parsed point is kept, but parts is still set to {1}.
			String posText = XMLTool.getNodeText(posNode).trim();
			List<Point2D> pts = new ArrayList<Point2D>();
			parsePosList(posText, pts);
			// For example, "Point.12" splits to ["Point","12"] and gives id 12. Without a dot the
			// id keeps its default, and non-numeric text after the dot throws
			// NumberFormatException.
			String idString = XMLTool.getAttribute(pointNode, gmlIdAttribute);
			if (idString != null && idString.split(dotRegex).length > 1) {
				geo.id = Integer.parseInt(idString.split(dotRegex)[1]);
			}
			geo.parts = new int[] { 1 };
			geo.points = pts.toArray(new Point2D[pts.size()]);
		}
		return geo;
	}

	private static Geometry decodeCurve(org.w3c.dom.Node curvePropertyNode) {
		// LineString takes precedence; a Curve element is decoded only as a circle.
		org.w3c.dom.Node lineStringNode = XMLTool.getChildNode(curvePropertyNode, "LineString");
		org.w3c.dom.Node curveNode = XMLTool.getChildNode(curvePropertyNode, "Curve");

		if (lineStringNode != null) {
			return decodeLineString(lineStringNode);
		} else if (curveNode != null) {
			return decodeCircle(curveNode);
		} else {
			return null;
		}
	}

	private static Geometry decodeMultiCurve(org.w3c.dom.Node multiCurveNode) {
		// parts gets one slot per curveMember; a member without a LineString leaves its slot at 0
		// and adds no points.
		org.w3c.dom.Node[] nodes = XMLTool.getChildNodes(multiCurveNode, "curveMember");
		Geometry geo = null;
		if (nodes != null && nodes.length > 0) {
			geo = new Geometry();
			geo.type = GeometryType.LINE;
			geo.parts = new int[nodes.length];

			String idString = XMLTool.getAttribute(multiCurveNode, gmlIdAttribute);
			if (idString != null && idString.split(dotRegex).length > 1) {
				geo.id = Integer.parseInt(idString.split(dotRegex)[1]);
			}
			List<Point2D> pts = new ArrayList<Point2D>();
			for (int i = 0; i < nodes.length; i++) {
				org.w3c.dom.Node lineStringNode = XMLTool.getChildNode(nodes[i], "LineString");
				if (lineStringNode != null) {
					// Points are appended in member order, so parts lines up with the flattened
					// array as in encodeMultiLine.
					int partLength = readPosListPoints(lineStringNode, pts);
					geo.parts[i] = partLength;
				}
			}
			geo.points = pts.toArray(new Point2D[pts.size()]);
		}
		return geo;
	}

	private static Geometry decodeLineString(org.w3c.dom.Node lineStringNode) {
		Geometry geo = new Geometry();
		geo.type = GeometryType.LINE;

		String idString = XMLTool.getAttribute(lineStringNode, gmlIdAttribute);
		if (idString != null && idString.split(dotRegex).length > 1) {
			geo.id = Integer.parseInt(idString.split(dotRegex)[1]);
		}
		List<Point2D> pts = new ArrayList<Point2D>();
		int pointCount = readPosListPoints(lineStringNode, pts);
		geo.parts = new int[] { pointCount };
		geo.points = pts.toArray(new Point2D[pts.size()]);
		return geo;
	}

	/**
	 * The returned object is a GeoCircle typed CIRCLE, with its id read like the others.
	 */
	private static Geometry decodeCircle(org.w3c.dom.Node curveNode) {
		GeoCircle circle = new GeoCircle();
		circle.type = GeometryType.CIRCLE;
		String idString = XMLTool.getAttribute(curveNode, gmlIdAttribute);
		if (idString != null && idString.split(dotRegex).length > 1) {
			circle.id = Integer.parseInt(idString.split(dotRegex)[1]);
		}
		org.w3c.dom.Node segmentsNode = XMLTool.getChildNode(curveNode, "segments");
		org.w3c.dom.Node circleNode = XMLTool.getChildNode(segmentsNode, "Circle");

		List<Point2D> positions = new ArrayList<Point2D>();
		readPosListPoints(circleNode, positions);

		// Exactly three positions are required; any other count returns null. Example: (-2,0),
		// (2,0), (0,2) gives centre (0,0) and radius 2.
		if (positions.size() == 3) {
			circle.center = getCenter(positions.get(0), positions.get(1), positions.get(2));
			circle.radius = distance(circle.center, positions.get(0));
			return circle;
		}
		return null;
	}

	private static Geometry decodeSurface(org.w3c.dom.Node surfacePropertyNode) { // 待重构，和decodeLineString有相似代码
		// Follows Surface/patches/PolygonPatch/exterior/LinearRing; only the exterior ring is
		// read.
		org.w3c.dom.Node surfaceNode = XMLTool.getChildNode(surfacePropertyNode, surfaceTag);
		org.w3c.dom.Node linearRingNode = XMLTool.getChildNode(
				XMLTool.getChildNode(XMLTool.getChildNode(XMLTool.getChildNode(surfaceNode, patchesTag), polygonPatchTag), exteriorTag), linearRingTag);

		Geometry geo = null;
		// A Geometry is built only when a Surface exists; a single part holds all ring points.
		if (surfaceNode != null) {
			geo = new Geometry();
			geo.type = GeometryType.REGION;
			String idString = XMLTool.getAttribute(surfaceNode, gmlIdAttribute);
			if (idString != null && idString.split(dotRegex).length > 1) {
				geo.id = Integer.parseInt(idString.split(dotRegex)[1]);
			}
			List<Point2D> pts = new ArrayList<Point2D>();
			int pointCount = readPosListPoints(linearRingNode, pts);
			geo.parts = new int[] { pointCount };
			geo.points = pts.toArray(new Point2D[pts.size()]);
		}
		return geo;
	}

	private static Geometry decodeMultiSurface(org.w3c.dom.Node multiSurfaceNode) {
		// One part per surfaceMember; a member lacking Surface leaves 0 and contributes no points.
		org.w3c.dom.Node[] nodes = XMLTool.getChildNodes(multiSurfaceNode, "surfaceMember");
		Geometry geo = null;
		if (nodes != null && nodes.length > 0) {
			geo = new Geometry();
			geo.type = GeometryType.REGION;
			geo.parts = new int[nodes.length];

			String idString = XMLTool.getAttribute(multiSurfaceNode, gmlIdAttribute);
			if (idString != null && idString.split(dotRegex).length > 1) {
				geo.id = Integer.parseInt(idString.split(dotRegex)[1]);
			}
			List<Point2D> pts = new ArrayList<Point2D>();
			for (int i = 0; i < nodes.length; i++) {
				org.w3c.dom.Node surfaceNode = XMLTool.getChildNode(nodes[i], "Surface");
				org.w3c.dom.Node linearRingNode = XMLTool.getChildNode(
						XMLTool.getChildNode(XMLTool.getChildNode(XMLTool.getChildNode(surfaceNode, patchesTag), polygonPatchTag), exteriorTag),
						linearRingTag);
				if (surfaceNode != null) {
					int partLength = readPosListPoints(linearRingNode, pts);
					geo.parts[i] = partLength;
				}
			}
			geo.points = pts.toArray(new Point2D[pts.size()]);
		}
		return geo;
	}

	/**
	 * Reads the trimmed text of the posList child, appends its points, and returns how many were
	 * added.
	 */
	private static int readPosListPoints(org.w3c.dom.Node node, List<Point2D> pts) {
		org.w3c.dom.Node posNode = XMLTool.getChildNode(node, "posList");
		String posText = XMLTool.getNodeText(posNode).trim();
		return parsePosList(posText, pts);
	}

	private static int parsePosList(String posText, List<Point2D> pts) {
		// Empty text adds nothing and returns 0.
		if (posText == null || posText.length() == 0) {
			return 0;
		}
		// Splits on single spaces, so repeated spaces yield empty tokens that throw
		// NumberFormatException. An odd token count drops the last value: "1 2 3" gives one point.
		String[] coords = posText.split(" ");
		int pointCount = coords.length / 2;
		for (int i = 0; i < pointCount; i++) {
			pts.add(new Point2D(Double.parseDouble(coords[i * 2 + 0]), Double.parseDouble(coords[i * 2 + 1])));
		}
		return pointCount;
	}

	/**
	 * 三点在一条线上，和有两点重合的情况，会抛出 IllegalArgumentException
	 * 
	 * @param inputPointA
	 *            点1
	 * @param inputPointB
	 *            点2
	 * @param inputPointC
	 *            点3
	 * @return 计算给定圆上三点的圆心
	 * @throws IllegalArgumentException
	 *             输入的三个点在一条线上，或者有多个点互相重合
	 * 
	 */
	public static Point2D getCenter(Point2D inputPointA, Point2D inputPointB, Point2D inputPointC) throws IllegalArgumentException {
		// (x - x1)^2 + (y-y1)^2 = (x-x1)^2 + (y-y1)^2
		// (x - x2)^2 + (y-y2)^2 = (x-x2)^2 + (y-y2)^2
		// (x - x3)^2 + (y-y3)^2 = (x-x3)^2 + (y-y3)^2
		//
		// (-2x1 + 2x2)*x + (-2y1 + 2y2)*y = x2^2+y2^2 - x1^2 - y1^2
		// (-2x2 + 2x3)*x + (-2y2 + 2y3)*y = x3^2+y3^2 - x2^2 - y2^2
		//
		// AB的中点在(x-x1)^2 + (y-y1)^2 = (x-x2)^2 + (y-y2)^2上，且斜率互为相反数
		// (y - y1) -top= -(x - x2)(x1 - x2)/(y1 - y2)

		Point2D ptAB = new Point2D();
		// ptAB and ptBC are the midpoints of AB and BC; the centre lies where the perpendicular
		// bisectors through them meet.
		Point2D ptBC = new Point2D();
		// NOSONAR start

		Point2D ptCenter = new Point2D();

		ptAB.x = (inputPointA.x + inputPointB.x) / 2;
		ptAB.y = (inputPointA.y + inputPointB.y) / 2;

		ptBC.x = (inputPointB.x + inputPointC.x) / 2;
		ptBC.y = (inputPointB.y + inputPointC.y) / 2;
		double ab = inputPointB.y - inputPointA.y;
		// With AB horizontal, its bisector is the vertical line x = ptAB.x, and the centre's y
		// comes from BC's bisector.
		if (ab == 0) {
			double bc = inputPointC.y - inputPointB.y;
			// If BC is also horizontal, all three points share one y and no centre exists.
			if (bc == 0) {
				throw new IllegalArgumentException(resourceManager.getMessage(OGCResource.IVALIDPOINTS));
			}
			// k2 is the negative reciprocal of BC's slope, which is the slope of BC's bisector.
			double k2 = -1 * (inputPointC.x - inputPointB.x) / (inputPointC.y - inputPointB.y);
			ptCenter.x = ptAB.x;
			ptCenter.y = (k2 * (ptCenter.x - ptBC.x) + ptBC.y);
		} else {
			// k1 is the slope of AB's bisector.
			double k1 = -1 * (inputPointB.x - inputPointA.x) / (inputPointB.y - inputPointA.y);
			// With BC horizontal, the centre lies on x = ptBC.x, and y follows from AB's bisector.
			if (inputPointC.y - inputPointB.y == 0) {
				ptCenter.x = ptBC.x;
				ptCenter.y = (k1 * (ptCenter.x - ptAB.x) + ptAB.y);
			} else {
				double k2 = -1 * (inputPointC.x - inputPointB.x) / (inputPointC.y - inputPointB.y);
				// Parallel bisectors (slopes within 1e-10) mean the points are collinear.
				if (Math.abs(k1 - k2) < 1e-10) {
					throw new IllegalArgumentException(resourceManager.getMessage(OGCResource.IVALIDPOINTS));
				}
				// Solves k1(x−ABx)+ABy = k2(x−BCx)+BCy for x.
				ptCenter.x = (ptBC.y - ptAB.y + k1 * ptAB.x - k2 * ptBC.x) / (k1 - k2);
				ptCenter.y = (k1 * (ptCenter.x - ptAB.x) + ptAB.y);
			}
		}
		// NOSONAR stop
		return ptCenter;
	}

	/**
	 * Euclidean distance, used as the circle's radius.
	 */
	private static double distance(Point2D ptA, Point2D ptB) {
		double x = ptA.x - ptB.x;
		double y = ptA.y - ptB.y;
		return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}

}
