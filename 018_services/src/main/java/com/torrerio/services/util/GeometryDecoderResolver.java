/*
 * Decodes a JSON string into one of the service's geometry objects. toObject first parses the
 * whole text as the requested class through FastJSONUtils, only to read its type. It then picks a
 * concrete class for that type and decodes again with JsonConverter. For the 3D, measured and EPS
 * kinds it also fills a typed point array by reflection, and for curve polygons and compound
 * curves it recurses on each member. When no type can be read, or a POINT has no points, the text
 * is tried as IETF GeoJSON through the type-name map and Converter. The two static tables are
 * filled once at class load and only read afterwards.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.GeoArc;
import com.torrerio.services.components.commontypes.GeoBSpline;
import com.torrerio.services.components.commontypes.GeoBezier3Curve;
import com.torrerio.services.components.commontypes.GeoBillboard;
import com.torrerio.services.components.commontypes.GeoBox;
import com.torrerio.services.components.commontypes.GeoCardinal;
import com.torrerio.services.components.commontypes.GeoChord;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.GeoCircle3D;
import com.torrerio.services.components.commontypes.GeoCompoundCurve;
import com.torrerio.services.components.commontypes.GeoCone;
import com.torrerio.services.components.commontypes.GeoCurve;
import com.torrerio.services.components.commontypes.GeoCurvePolygon;
import com.torrerio.services.components.commontypes.GeoCylinder;
import com.torrerio.services.components.commontypes.GeoEllipse;
import com.torrerio.services.components.commontypes.GeoEllipsoid;
import com.torrerio.services.components.commontypes.GeoEllipticArc;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoModel;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.GeoMultiCurve;
import com.torrerio.services.components.commontypes.GeoMultiSurface;
import com.torrerio.services.components.commontypes.GeoPie;
import com.torrerio.services.components.commontypes.GeoPoint3D;
import com.torrerio.services.components.commontypes.GeoRectangle;
import com.torrerio.services.components.commontypes.GeoRegion3D;
import com.torrerio.services.components.commontypes.GeoRoundRectangle;
import com.torrerio.services.components.commontypes.GeoSphere;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.PointEPS;
import com.torrerio.services.components.commontypes.PointWithMeasure;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.ietf.geojson.GeoJSONType;
import com.torrerio.services.ietf.geojson.LineString;
import com.torrerio.services.ietf.geojson.MultiLineString;
import com.torrerio.services.ietf.geojson.MultiPoint;
import com.torrerio.services.ietf.geojson.MultiPolygon;
import com.torrerio.services.ietf.geojson.Point;
import com.torrerio.services.ietf.geojson.Polygon;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geometry 格式的JSON解析器。
 *
 */
public class GeometryDecoderResolver implements JsonDecoderResolver {

    /**
     * JSON key and public field name shared by every branch that re-reads the point array: the
     * same string looks up the raw JSON value and, through getField, the field on the target
     * class.
     */
    private static final String pointsKey = "points";
    // geometry相关的类
    private static final Set<Class> geometryClasses = new HashSet<>();
    // IETF Geojson支持的geometry
    private static final Map<String, Class<? extends com.torrerio.services.ietf.geojson.Geometry>> ietfGeometryClasses;

    static {
        // The set is only used by canDecoder with exact class equality, so a subclass of a listed
        // type is accepted only if it is added here as well.
        geometryClasses.add(Geometry.class);
        geometryClasses.add(GeometryText.class);
        geometryClasses.add(Geometry3D.class);
        geometryClasses.add(Route.class);
        geometryClasses.add(GeoCircle.class);
        geometryClasses.add(GeoCurve.class);
        geometryClasses.add(GeoCardinal.class);
        geometryClasses.add(GeoEllipticArc.class);
        geometryClasses.add(GeoEllipse.class);
        geometryClasses.add(GeoRectangle.class);
        geometryClasses.add(GeoRoundRectangle.class);
        geometryClasses.add(GeoArc.class);
        geometryClasses.add(GeoBSpline.class);
        geometryClasses.add(GeoChord.class);
        geometryClasses.add(GeoPie.class);
        geometryClasses.add(GeoModel.class);
        geometryClasses.add(GeoLine3D.class);
        geometryClasses.add(GeoRegion3D.class);
        geometryClasses.add(GeoPoint3D.class);
        geometryClasses.add(GeoCircle3D.class);
        geometryClasses.add(GeoCompoundCurve.class);
        geometryClasses.add(GeoCurvePolygon.class);
        geometryClasses.add(GeoBezier3Curve.class);
        geometryClasses.add(GeoMultiCurve.class);
        geometryClasses.add(GeoMultiSurface.class);

        //IETF GeoJSON Geometry
        ietfGeometryClasses = new HashMap<>();
        // Keys are the GeoJSONType constant names and are matched case-sensitively against the raw
        // "type" string in tryToIetfGeometry, so the JSON must spell the type exactly as the
        // constant name.
        ietfGeometryClasses.put(GeoJSONType.LineString.name(), LineString.class);
        ietfGeometryClasses.put(GeoJSONType.MultiLineString.name(), MultiLineString.class);
        ietfGeometryClasses.put(GeoJSONType.MultiPoint.name(), MultiPoint.class);
        ietfGeometryClasses.put(GeoJSONType.MultiPolygon.name(), MultiPolygon.class);
        ietfGeometryClasses.put(GeoJSONType.Point.name(), Point.class);
        ietfGeometryClasses.put(GeoJSONType.Polygon.name(), Polygon.class);
    }

