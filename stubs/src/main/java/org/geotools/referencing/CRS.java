/*
 * Stand-in for the GeoTools referencing API (gt-referencing), which Maven Central does not serve.
 * Only the members the project calls. It knows the coordinate reference systems EPSG:4326,
 * EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found. It also knows
 * CRS:84 (WGS 84, longitude first) and AUTO:42001 (the UTM zone of a point). WKT without an authority
 * is recognised as one of the known systems by its kind, projection and ellipsoid.
 */
package org.geotools.referencing;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geotools.referencing.crs.AbstractSingleCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.cs.AbstractCS;
import org.geotools.referencing.cs.DefaultCoordinateSystemAxis;
import org.geotools.referencing.datum.DefaultEllipsoid;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.geotools.referencing.datum.DefaultPrimeMeridian;
import org.geotools.referencing.operation.DefaultOperationMethod;
import org.geotools.referencing.operation.DefaultProjection;
import org.opengis.metadata.citation.Citation;
import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.Envelope;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class CRS {

    public enum AxisOrder {
        EAST_NORTH, NORTH_EAST, INAPPLICABLE
    }

    private static final double EARTH_RADIUS = 6378137.0;

    private static final double MERCATOR_MAX_X = Math.PI * EARTH_RADIUS;

    /** Northern limit of EPSG:3857 (85.06 degrees) in metres. */
    private static final double MERCATOR_MAX_Y = 20048966.1040146;

    private static final DefaultGeodeticDatum CGCS2000_DATUM = new DefaultGeodeticDatum("China 2000", 1043,
            new DefaultEllipsoid("CGCS2000", 1024, 6378137.0, 298.257222101), DefaultPrimeMeridian.GREENWICH, false);

    private static final AbstractCS LAT_LON = new AbstractCS(DefaultCoordinateSystemAxis.LATITUDE,
            DefaultCoordinateSystemAxis.LONGITUDE);

    private static final AbstractCS LON_LAT = new AbstractCS(DefaultCoordinateSystemAxis.LONGITUDE,
            DefaultCoordinateSystemAxis.LATITUDE);

    private static final AbstractCS EAST_NORTH = new AbstractCS(DefaultCoordinateSystemAxis.EASTING,
            DefaultCoordinateSystemAxis.NORTHING);

    /** Geographic systems by code: [0] authority axis order (latitude first), [1] longitude first. */
    private static final Map<Integer, DefaultGeographicCRS[]> GEOGRAPHIC = new LinkedHashMap<>();

    private static final DefaultProjectedCRS PSEUDO_MERCATOR;

    static {
        GEOGRAPHIC.put(4326, new DefaultGeographicCRS[] {
                new DefaultGeographicCRS("WGS 84", 4326, DefaultGeodeticDatum.WGS84, LAT_LON),
                new DefaultGeographicCRS("WGS 84", 4326, DefaultGeodeticDatum.WGS84, LON_LAT)});
        GEOGRAPHIC.put(4490, new DefaultGeographicCRS[] {
                new DefaultGeographicCRS("China Geodetic Coordinate System 2000", 4490, CGCS2000_DATUM, LAT_LON),
                new DefaultGeographicCRS("China Geodetic Coordinate System 2000", 4490, CGCS2000_DATUM, LON_LAT)});
        Map<String, Double> parameters = new LinkedHashMap<>();
        parameters.put("semi_major", EARTH_RADIUS);
        parameters.put("semi_minor", EARTH_RADIUS);
        parameters.put("latitude_of_origin", 0.0);
        parameters.put("central_meridian", 0.0);
        parameters.put("scale_factor", 1.0);
        parameters.put("false_easting", 0.0);
        parameters.put("false_northing", 0.0);
        PSEUDO_MERCATOR = new DefaultProjectedCRS("WGS 84 / Pseudo-Mercator", 3857, GEOGRAPHIC.get(4326)[1],
                new DefaultProjection(new DefaultOperationMethod("Popular_Visualisation_Pseudo_Mercator", 1024),
                        parameters), EAST_NORTH);
    }

    private CRS() {
    }

    static List<GeodeticDatum> knownDatums() {
        return Arrays.<GeodeticDatum>asList(DefaultGeodeticDatum.WGS84, CGCS2000_DATUM);
    }

    public static CoordinateReferenceSystem decode(String code) throws NoSuchAuthorityCodeException, FactoryException {
        return decode(code, false);
    }

    /**
     * @param longitudeFirst whether geographic systems get longitude as first axis instead of the
     *                       authority's latitude first.
     */
    public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst)
            throws NoSuchAuthorityCodeException, FactoryException {
        if (code == null) {
            throw new NoSuchAuthorityCodeException("No code", "EPSG", null);
        }
        String trimmed = code.trim();
        if ("CRS:84".equalsIgnoreCase(trimmed.replace(" ", ""))) {
            return GEOGRAPHIC.get(4326)[1];
        }
        if (trimmed.toUpperCase().matches("AUTO2?:42001,.*")) {
            return autoUtm(trimmed);
        }
        int colon = trimmed.lastIndexOf(':');
        String authority = colon < 0 ? "EPSG" : trimmed.substring(0, colon).trim();
        String number = trimmed.substring(colon + 1).trim();
        if (!"EPSG".equalsIgnoreCase(authority) || !number.matches("\\d+")) {
            throw new NoSuchAuthorityCodeException("Unknown authority code " + code, authority, code);
        }
        int epsg = Integer.parseInt(number);
        if (GEOGRAPHIC.containsKey(epsg)) {
            return GEOGRAPHIC.get(epsg)[longitudeFirst ? 1 : 0];
        }
        if (epsg == 3857) {
            return PSEUDO_MERCATOR;
        }
        throw new NoSuchAuthorityCodeException("No coordinate reference system for " + code, "EPSG", number);
    }

    private static final double WGS84_SEMI_MINOR = 6356752.314245179;

    private static final String TRANSVERSE_MERCATOR = "Transverse_Mercator";

    /**
     * AUTO:42001,lon,lat (or AUTO:42001,9001,lon,lat, 9001 being metres): the UTM zone of that point on
     * WGS 84, northern or southern by the latitude's sign.
     */
    private static CoordinateReferenceSystem autoUtm(String code) throws NoSuchAuthorityCodeException {
        String[] parts = code.split(",");
        double lon;
        double lat;
        try {
            if (parts.length == 3) {
                lon = Double.parseDouble(parts[1].trim());
                lat = Double.parseDouble(parts[2].trim());
            } else if (parts.length == 4 && "9001".equals(parts[1].trim())) {
                lon = Double.parseDouble(parts[2].trim());
                lat = Double.parseDouble(parts[3].trim());
            } else {
                throw new NoSuchAuthorityCodeException("Unknown authority code " + code, "AUTO", code);
            }
        } catch (NumberFormatException e) {
            throw new NoSuchAuthorityCodeException("Unknown authority code " + code, "AUTO", code);
        }
        int zone = Math.min(60, Math.max(1, (int) Math.floor((lon + 180) / 6) + 1));
        Map<String, Double> parameters = new LinkedHashMap<>();
        parameters.put("semi_major", EARTH_RADIUS);
        parameters.put("semi_minor", WGS84_SEMI_MINOR);
        parameters.put("latitude_of_origin", 0.0);
        parameters.put("central_meridian", -183.0 + zone * 6);
        parameters.put("scale_factor", 0.9996);
        parameters.put("false_easting", 500000.0);
        parameters.put("false_northing", lat < 0 ? 10000000.0 : 0.0);
        return new DefaultProjectedCRS("WGS 84 / Auto UTM zone " + zone + (lat < 0 ? "S" : "N"), 0,
                GEOGRAPHIC.get(4326)[1], new DefaultProjection(new DefaultOperationMethod(TRANSVERSE_MERCATOR, 9807),
                        parameters), EAST_NORTH);
    }

    private static final Pattern TOP_AUTHORITY = Pattern
            .compile("AUTHORITY\\s*\\[\\s*\"EPSG\"\\s*,\\s*\"?(\\d+)\"?\\s*\\]\\s*\\]\\s*$", Pattern.CASE_INSENSITIVE);

    private static final Pattern SPHEROID = Pattern
            .compile("SPHEROID\\s*\\[\\s*\"[^\"]*\"\\s*,\\s*([\\d.]+)\\s*,\\s*([\\d.]+)", Pattern.CASE_INSENSITIVE);

    private static final Pattern MERCATOR = Pattern
            .compile("PROJECTION\\s*\\[\\s*\"(Popular_Visualisation_Pseudo_Mercator|Mercator_Auxiliary_Sphere)\"", Pattern.CASE_INSENSITIVE);

    /**
     * Reads the system named by the EPSG authority of the WKT's outermost element, with the
     * longitude-first axes of WKT 1; WKT without that authority is recognised by {@link #knownCode(String)}.
     */
    public static CoordinateReferenceSystem parseWKT(String wkt) throws FactoryException {
        String text = wkt == null ? "" : wkt.trim();
        Matcher matcher = TOP_AUTHORITY.matcher(text);
        Integer code = matcher.find() ? Integer.valueOf(matcher.group(1)) : knownCode(text);
        if (code == null) {
            throw new FactoryException("The WKT is none of the systems that this referencing stand-in knows");
        }
        // The result is the stored system for the code, longitude first, whatever axes, names or
        // parameters the WKT states; GeoTools builds the system from the WKT text itself.
        return decode("EPSG:" + code, true);
    }

    /**
     * The known system that WKT without an authority describes: a GEOGCS on the WGS 84 (4326) or CGCS2000
     * (4490) ellipsoid, or a PROJCS of the Pseudo-Mercator projection on WGS 84 (3857); else null.
     */
    private static Integer knownCode(String wkt) {
        Matcher spheroid = SPHEROID.matcher(wkt);
        if (!spheroid.find() || Double.parseDouble(spheroid.group(1)) != EARTH_RADIUS) {
            return null;
        }
        double inverseFlattening = Double.parseDouble(spheroid.group(2));
        boolean wgs84 = Math.abs(inverseFlattening - 298.257223563) < 1e-6;
        String kind = wkt.toUpperCase();
        if (kind.startsWith("PROJCS")) {
            return wgs84 && MERCATOR.matcher(wkt).find() ? Integer.valueOf(3857) : null;
        }
        if (!kind.startsWith("GEOGCS")) {
            return null;
        }
        return wgs84 ? Integer.valueOf(4326) : Math.abs(inverseFlattening - 298.257222101) < 1e-6 ? Integer.valueOf(4490) : null;
    }

    /**
     * fullScan is never read: only identifiers the system already carries are checked, whereas
     * GeoTools with fullScan true also searches the EPSG database for an equivalent system.
     */
    public static Integer lookupEpsgCode(CoordinateReferenceSystem crs, boolean fullScan) throws FactoryException {
        for (ReferenceIdentifier identifier : crs.getIdentifiers()) {
            if ("EPSG".equalsIgnoreCase(identifier.getCodeSpace())) {
                return Integer.valueOf(identifier.getCode());
            }
        }
        return null;
    }

    /**
     * The code of crs in the given authority's code space, or null when it has none there.
     */
    public static String lookupIdentifier(Citation authority, CoordinateReferenceSystem crs, boolean fullScan)
            throws FactoryException {
        // fullScan is ignored here as well, so a system without an identifier in that code space
        // gives null even when GeoTools could find an equal one by a full scan.
        for (ReferenceIdentifier identifier : crs.getIdentifiers()) {
            if (authority != null && authority.getTitle() != null
                    && authority.getTitle().equalsIgnoreCase(identifier.getCodeSpace())) {
                return identifier.getCode();
            }
        }
        return null;
    }

    public static AxisOrder getAxisOrder(CoordinateReferenceSystem crs) {
        if (crs.getCoordinateSystem().getDimension() < 2) {
            return AxisOrder.INAPPLICABLE;
        }
        return crs.getCoordinateSystem().getAxis(0) == DefaultCoordinateSystemAxis.LATITUDE ? AxisOrder.NORTH_EAST
                : AxisOrder.EAST_NORTH;
    }

    /**
     * @return the domain of validity in the axis order of the system.
     */
    public static Envelope getEnvelope(CoordinateReferenceSystem crs) {
        final double[] min;
        final double[] max;
        // Every projected system gets the Pseudo-Mercator extent, the AUTO:42001 UTM zones
        // included, while GeoTools gives each system its own domain of validity.
        if (crs instanceof DefaultProjectedCRS) {
            min = new double[] {-MERCATOR_MAX_X, -MERCATOR_MAX_Y};
            max = new double[] {MERCATOR_MAX_X, MERCATOR_MAX_Y};
        } else if (getAxisOrder(crs) == AxisOrder.NORTH_EAST) {
            min = new double[] {-90, -180};
            max = new double[] {90, 180};
        } else {
            min = new double[] {-180, -90};
            max = new double[] {180, 90};
        }
        return new Envelope() {
            @Override
            public double getMinimum(int dimension) {
                return min[dimension];
            }

            @Override
            public double getMaximum(int dimension) {
                return max[dimension];
            }
        };
    }

    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target)
            throws FactoryException {
        return findMathTransform(source, target, false);
    }

    /**
     * Geographic systems are treated as the same datum (WGS 84 and CGCS2000 differ by less than a
     * metre); the projected system is spherical (Pseudo-)Mercator.
     */
    public static MathTransform findMathTransform(final CoordinateReferenceSystem source,
            final CoordinateReferenceSystem target, boolean lenient) throws FactoryException {
        // lenient is never read: WGS 84 and CGCS2000 positions pass between each other unshifted
        // either way, whereas GeoTools with lenient false throws when it lacks datum shift
        // information.
        if (!(source instanceof AbstractSingleCRS) || !(target instanceof AbstractSingleCRS)) {
            throw new FactoryException("No transform between " + source + " and " + target);
        }
        final boolean sourceLatFirst = getAxisOrder(source) == AxisOrder.NORTH_EAST;
        final boolean targetLatFirst = getAxisOrder(target) == AxisOrder.NORTH_EAST;
        final DefaultProjectedCRS sourceProjected = source instanceof DefaultProjectedCRS ? (DefaultProjectedCRS) source : null;
        final DefaultProjectedCRS targetProjected = target instanceof DefaultProjectedCRS ? (DefaultProjectedCRS) target : null;
        return new MathTransform() {
            @Override
            public DirectPosition transform(DirectPosition ptSrc, DirectPosition ptDst)
                    throws MismatchedDimensionException, TransformException {
                if (ptSrc.getDimension() != 2) {
                    throw new MismatchedDimensionException("Only two-dimensional positions are supported");
                }
                double x = ptSrc.getOrdinate(sourceLatFirst ? 1 : 0);
                double y = ptSrc.getOrdinate(sourceLatFirst ? 0 : 1);
                if (sourceProjected != null && isTransverseMercator(sourceProjected)) {
                    double[] lonLat = inverseTransverseMercator(sourceProjected, x, y);
                    x = lonLat[0];
                    y = lonLat[1];
                } else if (sourceProjected != null) {
                    double lon = Math.toDegrees(x / EARTH_RADIUS);
                    double lat = Math.toDegrees(Math.atan(Math.sinh(y / EARTH_RADIUS)));
                    x = lon;
                    y = lat;
                }
                if (targetProjected != null && isTransverseMercator(targetProjected)) {
                    double[] xy = transverseMercator(targetProjected, x, y);
                    x = xy[0];
                    y = xy[1];
                } else if (targetProjected != null) {
                    if (Math.abs(y) >= 90) {
                        throw new TransformException("Latitude " + y + " cannot be projected to Mercator");
                    }
                    double mx = EARTH_RADIUS * Math.toRadians(x);
                    double my = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(y) / 2));
                    x = mx;
                    y = my;
                }
                DirectPosition result = ptDst != null ? ptDst : new org.geotools.geometry.DirectPosition2D();
                result.setOrdinate(targetLatFirst ? 1 : 0, x);
                result.setOrdinate(targetLatFirst ? 0 : 1, y);
                return result;
            }
        };
    }

    private static boolean isTransverseMercator(DefaultProjectedCRS crs) {
        return TRANSVERSE_MERCATOR.equals(crs.getConversionFromBase().getMethod().getName().getCode());
    }

    private static double parameter(DefaultProjectedCRS crs, String name) {
        return crs.getConversionFromBase().getParameterValues().parameter(name).doubleValue();
    }

    /** Transverse Mercator on the ellipsoid (series of Snyder, Map Projections, USGS 1987), origin latitude 0. */
    private static double[] transverseMercator(DefaultProjectedCRS crs, double lon, double lat) {
        double a = parameter(crs, "semi_major");
        double b = parameter(crs, "semi_minor");
        double k0 = parameter(crs, "scale_factor");
        double e2 = 1 - b * b / (a * a);
        double ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(lat);
        double n = a / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
        double t = Math.tan(phi) * Math.tan(phi);
        double c = ep2 * Math.cos(phi) * Math.cos(phi);
        double aa = Math.cos(phi) * Math.toRadians(lon - parameter(crs, "central_meridian"));
        double m = meridianArc(a, e2, phi);
        double x = k0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(aa, 5) / 120);
        double y = k0 * (m + n * Math.tan(phi) * (aa * aa / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(aa, 6) / 720));
        return new double[] {x + parameter(crs, "false_easting"), y + parameter(crs, "false_northing")};
    }

    private static double meridianArc(double a, double e2, double phi) {
        double e4 = e2 * e2;
        double e6 = e4 * e2;
        return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi) - (35 * e6 / 3072) * Math.sin(6 * phi));
    }

    private static double[] inverseTransverseMercator(DefaultProjectedCRS crs, double x, double y) {
        double a = parameter(crs, "semi_major");
        double b = parameter(crs, "semi_minor");
        double k0 = parameter(crs, "scale_factor");
        double e2 = 1 - b * b / (a * a);
        double ep2 = e2 / (1 - e2);
        double e4 = e2 * e2;
        double e6 = e4 * e2;
        double m = (y - parameter(crs, "false_northing")) / k0;
        double mu = m / (a * (1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
        double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu) + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
        double sin1 = Math.sin(phi1);
        double n1 = a / Math.sqrt(1 - e2 * sin1 * sin1);
        double t1 = Math.tan(phi1) * Math.tan(phi1);
        double c1 = ep2 * Math.cos(phi1) * Math.cos(phi1);
        double r1 = a * (1 - e2) / Math.pow(1 - e2 * sin1 * sin1, 1.5);
        double d = (x - parameter(crs, "false_easting")) / (n1 * k0);
        double phi = phi1 - (n1 * Math.tan(phi1) / r1) * (d * d / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lambda = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / Math.cos(phi1);
        return new double[] {parameter(crs, "central_meridian") + Math.toDegrees(lambda), Math.toDegrees(phi)};
    }

    /**
     * Releases thread-local caches. This stand-in keeps none.
     */
    public static void cleanupThreadLocals() {
    }
}
