package com.torrerio.services.providers.util;

import com.torrerio.analyst.spatialanalyst.BufferRadiusUnit;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoText;
import com.torrerio.data.GeoTextEPS;
import com.torrerio.data.GeoTextParametric;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.PointM;
import com.torrerio.data.PointMs;
import com.torrerio.data.TextPart;
import com.torrerio.services.components.commontypes.GeoModel;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.ImageInterpolationMode;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.PointEPS;
import com.torrerio.services.components.commontypes.PointParametric;
import com.torrerio.services.components.commontypes.PointWithMeasure;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public final class CommontypesConversion {
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.CommontypesConversion");
    private static final LocLogger LOGGER = LogUtil.getLocLogger(CommontypesConversion.class, CommontypesConversion.resourceManager);
    private static final String CODE_10001 = "10001";
    private static final String CODE_10000 = "10000";

    /**
     * Copies onto an existing model. Values that fail a check are not written, so the target keeps
     * its own. Rotations and the bounding box are always written.
     */
    private static void copyGeoModel(com.torrerio.data.GeoModel ugoModel, GeoModel geoModel) {
        if (ugoModel == null || geoModel == null) {
            return;
        }
        if (geoModel.name != null) {
            ugoModel.setName(geoModel.name);
        }
        ugoModel.setRotationX(geoModel.rotationX);
        ugoModel.setRotationY(geoModel.rotationY);
        ugoModel.setRotationZ(geoModel.rotationZ);
        // A scale of zero or below is treated as unset.
        if (geoModel.scaleX > 0) {
            ugoModel.setScaleX(geoModel.scaleX);
        }
        if (geoModel.scaleY > 0) {
            ugoModel.setScaleY(geoModel.scaleY);
        }
        if (geoModel.scaleZ > 0) {
            ugoModel.setScaleZ(geoModel.scaleZ);
        }
        ugoModel.setBoundingBox(toBoundingBox3D(geoModel.boundingBox));
        if (geoModel.position != null) {
            ugoModel.setPosition(new com.torrerio.data.Point3D(geoModel.position.x, geoModel.position.y, geoModel.position
                    .z));
        }
        // A negative id is treated as unset.
        if (geoModel.id >= 0) {
            ugoModel.setID(geoModel.id);
        }
    }

    /**
     * Every point must be a PointEPS, or the cast throws. When parts is null the list is empty,
     * even if points are present.
     */
    private static List<com.torrerio.data.PointEPS> toPointEPSList(com.torrerio.services.components.commontypes.Geometry geometry) {
        List<com.torrerio.data.PointEPS> pEPSs = new ArrayList<>();
        if (geometry.parts != null) {
            for (int i = 0; i < geometry.points.length; i++) {
                PointEPS pEPS1 = (PointEPS) geometry.points[i];
                pEPSs.add(new com.torrerio.data.PointEPS(pEPS1.x, pEPS1.y, pEPS1.z,
                        fromPointEPSType(pEPS1.type), pEPS1.name));
            }
        }
        return pEPSs;
    }

    /**
     * Every point must be a PointParametric, or the cast throws. When parts is null the list is
     * empty, even if points are present.
     */
    private static List<com.torrerio.data.PointParametric> toPointParametricList(com.torrerio.services.components.commontypes.Geometry geometry) {
        List<com.torrerio.data.PointParametric> pParametrics = new ArrayList<>();
        if (geometry.parts != null) {
            for (int i = 0; i < geometry.points.length; i++) {
                PointParametric pointParametric = (PointParametric) geometry.points[i];
                pParametrics.add(new com.torrerio.data.PointParametric(pointParametric.x, pointParametric.y, pointParametric.z,
                        fromPointParametricType(pointParametric.type), pointParametric.name));
            }
        }
        return pParametrics;
    }

    /**
     * With two or more entries in parts, each entry is the point count of one part, taken in order
     * from points. For example, parts {3, 2} gives points 0 to 2 as the first part and 3 to 4 as
     * the second. The sum of parts must not exceed points.length, or indexing throws. Null points
     * are skipped, but they still count toward their part.
     */
    private static List<Point2Ds> toPoint2DsList(com.torrerio.services.components.commontypes.Geometry geometry) {
        List<Point2Ds> datas = new ArrayList<>();
        if (geometry.parts != null && geometry.parts.length >= 2) {
            int k = 0;
            for (int i = 0; i < geometry.parts.length; i++) {
                int pnts = geometry.parts[i];
                Point2Ds raw = new Point2Ds();
                for (int j = 0; j < pnts; j++) {
                    Point2D geoPnt = geometry.points[j + k];
                    if (geoPnt != null) {
                        raw.add(new com.torrerio.data.Point2D(geoPnt.x, geoPnt.y));
                    }
                }
                datas.add(raw);
                k += pnts;
            }
        } else {
            Point2Ds raw = new Point2Ds();
            for (int i = 0; i < geometry.points.length; i++) {
                Point2D geoPnt = geometry.points[i];
                if (geoPnt != null) {
                    raw.add(new com.torrerio.data.Point2D(geoPnt.x, geoPnt.y));
                }
            }
            datas.add(raw);
        }
        return datas;
    }

    /**
     * Returns null when points is null. Parts are split in the same way as toPoint2DsList.
     */
    private static List<Point3Ds> toPoint3DsList(Geometry3D geom) {
        if (geom.points == null) {
            return null;
        }
        List<Point3Ds> datas = new ArrayList<>();
        if (geom.parts != null && geom.parts.length >= 2) {
            int k = 0;
            for (int i = 0; i < geom.parts.length; i++) {
                int pnts = geom.parts[i];
                Point3Ds raw = new Point3Ds();
                for (int j = 0; j < pnts; j++) {
                    Point2D geoPnt = geom.points[j + k];
                    // Plain 2D points get z = 0. Only Point3D instances carry their own z.
                    double z = 0.0;
                    if (geoPnt instanceof Point3D) {
                        z = ((Point3D) geoPnt).z;
                    }
                    if (geoPnt != null) {
                        raw.add(new com.torrerio.data.Point3D(geoPnt.x, geoPnt.y, z));
                    }
                }
                datas.add(raw);
                k += pnts;
            }
        } else {
            Point3Ds raw = new Point3Ds();
            for (int i = 0; i < geom.points.length; i++) {
                Point2D geoPnt = geom.points[i];
                double z = 0.0;
                if (geoPnt instanceof Point3D) {
                    z = ((Point3D) geoPnt).z;
                }
                if (geoPnt != null) {
                    raw.add(new com.torrerio.data.Point3D(geoPnt.x, geoPnt.y, z));
                }
            }
            datas.add(raw);
        }
        return datas;
    }

    /**
     * Each non-null point becomes one text part anchored at that point. Text and rotation are
     * taken at the same index, so they stay aligned with points even when null points are skipped.
     */
    private static GeoText toGeoText(com.torrerio.services.components.commontypes.Geometry geometry) {
        GeometryText geomText = new GeometryText();
        if (geometry instanceof GeometryText) {
            geomText = (GeometryText) geometry;
        }
        GeoText geoText = new GeoText();
        int size = geomText.points.length;
        geoText.setTextStyle(getUGOTextStyle(geomText.textStyle));
        TextPart part;
        for (int i = 0; i < size; i++) {
            if (geometry.points[i] != null) {
                part = new TextPart();
                part.setAnchorPoint(new com.torrerio.data.Point2D(geomText.points[i].x, geomText.points[i].y));
                // Texts are applied only when the array covers every point. A shorter array leaves
                // all parts without text, not just the missing ones.
                if (geomText.texts != null && geomText.texts.length >= size) {
                    part.setText(geomText.texts[i]);
                }
                // Rotations follow the same rule: they are all applied or none are.
                if (ArrayUtils.isNotEmpty(geomText.rotations) && geomText.rotations.length >= size) {
                    part.setRotation(geomText.rotations[i]);
                }
                geoText.addPart(part);
            }
        }
        geoText.setID(geometry.id);
        return geoText;
    }

    /**
     * Requires exactly one point, which must be a PointEPS, and a texts array with at least one
     * entry. Any other point count throws IllegalArgumentException.
     */
    private static GeoTextEPS toGeoTextEPS(com.torrerio.services.components.commontypes.Geometry geometry) {
        GeometryText geomText = new GeometryText();
        if (geometry instanceof GeometryText) {
            geomText = (GeometryText) geometry;
        }
        GeoTextEPS textEPS = new GeoTextEPS();
        if (geomText.points.length == 1) {
            textEPS.setText(geomText.texts[0]);
            PointEPS pEPS1 = (PointEPS) geomText.points[0];
            textEPS.add(new com.torrerio.data.PointEPS(pEPS1.x, pEPS1.y, pEPS1.z,
                    fromPointEPSType(pEPS1.type), pEPS1.name));
            textEPS.setID(geometry.id);
            textEPS.setTextStyle(getUGOTextStyle(geomText.textStyle));
            return textEPS;
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage("toGeoTextEPS.parameter"));
        }
    }

    /**
     * Requires exactly one point, which must be a PointParametric, and a texts array with at least
     * one entry. Any other point count throws IllegalArgumentException.
     */
    private static GeoTextParametric toGeoTextParametric(com.torrerio.services.components.commontypes.Geometry geometry) {
        GeometryText geomText = new GeometryText();
        if (geometry instanceof GeometryText) {
            geomText = (GeometryText) geometry;
        }
        GeoTextParametric textParametric = new GeoTextParametric();
        if (geomText.points.length == 1) {
            textParametric.setText(geomText.texts[0]);
            PointParametric pointParametric = (PointParametric) geomText.points[0];
            textParametric.add(new com.torrerio.data.PointParametric(pointParametric.x, pointParametric.y, pointParametric.z,
                    fromPointParametricType(pointParametric.type), pointParametric.name));
            textParametric.setID(geometry.id);
            textParametric.setTextStyle(getUGOTextStyle(geomText.textStyle));
            return textParametric;
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage("toGeoTextParametric.parameter"));
        }
    }

    /**
     * Every point must be a PointWithMeasure, and its measure becomes the M value. Parts are split
     * as in toPoint2DsList, with fewer than two parts giving one part.
     */
    private static GeoLineM toGeoLineM(Route route) {
        GeoLineM geoLineM = new GeoLineM();
        if (route.parts == null || route.parts.length < 2) {
            PointMs pointMs = new PointMs();
            for (int i = 0; i < route.points.length; i++) {
                PointWithMeasure pnt = (PointWithMeasure) route.points[i];
                if (pnt != null) {
                    pointMs.add(new PointM(pnt.x, pnt.y, pnt.measure));
                }
            }
            geoLineM.addPart(pointMs);
        } else {
            int k = 0;
            for (int i = 0; i < route.parts.length; i++) {
                int pnts = route.parts[i];
                PointMs pointMs = new PointMs();
                for (int j = 0; j < pnts; j++) {
                    PointWithMeasure pnt = (PointWithMeasure) route.points[j + k];
                    if (pnt != null) {
                        pointMs.add(new PointM(pnt.x, pnt.y, pnt.measure));
                    }
                }
                geoLineM.addPart(pointMs);
                k += pnts;
            }
        }

        geoLineM.setID(route.id);
        // A null style leaves the default style of the new GeoLineM unchanged.
        if (route.style != null) {
            geoLineM.setStyle(getUGOStyle(route.style));
        }
        return geoLineM;
    }

    /**
     * MILIMETER is mapped explicitly. Every other unit is matched by constant name, and valueOf
     * throws IllegalArgumentException when the name does not exist in the target enum.
     */
    public static Unit getUnit(com.torrerio.data.Unit unit) {
        if (unit.equals(com.torrerio.data.Unit.MILIMETER)) {
            return Unit.MILIMETER;
        }
        return Unit.valueOf(unit.name());
    }

    /**
     * Any failure, whether null input or a name with no counterpart, falls back to DEFAULT instead
     * of throwing.
     */
    public static ImageInterpolationMode getUGCImageInterpolationMode(com.torrerio.mapping.ImageInterpolationMode imageInterpolationMode) {
        try {
            return ImageInterpolationMode.valueOf(imageInterpolationMode.name());
        } catch (Exception e) {
            return ImageInterpolationMode.DEFAULT;
        }
    }

    public static com.torrerio.mapping.ImageInterpolationMode getUGOImageInterpolationMode(ImageInterpolationMode imageInterpolationMode) {
        // A null argument throws inside the try, so it also yields DEFAULT.
        try {
            switch (imageInterpolationMode.name()) {
                case "DEFAULT":
                    return com.torrerio.mapping.ImageInterpolationMode.DEFAULT;
                case "HIGH":
                    return com.torrerio.mapping.ImageInterpolationMode.HIGH;
                case "LOW":
                    return com.torrerio.mapping.ImageInterpolationMode.LOW;
                case "NEARESTNEIGHBOR":
                    return com.torrerio.mapping.ImageInterpolationMode.NEARESTNEIGHBOR;
                case "HIGHQUALITYBILINEAR":
                    return com.torrerio.mapping.ImageInterpolationMode.HIGHQUALITYBILINEAR;
                case "HIGHQUALITYBICUBIC":
                    return com.torrerio.mapping.ImageInterpolationMode.HIGHQUALITYBICUBIC;
                default:
                    return com.torrerio.mapping.ImageInterpolationMode.DEFAULT;
            }
        } catch (Exception e) {
            return com.torrerio.mapping.ImageInterpolationMode.DEFAULT;
        }
    }

    /**
     * MILIMETER is mapped explicitly. Other units are resolved by constant name through parse.
     */
    public static com.torrerio.data.Unit getUnit(Unit unit) {
        if (unit.equals(Unit.MILIMETER)) {
            return com.torrerio.data.Unit.MILIMETER;
        }
        return (com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, unit.name());
    }

    /**
     * The multi-word units are listed explicitly because the capitalisation rule below would
     * produce names like "Millimeter" instead of "MiliMeter".
     */
    public static BufferRadiusUnit getUGOBufferRadiusUnit(com.torrerio.services.components.commontypes.BufferRadiusUnit bufferRadiusUnit) {
        if (bufferRadiusUnit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.MILLIMETER)) {
            return BufferRadiusUnit.MiliMeter;
        } else if (bufferRadiusUnit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.CENTIMETER)) {
            return BufferRadiusUnit.CentiMeter;
        } else if (bufferRadiusUnit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.DECIMETER)) {
            return BufferRadiusUnit.DeciMeter;
        } else if (bufferRadiusUnit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.KILOMETER)) {
            return BufferRadiusUnit.KiloMeter;
        } else {
            // Upper-case names become capitalised words, for example "METER" becomes "Meter", to
            // match the target enum names.
            String sourceName = (bufferRadiusUnit.name().substring(0, 1)).concat(bufferRadiusUnit.name().substring(1).toLowerCase());
            return (BufferRadiusUnit) BufferRadiusUnit.parse(BufferRadiusUnit.class, sourceName);
        }
    }

    /**
     * Null input gives null output instead of throwing.
     */
    public static Recordset getRecordset(com.torrerio.data.Recordset smRecordset) {
        if (null == smRecordset) {
            return null;
        }
        return QueryHelper.getRecordsetNoDispose(smRecordset, 0, 0);
    }
}
