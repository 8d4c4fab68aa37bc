package com.torrerio.services.providers.util;

import com.google.common.base.Stopwatch;
import com.torrerio.data.GeoCoordSys;
import com.torrerio.data.GeoCoordSysType;
import com.torrerio.data.GeoDatum;
import com.torrerio.data.GeoDatumType;
import com.torrerio.data.GeoPrimeMeridian;
import com.torrerio.data.GeoPrimeMeridianType;
import com.torrerio.data.GeoSpatialRefType;
import com.torrerio.data.GeoSpheroid;
import com.torrerio.data.GeoSpheroidType;
import com.torrerio.mapping.ThemeCustom;
import com.torrerio.mapping.ThemeDotDensity;
import com.torrerio.mapping.ThemeGraduatedSymbol;
import com.torrerio.mapping.ThemeGraph;
import com.torrerio.mapping.ThemeGridRange;
import com.torrerio.mapping.ThemeGridUnique;
import com.torrerio.mapping.ThemeLabel;
import com.torrerio.mapping.ThemeRange;
import com.torrerio.mapping.ThemeUnique;
import com.torrerio.services.components.commontypes.CoordSys;
import com.torrerio.services.components.commontypes.CoordSysType;
import com.torrerio.services.components.commontypes.Datum;
import com.torrerio.services.components.commontypes.DatumType;
import com.torrerio.services.components.commontypes.PrimeMeridian;
import com.torrerio.services.components.commontypes.PrimeMeridianType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.PrjParameter;
import com.torrerio.services.components.commontypes.Projection;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.SpatialRefType;
import com.torrerio.services.components.commontypes.Spheroid;
import com.torrerio.services.components.commontypes.SpheroidType;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.ExtendedMessageFormat;
import org.slf4j.cal10n.LocLogger;

/**
 * Static converters between library data or mapping objects and commontypes objects. Every method
 * builds new objects and does not modify its argument.
 */
public final class CommontypesConversion {
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.CommontypesConversion");

    private static final LocLogger logger = LogUtil.getLocLogger(CommontypesConversion.class, resourceManager);

