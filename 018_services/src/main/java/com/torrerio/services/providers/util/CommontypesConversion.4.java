package com.torrerio.services.providers.util;
import com.torrerio.data.GeoCircle3D;
import com.torrerio.data.GeoCompound;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoLineEPS;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoLineParametric;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPointEPS;
import com.torrerio.data.GeoPointParametric;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.GeoRegionEPS;
import com.torrerio.data.GeoRegionParametric;
import com.torrerio.data.GeoText;
import com.torrerio.data.GeoTextEPS;
import com.torrerio.data.GeoTextParametric;
import com.torrerio.data.Point2Ds;
import com.torrerio.services.components.commontypes.GeoCurvePolygon;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.GeoSphere;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.PointParametric;
import com.torrerio.services.components.commontypes.PointParametricType;
import com.torrerio.services.util.ResourceManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static conversions between com.torrerio.data geometries and commontypes geometries. The class is
 * final and all members are static, so it holds no state between calls.
 */
public final class CommontypesConversion {

    /**
     * Exception messages such as getGeometry.unsupportedType are looked up under this bundle name.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.util.CommontypesConversion");
    private static final String DEFAULT_VALUE = "10000";

    // 并不支持所有的扩展Geometry类型，少数Geometry放弃转换。
    public static Geometry getGeometry(com.torrerio.data.Geometry smGeometry) {
        Geometry geometry = null;
        // Null input returns null. This check must come before getType() is called.
        if (smGeometry == null) {
            return null;
        }
        com.torrerio.data.GeometryType type = smGeometry.getType();

        // Each branch checks both getType() and the Java class. A geometry whose reported type
        // disagrees with its class matches no branch and reaches the exception below.
        if (com.torrerio.data.GeometryType.GEOPOINT.equals(type) && smGeometry instanceof GeoPoint) {
            geometry = toPointGeometry((GeoPoint) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPOINTEPS.equals(type) && smGeometry instanceof GeoPointEPS) {
            geometry = toPointEPSGeometry((GeoPointEPS) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOLINEEPS.equals(type) && smGeometry instanceof GeoLineEPS) {
            geometry = toLineEPSGeometry((GeoLineEPS) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOREGIONEPS.equals(type) && smGeometry instanceof GeoRegionEPS) {
            geometry = toRegionEPSGeometry((GeoRegionEPS) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOTEXTEPS.equals(type) && smGeometry instanceof GeoTextEPS) {
            geometry = toTextEPSGeometry((GeoTextEPS) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPOINT3D.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoPoint3D) {
            geometry = toPoint3DGeometry((com.torrerio.data.GeoPoint3D) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOLINE.equals(type) && smGeometry instanceof GeoLine) {
            geometry = toLineGeometry((GeoLine) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOLINE3D.equals(type) && smGeometry instanceof GeoLine3D) {
            geometry = toLine3DGeometry((GeoLine3D) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOLINEM.equals(type) && smGeometry instanceof GeoLineM) {
            geometry = toLineMGeometry((GeoLineM) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOREGION.equals(type) && smGeometry instanceof GeoRegion) {
            geometry = toRegionGeometry((GeoRegion) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOREGION3D.equals(type) && smGeometry instanceof GeoRegion3D) {
            geometry = toRegion3DGeometry((GeoRegion3D) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOTEXT.equals(type) && smGeometry instanceof GeoText) {
            geometry = toTextGeometry((GeoText) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOARC.equals(type) && smGeometry instanceof com.torrerio.data.GeoArc) {
            com.torrerio.data.GeoArc smGeoArc = (com.torrerio.data.GeoArc) smGeometry;
            Point2D point2D = new Point2D(smGeoArc.getCenter().getX(), smGeoArc.getCenter().getY());
            // The centre is copied into a new Point2D, so the result holds its own coordinates
            // rather than the source point.
            geometry = new com.torrerio.services.components.commontypes.GeoArc(smGeoArc.getID(), point2D,
                    smGeoArc.getRadius(), smGeoArc.getStartAngle(), smGeoArc.getSweepAngle());
        } else if (com.torrerio.data.GeometryType.GEOBSPLINE.equals(type) && smGeometry instanceof com.torrerio.data.GeoBSpline) {
            com.torrerio.data.GeoBSpline smGeoBSpline = (com.torrerio.data.GeoBSpline) smGeometry;
            geometry = new com.torrerio.services.components.commontypes.GeoBSpline(smGeoBSpline.getID(),
                    getPoint2Ds(smGeoBSpline.getControlPoints()));
        } else if (com.torrerio.data.GeometryType.GEOCARDINAL.equals(type) && smGeometry instanceof com.torrerio.data.GeoCardinal) {
            com.torrerio.data.GeoCardinal smGeoCardinal = (com.torrerio.data.GeoCardinal) smGeometry;
            geometry = new com.torrerio.services.components.commontypes.GeoCardinal(smGeoCardinal.getID(),
                    getPoint2Ds(smGeoCardinal.getControlPoints()));
        } else if (com.torrerio.data.GeometryType.GEOCHORD.equals(type) && smGeometry instanceof com.torrerio.data.GeoChord) {
            com.torrerio.data.GeoChord smGeoChord = (com.torrerio.data.GeoChord) smGeometry;
            Point2D center = new Point2D(smGeoChord.getCenter().getX(), smGeoChord.getCenter().getY());
            geometry = new com.torrerio.services.components.commontypes.GeoChord(smGeoChord.getID(), center,
                    smGeoChord.getSemimajorAxis(), smGeoChord.getSemiminorAxis(), smGeoChord.getStartAngle(),
                    smGeoChord.getSweepAngle(), smGeoChord.getRotation());
        } else if (com.torrerio.data.GeometryType.GEOCIRCLE.equals(type) && smGeometry instanceof com.torrerio.data.GeoCircle) {
            com.torrerio.data.GeoCircle smGeoCircle = (com.torrerio.data.GeoCircle) smGeometry;
            Point2D center = new Point2D(smGeoCircle.getCenter().getX(), smGeoCircle.getCenter().getY());
            geometry = new com.torrerio.services.components.commontypes.GeoCircle(smGeoCircle.getID(), center, smGeoCircle.getRadius());
        } else if (com.torrerio.data.GeometryType.GEOCURVE.equals(type) && smGeometry instanceof com.torrerio.data.GeoCurve) {
            com.torrerio.data.GeoCurve smCurve = (com.torrerio.data.GeoCurve) smGeometry;
            geometry = new com.torrerio.services.components.commontypes.GeoCurve(smCurve.getID(), getPoint2Ds(smCurve.getControlPoints()));
        } else if (com.torrerio.data.GeometryType.GEOELLIPSE.equals(type) && smGeometry instanceof com.torrerio.data.GeoEllipse) {
            com.torrerio.data.GeoEllipse smGeoEllipse = (com.torrerio.data.GeoEllipse) smGeometry;
            Point2D point2D = new Point2D(smGeoEllipse.getCenter().getX(), smGeoEllipse.getCenter().getY());
            geometry = new com.torrerio.services.components.commontypes.GeoEllipse(smGeoEllipse.getID(), point2D,
                    smGeoEllipse.getRotation(), smGeoEllipse.getSemimajorAxis(), smGeoEllipse.getSemiminorAxis());
        } else if (com.torrerio.data.GeometryType.GEOELLIPTICARC.equals(type) && smGeometry instanceof com.torrerio.data.GeoEllipticArc) {
            com.torrerio.data.GeoEllipticArc smGeoEllipticArc = (com.torrerio.data.GeoEllipticArc) smGeometry;
            Point2D center2 = new Point2D(smGeoEllipticArc.getCenter().getX(), smGeoEllipticArc.getCenter().getY());
            geometry = new com.torrerio.services.components.commontypes.GeoEllipticArc(smGeoEllipticArc.getID(),
                    center2, smGeoEllipticArc.getRotation(), smGeoEllipticArc.getSemimajorAxis(), smGeoEllipticArc.getSemiminorAxis(),
                    smGeoEllipticArc.getStartAngle(), smGeoEllipticArc.getSweepAngle());
        } else if (com.torrerio.data.GeometryType.GEOPIE.equals(type) && smGeometry instanceof com.torrerio.data.GeoPie) {
            com.torrerio.data.GeoPie smGeoPie = (com.torrerio.data.GeoPie) smGeometry;
            Point2D center3 = new Point2D(smGeoPie.getCenter().getX(), smGeoPie.getCenter().getY());
            geometry = new com.torrerio.services.components.commontypes.GeoPie(smGeoPie.getID(), center3, smGeoPie.getRotation(),
                    smGeoPie.getSemimajorAxis(), smGeoPie.getSemiminorAxis(), smGeoPie.getStartAngle(), smGeoPie.getSweepAngle());
        } else if (com.torrerio.data.GeometryType.GEORECTANGLE.equals(type) && smGeometry instanceof com.torrerio.data.GeoRectangle) {
            com.torrerio.data.GeoRectangle smGeoRectangle = (com.torrerio.data.GeoRectangle) smGeometry;
            Point2D center4 = new Point2D(smGeoRectangle.getCenter().getX(), smGeoRectangle.getCenter().getY());
            // Height comes before width in the target constructor, which is the reverse of the
            // usual width-height order.
            geometry = new com.torrerio.services.components.commontypes.GeoRectangle(smGeoRectangle.getID(), center4,
                    smGeoRectangle.getHeight(), smGeoRectangle.getWidth(), smGeoRectangle.getRotation());
        } else if (com.torrerio.data.GeometryType.GEOROUNDRECTANGLE.equals(type) && smGeometry instanceof com.torrerio.data.GeoRoundRectangle) {
            com.torrerio.data.GeoRoundRectangle smGeoRoundRectangle = (com.torrerio.data.GeoRoundRectangle) smGeometry;
            Point2D center5 = new Point2D(smGeoRoundRectangle.getCenter().getX(), smGeoRoundRectangle.getCenter().getY());
            geometry = new com.torrerio.services.components.commontypes.GeoRoundRectangle(smGeoRoundRectangle.getID(), center5, smGeoRoundRectangle.getHeight(),
                    smGeoRoundRectangle.getWidth(), smGeoRoundRectangle.getRadiusX(), smGeoRoundRectangle.getRadiusY(), smGeoRoundRectangle.getRotation());
        } else if (com.torrerio.data.GeometryType.GEOMODEL.equals(type) && smGeometry instanceof com.torrerio.data.GeoModel) {
            geometry = toGeoModelGeometry((com.torrerio.data.GeoModel) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOCOMPOUND.equals(type) && smGeometry instanceof GeoCompound) {
            geometry = toCompoundGeometry((GeoCompound) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOMODEL3D.equals(type) && smGeometry instanceof com.torrerio.data.GeoModel3D) {
            geometry = toGeoModel3DGeometry((com.torrerio.data.GeoModel3D) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOCIRCLE3D.equals(type) && smGeometry instanceof GeoCircle3D) {
            geometry = toCircle3DGeometry((GeoCircle3D) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOSPHERE.equals(type) && smGeometry instanceof com.torrerio.data.GeoSphere) {
            geometry = toSphereGeometry((com.torrerio.data.GeoSphere) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPARAMETRICPOINT.equals(type)
                && smGeometry instanceof GeoPointParametric) {
            geometry = toPointParametricGeometry((GeoPointParametric) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPARAMETRICLINE.equals(type)
                && smGeometry instanceof GeoLineParametric) {
            geometry = toLineParametricGeometry((GeoLineParametric) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPARAMETRICREGION.equals(type)
                && smGeometry instanceof GeoRegionParametric) {
            geometry = toRegionParametricGeometry((GeoRegionParametric) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPARAMETRICTEXT.equals(type)
                && smGeometry instanceof GeoTextParametric) {
            geometry = toTextParametricGeometry((GeoTextParametric) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOCOMPOUNDCURVE.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoCompoundCurve) {
            // Compound curves, curve polygons, Bezier curves, multi-curves and multi-surfaces are
            // converted into plain line or region geometries. Their curve structure is not kept in
            // the result, only the converted points.
            geometry = toLineGeometry(((com.torrerio.data.GeoCompoundCurve) smGeometry).convertToLine());
        } else if (com.torrerio.data.GeometryType.GEOCURVEPOLYGON.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoCurvePolygon) {
            geometry = toRegionGeometry(((com.torrerio.data.GeoCurvePolygon) smGeometry).convertToRegion());
        } else if (com.torrerio.data.GeometryType.GEOBEZIER3CURVE.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoBezier3Curve) {
            geometry = toLineGeometry(((com.torrerio.data.GeoBezier3Curve) smGeometry).convertToLine(0));
        } else if (com.torrerio.data.GeometryType.GEOMULTICURVE.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoMultiCurve) {
            geometry = toLineGeometry(((com.torrerio.data.GeoMultiCurve) smGeometry).convertToLine(0));
        } else if (com.torrerio.data.GeometryType.GEOMULTISURFACE.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoMultiSurface) {
            geometry = toRegionGeometry(((com.torrerio.data.GeoMultiSurface) smGeometry).convertToGeoRegion(0));
        }

        // Every type without a branch ends here as an IllegalArgumentException that names the
        // type. Callers never receive a partial result.
        if (geometry == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("getGeometry.unsupportedType",
                    smGeometry.getType().name()));
        }
        // Style is converted only when the source has one. Otherwise geometry.style keeps whatever
        // the converter above set.
        if (smGeometry.getStyle() != null) {
            geometry.style = getStyle(smGeometry.getStyle());
        }
        return geometry;
    }

    private static Geometry toTextParametricGeometry(GeoTextParametric smGeoTextParametric) {
        GeometryText text = new GeometryText();
        text.type = GeometryType.GEOPARAMETRICTEXT;
        text.id = smGeoTextParametric.getID();
        // Only the first parametric point is read. The result always has one point, one text,
        // parts {1} and a single rotation taken from the text style.
        com.torrerio.data.PointParametric smPointParametric = smGeoTextParametric.get(0);
        text.points = new Point2D[1];
        text.points[0] = new PointParametric(smPointParametric.getX(), smPointParametric.getY(),
                smPointParametric.getZ(), fromPointParametricType(smPointParametric.getType()),
                smPointParametric.getName());
        text.texts = new String[]{smGeoTextParametric.getText()};
        text.textStyle = getTextStyle(smGeoTextParametric.getTextStyle());
        text.parts = new int[]{text.points.length};
        // The rotation comes from the same text style that was converted just above, so the two
        // stay consistent.
        text.rotations = new double[]{smGeoTextParametric.getTextStyle().getRotation()};
        return text;
    }

    private static Geometry toRegionParametricGeometry(GeoRegionParametric smGeoRegionParametric) {
        Geometry geometry = new Geometry();
        geometry.id = smGeoRegionParametric.getID();
        geometry.type = GeometryType.GEOPARAMETRICREGION;
        int pointCount = smGeoRegionParametric.getCount();
        List<Point2D> points = new ArrayList<Point2D>();
        List<Point2D> tempList = new ArrayList<Point2D>();
        // Counts are stored boxed and unboxed below. Capacity is pointCount because there can
        // never be more parts than points.
        ArrayList partsList = new ArrayList(pointCount);
        PointParametric firstPoint, currentPoint;
        for (int i = 0; i < pointCount; i++) {
            com.torrerio.data.PointParametric smPointParametric = smGeoRegionParametric.get(i);
            currentPoint = new PointParametric(smPointParametric.getX(), smPointParametric.getY(),
                    smPointParametric.getZ(), fromPointParametricType(smPointParametric.getType()),
                    smPointParametric.getName());
            points.add(currentPoint);
            // An empty tempList means a new run starts with this point. That point becomes the
            // reference that later points are compared against.
            if (tempList.size() > 0) {
                firstPoint = (PointParametric) tempList.get(0);
                tempList.add(currentPoint);
                // A part closes only when a point repeats the first point of the current run
                // exactly in x, y and z, using double equality. The closing point is counted in
                // that part, so A,B,C,A,D,E,D gives parts {4,3}. Points after the last closing
                // point stay in points but belong to no part.
                if ((firstPoint.x == currentPoint.x) && (firstPoint.y == currentPoint.y) && (firstPoint.z == currentPoint.z)) {
                    partsList.add(tempList.size());
                    tempList.clear();
                }
            } else {
                tempList.add(currentPoint);
            }

        }
        partsList.trimToSize();
        geometry.points = new PointParametric[points.size()];
        geometry.points = points.toArray(geometry.points);

        geometry.parts = new int[partsList.size()];
        for (int i = 0; i < partsList.size(); i++) {
            geometry.parts[i] = ((Integer) partsList.get(i)).intValue();
        }
        return geometry;
    }

    private static Geometry toCompoundCurveGeometry(com.torrerio.data.GeoCompoundCurve smGeoCompoundCurve) {
        com.torrerio.services.components.commontypes.GeoCompoundCurve geoCompoundCurve = new com.torrerio.services.components.commontypes.GeoCompoundCurve();
        int curveCount = smGeoCompoundCurve.getCurveCount();
        for (int i = 0; i < curveCount; i++) {
            // Each sub-curve goes back through getGeometry, in source order. An unsupported
            // sub-curve therefore throws, and a null sub-curve adds a null entry.
            com.torrerio.services.components.commontypes.Geometry geometry = getGeometry(smGeoCompoundCurve.getCurve(i));
            geoCompoundCurve.curves.add(geometry);
        }
        return geoCompoundCurve;
    }

    private static Geometry toCurvePolygonGeometry(com.torrerio.data.GeoCurvePolygon smGeoCurvePolygon) {
        GeoCurvePolygon geoCurvePolygon = new GeoCurvePolygon();
        int ringCount = smGeoCurvePolygon.getRingCount();
        for (int i = 0; i < ringCount; i++) {
            // Each ring goes back through getGeometry, in source order. An unsupported ring
            // throws, and a null ring adds a null entry to rings.
            com.torrerio.services.components.commontypes.Geometry geometry = getGeometry(smGeoCurvePolygon.getRing(i));
            geoCurvePolygon.rings.add(geometry);
        }
        return geoCurvePolygon;
    }

    private static Geometry toLineParametricGeometry(GeoLineParametric smGeoLineParametric) {
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.GEOPARAMETRICLINE;
        geometry.id = smGeoLineParametric.getID();
        int itemCount = 0;
        int pointCount = smGeoLineParametric.getCount();
        List points = new ArrayList();
        ArrayList partsList = new ArrayList(pointCount);
        for (int i = 0; i < pointCount; i++) {
            com.torrerio.data.PointParametric smPointParametric = smGeoLineParametric.get(i);
            PointParametric currentPoint = new PointParametric(smPointParametric.getX(), smPointParametric.getY(),
                    smPointParametric.getZ(), fromPointParametricType(smPointParametric.getType()),
                    smPointParametric.getName());
            points.add(currentPoint);
            itemCount++;
            // 添加断点
            if (currentPoint.type.equals(PointParametricType.BreakPoint)) {
                partsList.add(itemCount);
                itemCount = 0;
            }
        }
        // 最后一个点如果不是断点，则partsList最后一项没有被设置。
        if (!((PointParametric) points.get(points.size() - 1)).type
                .equals(PointParametricType.BreakPoint)) {
            partsList.add(itemCount);
            itemCount = 0;
        }
        partsList.trimToSize();
        geometry.points = new PointParametric[points.size()];
        // The array is sized to points.size(), so toArray fills it in place and keeps the
        // PointParametric element type.
        geometry.points = (Point2D[]) points.toArray(geometry.points);
        geometry.parts = new int[partsList.size()];
        for (int i = 0; i < partsList.size(); i++) {
            geometry.parts[i] = (Integer) partsList.get(i);
        }
        return geometry;
    }

    private static com.torrerio.services.components.commontypes.Geometry toPointParametricGeometry(GeoPointParametric smGeoPointParametric) {
        // Only index 0 is used, so any further points in the source are not carried over. parts is
        // always {1}.
        com.torrerio.data.PointParametric point = smGeoPointParametric.get(0);
        PointParametric smPointParametric = new PointParametric(point.getX(), point.getY(), point.getZ(),
                fromPointParametricType(point.getType()), point.getName());
        com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
        geometry.points = new Point2D[1];
        geometry.points[0] = smPointParametric;
        geometry.type = GeometryType.GEOPARAMETRICPOINT;
        geometry.id = smGeoPointParametric.getID();
        geometry.parts = new int[]{1};
        return geometry;
    }

    private static com.torrerio.services.components.commontypes.Geometry toGeoModel3DGeometry(com.torrerio.data.GeoModel3D smGeoModel3D) {
        GeoModel3D geoModel3D = new GeoModel3D();
        geoModel3D.type = GeometryType.GEOMODEL3D;
        // The shared model fields are copied first. The bounding box and model bytes are then
        // filled in separately.
        applyGeoModel3DProperties(geoModel3D, smGeoModel3D);
        geoModel3D.boundingBox = fromBoundingBox3D(smGeoModel3D.getBoundingBox());
        com.torrerio.data.Model model = smGeoModel3D.getModel();
        // An empty model leaves model and suffix unset, and that model is not disposed here.
        if (!model.isEmpty()) {
            // the first four bytes of the stream file hold the suffix
            geoModel3D.model = model.toStreamFile();
            // Order matters here. The suffix is cut from the full stream before geoModel3D.model
            // is replaced by the rest. For a 100-byte stream, suffix holds bytes 0 to 3 and model
            // holds the remaining 96 bytes.
            geoModel3D.suffix = Arrays.copyOfRange(geoModel3D.model, 0, 4);
            geoModel3D.model = Arrays.copyOfRange(geoModel3D.model, 4, geoModel3D.model.length);
            // The stream bytes are already copied into the result, so the source model is released
            // only after both copyOfRange calls.
            model.dispose();
        }
        return geoModel3D;
    }

    private static com.torrerio.services.components.commontypes.Geometry toCircle3DGeometry(GeoCircle3D smGeoCircle3D) {
        com.torrerio.services.components.commontypes.GeoCircle3D device = new com.torrerio.services.components.commontypes.GeoCircle3D();
        // The shared 3D fields are copied by the helper first. Radius is the only field specific
        // to the circle.
        applyGeometry3DProperties(device, smGeoCircle3D);
        device.radius = smGeoCircle3D.getRadius();
        return device;
    }

    private static com.torrerio.services.components.commontypes.Geometry toSphereGeometry(com.torrerio.data.GeoSphere smGeoSphere) {
        GeoSphere geoSphere = new GeoSphere();
        // The shared 3D fields are copied by the helper. Only the radius is set here.
        applyGeometry3DProperties(geoSphere, smGeoSphere);
        geoSphere.radius = smGeoSphere.getRadius();
        return geoSphere;
    }

    public static Point2Ds getUGOPoint2Ds(Point2D[] point2ds) {
        // A null array returns null rather than an empty Point2Ds. Otherwise the output has
        // exactly as many points as the input.
        if (point2ds == null) {
            return null;
        }
        com.torrerio.data.Point2D[] smPoint2Ds = new com.torrerio.data.Point2D[point2ds.length];
        for (int i = 0; i < point2ds.length; i++) {
            smPoint2Ds[i] = new com.torrerio.data.Point2D(point2ds[i].x, point2ds[i].y);
        }

        return new Point2Ds(smPoint2Ds);
    }

    public static Point2D getPoint2D(com.torrerio.data.Point2D smPoint2D) {
        // Null in, null out, so callers can pass optional points straight through.
        if (smPoint2D == null) {
            return null;
        }
        return new Point2D(smPoint2D.getX(), smPoint2D.getY());
    }

    public static Point2D[] getPoint2Ds(Point2Ds smPoint2Ds) {
        if (smPoint2Ds == null) {
            return null;
        }
        Point2D[] point2ds = new Point2D[smPoint2Ds.getCount()];
        for (int i = 0; i < smPoint2Ds.getCount(); i++) {
            com.torrerio.data.Point2D smPoint = smPoint2Ds.getItem(i);
            // A null source item leaves a null slot in the result. The result length therefore
            // always equals getCount() and indexes stay aligned with the source.
            if (smPoint != null) {
                point2ds[i] = getPoint2D(smPoint);
            }
        }
        return point2ds;
    }

    public static Point3D getPoint3D(com.torrerio.data.Point3D smPoint3D) {
        // Null in, null out. Otherwise x, y and z are copied into a new Point3D.
        if (smPoint3D == null) {
            return null;
        }
        return new Point3D(smPoint3D.getX(), smPoint3D.getY(), smPoint3D.getZ());
    }

}