    @Override
    public boolean canDecoder(Class clz) {
        // Exact membership test on the Class object: Geometry.class is accepted, but an unlisted
        // subclass returns false.
        return geometryClasses.contains(clz);
    }

    /**
     * 这是一个动态解析的过程,
     * 因而针对不同的GeometryType,需要做不同的解析.
     * 比如pointsEps,lineEps,regionEps,textEps,其在geometryType做特殊处理,
     * 然后能够生成与GeoPoint,GeoLine,GeoRegion以及GeoText.
     */
    @Override
    public Object toObject(String jsonStr, Class targetClass)
            throws JSONException {
        // Any target that is not Geometry or a subtype is rejected with IllegalArgumentException
        // before parsing, since every branch below decodes into geometry classes.
        if (!Geometry.class.isAssignableFrom(targetClass)) {
            throw new IllegalArgumentException(
                    "GeometryDecoderResolver only support Geometry ");
        }
        JsonConverter jconverter = new JsonConverter();
        Object geo = null;
        //先按Geometry格式解析
        Optional<Geometry> geometry = tryToGeometry(jsonStr, targetClass);
        // The first parse is used only to learn the type; if it yields nothing or a null type,
        // typeStr stays null and control falls through to the GeoJSON attempt at the end.
        String typeStr = geometry.isPresent() && geometry.get().type != null ? geometry.get().type.name() : null;
        GeometryType type = null;
        if (StringUtils.isNotBlank(typeStr)) {
            // Turns the enum name back into a GeometryType through JsonConverter, so the
            // comparisons below work on the enum value.
            type = (GeometryType) jconverter.toObject(typeStr, GeometryType.class, null);

            // TEXT is checked first and is always decoded as GeometryText, whatever targetClass
            // is.
            if (type == GeometryType.TEXT) {
                geo = jconverter.commonObjectDecoder(jsonStr, GeometryText.class, null);
            } else if ((getGeometryClass(type) != null)) {

                // A non-null class from getGeometryClass takes precedence over every later branch,
                // so a type added to that method is no longer reached by any branch below.
                geo = jconverter.commonObjectDecoder(jsonStr, getGeometryClass(type), null);
            } else if (GeometryType.LINE3D.equals(type)) {
                // The generic decode builds the GeoLine3D; the points are then replaced from the
                // raw JSON so the array holds Point3D elements.
                geo = jconverter.commonObjectDecoder(jsonStr, GeoLine3D.class, null);

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // JSONObject.get throws JSONException when the points key is missing, and that
                    // type is not caught here, so it reaches the caller unchanged.
                    Object pointsJson = jsonObject.get(pointsKey);
                    if (pointsJson instanceof JSONArray) {
                        // The field is looked up on targetClass rather than on the decoded
                        // object's class, and it must be public because getField sees only public
                        // fields.
                        Field pointFiled = targetClass.getField(pointsKey);
                        pointFiled.set(geo, jconverter.toArray((JSONArray) pointsJson, Point3D.class));
                    }
                } catch (NoSuchFieldException e) {
                    // Each reflection failure is rethrown as IllegalArgumentException, with the
                    // original exception kept as the cause.
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }

            } else if (GeometryType.REGION3D.equals(type)) {
                // Same two-step pattern as LINE3D: a generic decode into GeoRegion3D, then the
                // points are overwritten with a Point3D array.
                geo = jconverter.commonObjectDecoder(jsonStr, GeoRegion3D.class, null);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    Object pointsJson = jsonObject.get(pointsKey);
                    if (pointsJson instanceof JSONArray) {
                        Field pointFiled = targetClass.getField(pointsKey);
                        pointFiled.set(geo, jconverter.toArray((JSONArray) pointsJson, Point3D.class));
                    }
                } catch (NoSuchFieldException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            } else if (type == GeometryType.LINEM) {
                // LINEM produces a Route whose points are re-read from the JSON as
                // PointWithMeasure elements.
                geo = jconverter.commonObjectDecoder(jsonStr, Route.class, null);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    Object pointsJson = jsonObject.get(pointsKey);
                    if (pointsJson instanceof JSONArray) {
                        Field pointFiled = targetClass.getField(pointsKey);
                        pointFiled.set(geo, jconverter.toArray((JSONArray) pointsJson, PointWithMeasure.class));
                    }
                } catch (NoSuchFieldException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            } else if (GeometryType.POINT3D.equals(type)) {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoPoint3D.class, null);
            } else if (GeometryType.CIRCLE3D.equals(type)) {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoCircle3D.class, null);
            } else if (GeometryType.GEOMODEL.equals(type)) {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoModel.class, null);
            } else if (GeometryType.GEOMODEL3D.equals(type)) {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoModel3D.class, null);
            } else if (GeometryType.GEOSPHERE.equals(type)) {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoSphere.class, null);
            } else if (GeometryType.GEOBOX.equals(type)) {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoBox.class, null);
            } else if (GeometryType.GEOELLIPSOID.equals(type)) {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoEllipsoid.class, null);
            } else if (GeometryType.GEOBILLBOARD.equals(type)) {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoBillboard.class, null);
            } else if (GeometryType.GEOCONE.equals(type)) {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoCone.class, null);
            } else if (GeometryType.GEOCYLINDER.equals(type)) {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoCylinder.class, null);
            }  else if (GeometryType.POINTEPS.equals(type) || GeometryType.LINEEPS.equals(type) || GeometryType.REGIONEPS.equals(type) || GeometryType.TEXTEPS.equals(type)) {
                // The set names only the points field and is passed to the four-argument decoder;
                // the points are then filled separately below as PointEPS elements.
                Set fields = new HashSet();
                fields.add(pointsKey);
                // TEXTEPS decodes into GeometryText, while POINTEPS, LINEEPS and REGIONEPS decode
                // into the requested targetClass itself.
                if (type.equals(GeometryType.TEXTEPS)) {

                    geo = jconverter.commonObjectDecoder(jsonStr, GeometryText.class, fields, null);
                } else {

                    geo = jconverter.commonObjectDecoder(jsonStr, targetClass, fields, null);
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    Object pointsJson = jsonObject.get(pointsKey);
                    if (pointsJson instanceof JSONArray) {
                        Field pointFiled = targetClass.getField(pointsKey);
                        pointFiled.set(geo, jconverter.toArray((JSONArray) pointsJson, PointEPS.class));
                    }
                } catch (NoSuchFieldException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            } else if (GeometryType.GEOCURVEPOLYGON.equals(type)) {
                // Each entry of the rings array is decoded by a recursive toObject call with
                // Geometry.class, so a ring can be any kind this method handles, including another
                // curve polygon or a GeoJSON geometry.
                GeoCurvePolygon curvePolygon = new GeoCurvePolygon();
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("rings");
                    for (int i = 0; i < jsonArray.length(); i ++)
                    {
                        curvePolygon.rings.add((Geometry)toObject(jsonArray.getJSONObject(i).toString(),Geometry.class));
                    }
                    // decode curvePolygon
                } catch (Exception e) {
                    // Catches Exception, so a JSONException from a missing rings array, or any
                    // failure in a ring's decode, is rethrown as IllegalArgumentException with the
                    // original as cause.
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
                geo = curvePolygon;
            }
            else if (GeometryType.GEOCOMPOUNDCURVE.equals(type))
            {
                // Works like GEOCURVEPOLYGON but reads the curves array; each member is decoded
                // through the same recursive call.
                GeoCompoundCurve compoundCurve = new GeoCompoundCurve();
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("curves");
                    for (int i = 0; i < jsonArray.length(); i ++)
                    {
                        compoundCurve.curves.add((Geometry)toObject(jsonArray.getJSONObject(i).toString(),Geometry.class));
                    }
                    // decode compoundCurve
                } catch (Exception e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
                geo = compoundCurve;
            } else if (GeometryType.POINT.equals(type)) {
                // A POINT with a null points field is handed to the GeoJSON decoder, which may
                // return null; otherwise the object from the first parse is returned without a
                // second decode.
                geo = geometry.get().points == null ? decodeIetfGeometry(jsonStr) : geometry.get();
            } else if (GeometryType.GEOBEZIER3CURVE.equals(type))
            {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoBezier3Curve.class, null);
            } else if (GeometryType.GEOMULTICURVE.equals(type))
            {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoMultiCurve.class, null);
            } else if (GeometryType.GEOMULTISURFACE.equals(type))
            {
                geo = jconverter.commonObjectDecoder(jsonStr, GeoMultiSurface.class, null);
            } else {
                // Any type not matched above returns the object from the first parse as it is.
                geo = geometry.get();
            }
            return geo;
        }
        // Example: for {"coordinates":[1,2]}, which has no type key, typeStr stays null and this
        // call runs; tryToIetfGeometry then sees a blank type, so the method returns null.
        return decodeIetfGeometry(jsonStr);
    }

    /**
     * Unwraps the Optional from tryToIetfGeometry, using null to signal that the text is not a
     * recognised GeoJSON geometry.
     */
    private Object decodeIetfGeometry(String jsonStr) {
        Optional<Object> op = tryToIetfGeometry(jsonStr);
        if (op.isPresent()) {
            return op.get();
        }
        return null;
    }

    @Override
    public Object toObject(String jsonStr, Class c, DecoderSetting setting)
            throws JSONException {
        // The DecoderSetting is ignored; decoding depends only on the JSON text and the target
        // class.
        return toObject(jsonStr, c);
    }

    /**
     * Fastjson's JSONException is rethrown as an org.json JSONException, so callers only handle
     * the exception type declared on toObject; a null parse result becomes an empty Optional.
     */
    protected Optional<Geometry> tryToGeometry(String jsonStr, Class<? extends Geometry> cls) {
        Geometry geometry;
        try {
            geometry = FastJSONUtils.parse(jsonStr, cls);
        } catch (com.alibaba.fastjson.JSONException e) {
            throw new JSONException(e);
        }
        return geometry == null ? Optional.empty() : Optional.of(geometry);
    }

    protected Optional<Object> tryToIetfGeometry(String jsonStr) {
        // optString yields an empty string when type is missing, which the blank check turns into
        // an empty result; text that is not a JSON object makes the JSONObject constructor throw
        // JSONException.
        String type = new JSONObject(jsonStr).optString("type");
        if (StringUtils.isBlank(type)) {
            return Optional.empty();
        }

        // Unknown type names give an empty result rather than an error.
        if (!ietfGeometryClasses.containsKey(type)) {
            return Optional.empty();
        }
        Class<? extends com.torrerio.services.ietf.geojson.Geometry> targetClass = ietfGeometryClasses.get(type);
        com.torrerio.services.ietf.geojson.Geometry geometry = FastJSONUtils.parse(jsonStr, targetClass);
        if (geometry == null) {
            return Optional.empty();
        }
        // The parsed GeoJSON object is not returned directly; the caller receives what Converter
        // produces from it.
        Converter converter = new Converter();
        return Optional.of(converter.toIserverGeometry(geometry));
    }

    /**
     * Maps eleven types to their classes and returns null for every other type, including a null
     * type, since each equals check is then false; toObject reads null as "none of these".
     */
    private Class<?> getGeometryClass(GeometryType type) {

        if (GeometryType.ARC.equals(type)) {
            return GeoArc.class;
        } else if (GeometryType.BSPLINE.equals(type)) {
            return GeoBSpline.class;
        } else if (GeometryType.CARDINAL.equals(type)) {
            return GeoCardinal.class;
        } else if (GeometryType.CHORD.equals(type)) {
            return GeoChord.class;
        } else if (GeometryType.CIRCLE.equals(type)) {
            return GeoCircle.class;
        } else if (GeometryType.CURVE.equals(type)) {
            return GeoCurve.class;
        } else if (GeometryType.ELLIPSE.equals(type)) {
            return GeoEllipse.class;
        } else if (GeometryType.ELLIPTICARC.equals(type)) {
            return GeoEllipticArc.class;
        } else if (GeometryType.PIE.equals(type)) {
            return GeoPie.class;
        } else if (GeometryType.RECTANGLE.equals(type)) {
            return GeoRectangle.class;
        }
        else if (GeometryType.ROUNDRECTANGLE.equals(type)) {
            return GeoRoundRectangle.class;
        }
        return null;
    }
}