    /**
     * Converts a library coordinate system into a new commontypes PrjCoordSys and returns null for
     * null input. Each enum is mapped by constant name, so both enum sets must share names. Null
     * sub-objects leave the matching fields null.
     */
    public static PrjCoordSys getPrjCoordSys(com.torrerio.data.PrjCoordSys ugoPrjCoordSys) {

        if (ugoPrjCoordSys == null) {
            return null;
        }

        PrjCoordSys prj = new PrjCoordSys();

        prj.name = ugoPrjCoordSys.getName();

        if (ugoPrjCoordSys.getDistanceUnit() != null) {
            prj.distanceUnit = Unit.valueOf(Unit.class, ugoPrjCoordSys.getDistanceUnit().name());
        }

        if (ugoPrjCoordSys.getCoordUnit() != null) {
            prj.coordUnit = Unit.valueOf(Unit.class, ugoPrjCoordSys.getCoordUnit().name());
        }

        if (ugoPrjCoordSys.getProjection() != null) {
            prj.projection = new Projection();
            // The name is matched ignoring case, and the stored name is normalized to this exact
            // spelling.
            if (ugoPrjCoordSys.getProjection().getName().equalsIgnoreCase("no Projection")) {
                prj.projection.type = ProjectionType.PRJ_NONPROJECTION;
                prj.projection.name = "no Projection";
            } else {
                prj.projection.name = ugoPrjCoordSys.getProjection().getName();
                com.torrerio.data.ProjectionType ugoProjectionType = null;
                // getType can throw a RuntimeException for a type the Java enum cannot represent.
                // Only a message containing "Enum" marks the projection PRJ_UNKNOWN. Any other
                // RuntimeException is swallowed, which leaves the type null.
                try {
                    ugoProjectionType = ugoPrjCoordSys.getProjection().getType();
                } catch (RuntimeException e) {
                    if (e.getMessage().contains("Enum")) {
                        prj.projection.type = ProjectionType.PRJ_UNKNOWN;
                    }
                }
                if (ugoProjectionType != null) {
                    ProjectionType projectionType;
                    // For this enum name, the projection's name is read as an integer type code,
                    // so a non-numeric name throws NumberFormatException.
                    if ("10000".equals(ugoProjectionType.name())) {
                        projectionType = ProjectionType.valueOf(Integer.parseInt(ugoPrjCoordSys.getProjection().getName()));
                    } else if ("10001".equals(ugoProjectionType.name())) {
                        projectionType = ProjectionType.PRJ_UNKNOWN;
                    } else {
                        // Other types map by enum name. Enum.valueOf throws
                        // IllegalArgumentException if commontypes has no constant of that name,
                        // and the same rule holds for every name-based mapping in this class.
                        projectionType = ProjectionType.valueOf(ProjectionType.class, ugoPrjCoordSys.getProjection().getType().name());
                    }
                    prj.projection.type = projectionType;
                }
            }
        }

        if (ugoPrjCoordSys.getType() != null) {
            prj.type = PrjCoordSysType.valueOf(PrjCoordSysType.class, ugoPrjCoordSys.getType().name());
        }

        if (ugoPrjCoordSys.getPrjParameter() != null) {
            prj.projectionParam = new PrjParameter();
            prj.projectionParam.azimuth = ugoPrjCoordSys.getPrjParameter().getAzimuth();
            prj.projectionParam.centralMeridian = ugoPrjCoordSys.getPrjParameter().getCentralMeridian();
            prj.projectionParam.centralParallel = ugoPrjCoordSys.getPrjParameter().getCentralParallel();
            prj.projectionParam.falseEasting = ugoPrjCoordSys.getPrjParameter().getFalseEasting();
            prj.projectionParam.falseNorthing = ugoPrjCoordSys.getPrjParameter().getFalseNorthing();
            prj.projectionParam.firstPointLongitude = ugoPrjCoordSys.getPrjParameter().getFirstPointLongitude();
            prj.projectionParam.firstStandardParallel = ugoPrjCoordSys.getPrjParameter().getStandardParallel1();
            prj.projectionParam.scaleFactor = ugoPrjCoordSys.getPrjParameter().getScaleFactor();
            prj.projectionParam.secondPointLongitude = ugoPrjCoordSys.getPrjParameter().getSecondPointLongitude();
            prj.projectionParam.secondStandardParallel = ugoPrjCoordSys.getPrjParameter().getStandardParallel2();
            prj.projectionParam.rectifiedAngle = ugoPrjCoordSys.getPrjParameter().getRectifiedAngle();
            prj.projectionParam.projectionPlaneOriginHeight = ugoPrjCoordSys.getPrjParameter().getProjectionPlaneOriginHeight();
        }

        if (ugoPrjCoordSys.getGeoCoordSys() != null) {
            prj.coordSystem = new CoordSys();
            prj.coordSystem.name = ugoPrjCoordSys.getGeoCoordSys().getName();

            if (ugoPrjCoordSys.getGeoCoordSys().getCoordUnit() != null) {
                prj.coordSystem.unit = Unit.valueOf(Unit.class, ugoPrjCoordSys.getGeoCoordSys().getCoordUnit().name());
            }

            if (ugoPrjCoordSys.getGeoCoordSys().getType() != null) {
                prj.coordSystem.type = CoordSysType.valueOf(CoordSysType.class, ugoPrjCoordSys.getGeoCoordSys().getType().name());
            }

            if (ugoPrjCoordSys.getGeoCoordSys().getGeoSpatialRefType() != null) {
                prj.coordSystem.spatialRefType = SpatialRefType.valueOf(SpatialRefType.class, ugoPrjCoordSys.getGeoCoordSys().getGeoSpatialRefType().name());
            }

            if (ugoPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian() != null) {
                prj.coordSystem.primeMeridian = new PrimeMeridian();
                prj.coordSystem.primeMeridian.name = ugoPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getName();
                prj.coordSystem.primeMeridian.longitudeValue = ugoPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getLongitudeValue();
                if (ugoPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getType() != null) {
                    prj.coordSystem.primeMeridian.type = PrimeMeridianType.valueOf(PrimeMeridianType.class, ugoPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getType().name());
                }
            }

            if (ugoPrjCoordSys.getGeoCoordSys().getGeoDatum() != null) {
                prj.coordSystem.datum = new Datum();
                prj.coordSystem.datum.name = ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getName();
                if (ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getType() != null) {
                    prj.coordSystem.datum.type = DatumType.valueOf(DatumType.class, ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getType().name());
                }

                if (ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid() != null) {
                    prj.coordSystem.datum.spheroid = new Spheroid();
                    prj.coordSystem.datum.spheroid.axis = ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getAxis();
                    prj.coordSystem.datum.spheroid.flatten = ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getFlatten();
                    prj.coordSystem.datum.spheroid.name = ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getName();
                    if (ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getType() != null) {
                        prj.coordSystem.datum.spheroid.type = SpheroidType.valueOf(SpheroidType.class, ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getType().name());
                    }
                }
            }
        }

        // For longitude/latitude systems, the code comes from the geographic coordinate system
        // type rather than from toEPSGCode.
        if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prj.type)) {
            prj.epsgCode = PrjCoordSysConversionTool.getEpsgCode(prj.coordSystem.type);
        } else {
            prj.epsgCode = ugoPrjCoordSys.toEPSGCode();

            // -1000: re-identify the EPSG code from the converted coordinate system
            if (prj.epsgCode == -1000) {
                // The fallback lookup is timed only so its cost shows in the debug log.
                Stopwatch stopwatch = Stopwatch.createStarted();
                prj.epsgCode = PrjCoordSysConversionTool.getEpsgCode(prj);
                logger.debug(ExtendedMessageFormat.format("got epsgcode ''{0}'', elapsed: {1}.", Integer.valueOf(prj.epsgCode), stopwatch.stop().toString()));
            }
        }
        return prj;
    }

    /**
     * Builds a library coordinate system from a commontypes one and returns null for null input. A
     * positive EPSG code takes precedence over the individual fields.
     */
    public static com.torrerio.data.PrjCoordSys getUGOPrjCoordSys(PrjCoordSys prjCoordSys) {

        com.torrerio.data.PrjCoordSys ugoPrjCoordSys = null;

        if (prjCoordSys != null) {
            ugoPrjCoordSys = new com.torrerio.data.PrjCoordSys();

            if (prjCoordSys.epsgCode > 0) {
                // 当坐标系统类型为墨卡托时
                if (prjCoordSys.epsgCode == 3857
                        || PrjCoordSysType.PCS_MERCATOR == prjCoordSys.type
                        || PrjCoordSysType.PCS_WGS_1984_WEB_MERCATOR == prjCoordSys.type) {
                    com.torrerio.data.PrjCoordSys prjTemp = new com.torrerio.data.PrjCoordSys();
                    com.torrerio.data.PrjParameter prjParameter = new com.torrerio.data.PrjParameter();
                    // The scale factor is set explicitly to 1.0 on a fresh parameter object.
                    prjParameter.setScaleFactor(1.0);
                    prjTemp.setPrjParameter(prjParameter);

                    prjTemp.setType(com.torrerio.data.PrjCoordSysType.PCS_WGS_1984_WEB_MERCATOR);
                    prjTemp.setName("WGS 84 /Pseudo-Mercator");
                    prjTemp.setCoordUnit(com.torrerio.data.Unit.METER);
                    prjTemp.setDistanceUnit(com.torrerio.data.Unit.METER);
                    return prjTemp;
                }

                // A code the library accepts returns at once, and no other input field is copied.
                // If it is rejected, only codes strictly between 4000 and 5000 get the fallback
                // below. For example, 4490 rejected becomes longitude/latitude, while 2000
                // rejected falls through to the field-by-field build.
                if (!ugoPrjCoordSys.fromEPSGCode(prjCoordSys.epsgCode)) {
                    if (prjCoordSys.epsgCode > 4000 && prjCoordSys.epsgCode < 5000) {
                        ugoPrjCoordSys = new com.torrerio.data.PrjCoordSys(com.torrerio.data.PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
                        // The tool maps the EPSG code to a commontypes coordinate system type,
                        // which is then parsed into the library enum by its numeric value.
                        GeoCoordSysType coordSysType = (GeoCoordSysType) GeoCoordSysType.parse(GeoCoordSysType.class, PrjCoordSysConversionTool.getCoordSysType(prjCoordSys.epsgCode).value());
                        ugoPrjCoordSys.setGeoCoordSys(new com.torrerio.data.GeoCoordSys(coordSysType, GeoSpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE));
                        return ugoPrjCoordSys;
                    }
                } else {
                    return ugoPrjCoordSys;
                }
            }

            // Reached when the code is zero or negative, or when a positive code was rejected and
            // lies outside the fallback range. The code is still stored as given.
            ugoPrjCoordSys.setEPSGCode(prjCoordSys.epsgCode);

            if (prjCoordSys.type != null) {
                ugoPrjCoordSys.setType((com.torrerio.data.PrjCoordSysType) com.torrerio.data.PrjCoordSysType.parse(com.torrerio.data.PrjCoordSysType.class, prjCoordSys.type.name()));
            }

            if (prjCoordSys.coordUnit != null) {
                ugoPrjCoordSys.setCoordUnit((com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, prjCoordSys.coordUnit.name()));
            }

            if (prjCoordSys.distanceUnit != null) {
                ugoPrjCoordSys.setDistanceUnit((com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, prjCoordSys.distanceUnit.name()));
            }

            // The geographic system is copied only for user-defined or longitude/latitude types. A
            // conversion failure is logged at debug level and leaves the geographic system unset
            // rather than failing the whole conversion.
            if (prjCoordSys.coordSystem != null && (prjCoordSys.type.equals(PrjCoordSysType.PCS_USER_DEFINED) || prjCoordSys.type.equals(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE))) {
                try {
                    GeoCoordSys geoCoordSys = toGeoCoordSys(prjCoordSys);
                    ugoPrjCoordSys.setGeoCoordSys(geoCoordSys);
                } catch (Exception e) {
                    logger.debug(e.getMessage(), e.getCause());
                }
            }

            // An empty name keeps the name the object already has.
            if (StringUtils.isNotEmpty(prjCoordSys.name)) {
                ugoPrjCoordSys.setName(prjCoordSys.name);
            }

            // The projection is copied only for user-defined systems. A null or PRJ_UNKNOWN type
            // keeps the new Projection's default type.
            if (prjCoordSys.projection != null && prjCoordSys.type.equals(PrjCoordSysType.PCS_USER_DEFINED)) {
                com.torrerio.data.Projection projection = new com.torrerio.data.Projection();

                if (prjCoordSys.projection.type != null && !ProjectionType.PRJ_UNKNOWN.equals(prjCoordSys.projection.type)) {
                    projection.setType((com.torrerio.data.ProjectionType) com.torrerio.data.ProjectionType.parse(com.torrerio.data.ProjectionType.class, prjCoordSys.projection.type.name()));
                }

                ugoPrjCoordSys.setProjection(projection);
            }

            // Projection parameters are likewise copied only for user-defined systems.
            if (prjCoordSys.projectionParam != null && prjCoordSys.type.equals(PrjCoordSysType.PCS_USER_DEFINED)) {
                com.torrerio.data.PrjParameter prjParameter = new com.torrerio.data.PrjParameter();
                prjParameter.setAzimuth(prjCoordSys.projectionParam.azimuth);
                prjParameter.setCentralMeridian(prjCoordSys.projectionParam.centralMeridian);
                prjParameter.setCentralParallel(prjCoordSys.projectionParam.centralParallel);
                prjParameter.setFalseEasting(prjCoordSys.projectionParam.falseEasting);
                prjParameter.setFalseNorthing(prjCoordSys.projectionParam.falseNorthing);
                prjParameter.setFirstPointLongitude(prjCoordSys.projectionParam.firstPointLongitude);
                prjParameter.setScaleFactor(prjCoordSys.projectionParam.scaleFactor);
                prjParameter.setSecondPointLongitude(prjCoordSys.projectionParam.secondPointLongitude);
                prjParameter.setStandardParallel1(prjCoordSys.projectionParam.firstStandardParallel);
                prjParameter.setStandardParallel2(prjCoordSys.projectionParam.secondStandardParallel);
                prjParameter.setRectifiedAngle(prjCoordSys.projectionParam.rectifiedAngle);
                prjParameter.setProjectionPlaneOriginHeight(prjCoordSys.projectionParam.projectionPlaneOriginHeight);

                ugoPrjCoordSys.setPrjParameter(prjParameter);
            }
        }

        return ugoPrjCoordSys;
    }

    /**
     * Requires prjCoordSys.coordSystem to be non-null. A null type yields a default GeoCoordSys.
     * The unit and name are copied for every type.
     */
    private static GeoCoordSys toGeoCoordSys(PrjCoordSys prjCoordSys) {
        GeoCoordSys ugoCoordSys = null;

        if (prjCoordSys.coordSystem.type != null) {
            GeoCoordSysType geoCoordSysType = (GeoCoordSysType) GeoCoordSysType.parse(GeoCoordSysType.class, prjCoordSys.coordSystem.type.name());
            ugoCoordSys = new GeoCoordSys(geoCoordSysType, GeoSpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE);
        } else {
            ugoCoordSys = new GeoCoordSys();
        }

        // The datum and the prime meridian are built only for GCS_USER_DEFINE. Predefined types
        // take them from the type passed to the constructor.
        if (prjCoordSys.coordSystem.datum != null && prjCoordSys.coordSystem.type.equals(CoordSysType.GCS_USER_DEFINE)) {
            GeoDatum ugoDatum = new GeoDatum();

            if (prjCoordSys.coordSystem.datum.type != null) {
                ugoDatum.setType((GeoDatumType) GeoDatumType.parse(GeoDatumType.class, prjCoordSys.coordSystem.datum.type.name()));
            }

            // The datum type is compared to DATUM_USER_DEFINED by name, because the two enums are
            // different classes.
            if (prjCoordSys.coordSystem.datum.spheroid != null && prjCoordSys.coordSystem.datum.type.name().equals(GeoDatumType.DATUM_USER_DEFINED.name())) {
                GeoSpheroid spheroid = new GeoSpheroid();

                if (prjCoordSys.coordSystem.datum.spheroid.type != null) {
                    spheroid.setType((GeoSpheroidType) GeoSpheroidType.parse(GeoSpheroidType.class, prjCoordSys.coordSystem.datum.spheroid.type.name()));
                }

                // Axis, flattening and name apply only to a user-defined spheroid. For any other
                // spheroid type, the spheroid is not attached to the datum at all.
                if (spheroid.getType() != null && spheroid.getType().equals(GeoSpheroidType.SPHEROID_USER_DEFINED)) {
                    spheroid.setAxis(prjCoordSys.coordSystem.datum.spheroid.axis);
                    spheroid.setFlatten(prjCoordSys.coordSystem.datum.spheroid.flatten);
                    spheroid.setName(prjCoordSys.coordSystem.datum.spheroid.name);
                    ugoDatum.setGeoSpheroid(spheroid);
                }
            }

            // A blank datum name keeps the datum's default name. The coordinate system name below
            // is checked with isNotEmpty, so a whitespace-only name there is still applied.
            if (StringUtils.isNotBlank(prjCoordSys.coordSystem.datum.name)) {
                ugoDatum.setName(prjCoordSys.coordSystem.datum.name);
            }

            ugoCoordSys.setGeoDatum(ugoDatum);
        }

        if (prjCoordSys.coordSystem.primeMeridian != null && prjCoordSys.coordSystem.type.equals(CoordSysType.GCS_USER_DEFINE)) {
            GeoPrimeMeridian geoPrimeMeridian = new GeoPrimeMeridian();

            if (prjCoordSys.coordSystem.primeMeridian.type != null) {
                geoPrimeMeridian.setType((GeoPrimeMeridianType) GeoPrimeMeridianType.parse(GeoPrimeMeridianType.class, prjCoordSys.coordSystem.primeMeridian.type.name()));
            }

            // The longitude and name are applied only to a user-defined meridian. Predefined types
            // keep their built-in values.
            if (geoPrimeMeridian.getType().equals(GeoPrimeMeridianType.PRIMEMERIDIAN_USER_DEFINED)) {
                geoPrimeMeridian.setLongitudeValue(prjCoordSys.coordSystem.primeMeridian.longitudeValue);
                if (prjCoordSys.coordSystem.primeMeridian.name != null) {
                    geoPrimeMeridian.setName(prjCoordSys.coordSystem.primeMeridian.name);
                }
            }

            ugoCoordSys.setGeoPrimeMeridian(geoPrimeMeridian);
        }

        if (prjCoordSys.coordSystem.unit != null) {
            ugoCoordSys.setCoordUnit((com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, prjCoordSys.coordSystem.unit.name()));
        }

        if (StringUtils.isNotEmpty(prjCoordSys.coordSystem.name)) {
            ugoCoordSys.setName(prjCoordSys.coordSystem.name);
        }

        return ugoCoordSys;
    }

    /**
     * UGO Theme转换成commontypes Theme
     */
    public static Theme getTheme(com.torrerio.mapping.Theme ugoTheme) {
        if (ugoTheme instanceof ThemeDotDensity) {
            return getThemeDotDensity((ThemeDotDensity) ugoTheme);
        }

        if (ugoTheme instanceof ThemeCustom) {
            return getThemeCustom((ThemeCustom) ugoTheme);
        }

        if (ugoTheme instanceof ThemeGraduatedSymbol) {
            return getThemeGraduatedSymbol((ThemeGraduatedSymbol) ugoTheme);
        }

        if (ugoTheme instanceof ThemeGraph) {
            return getThemeGraph((ThemeGraph) ugoTheme);
        }

        if (ugoTheme instanceof ThemeGridRange) {
            return getThemeGridRange((ThemeGridRange) ugoTheme);
        }

        if (ugoTheme instanceof ThemeGridUnique) {
            return getThemeGridUnique((ThemeGridUnique) ugoTheme);
        }

        if (ugoTheme instanceof ThemeLabel) {
            return getThemeLabel((ThemeLabel) ugoTheme);
        }

        if (ugoTheme instanceof ThemeRange) {
            return getThemeRange((ThemeRange) ugoTheme);
        }

        if (ugoTheme instanceof ThemeUnique) {
            return getThemeUnique((ThemeUnique) ugoTheme);
        }

        return null;
    }
}
