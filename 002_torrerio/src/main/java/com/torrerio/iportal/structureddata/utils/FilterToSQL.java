/*
 * Extends the GeoTools SQL encoder for PostGIS. Column names go through the dialect, with an
 * optional checked '::type' suffix. Geometry literals become ST_GeomFromText, with an SRID when
 * epsgCode is set. Buffer functions become ST_Buffer, LIKE filters are written directly, and
 * binary spatial filters map to the matching ST_ function. epsgCode is instance state read each
 * time a geometry is encoded, so it must be set before a filter is encoded.
 */
package com.torrerio.iportal.structureddata.utils;

import org.geotools.data.jdbc.FilterToSQLException;
import org.geotools.data.postgis.PostGISDialect;
import org.geotools.filter.GeometryFilterImpl;
import org.geotools.filter.LikeFilterImpl;
import org.geotools.filter.function.FilterFunction_buffer;
import org.geotools.filter.spatial.ContainsImpl;
import org.geotools.filter.spatial.CrossesImpl;
import org.geotools.filter.spatial.DWithinImpl;
import org.geotools.filter.spatial.DisjointImpl;
import org.geotools.filter.spatial.EqualsImpl;
import org.geotools.filter.spatial.IntersectsImpl;
import org.geotools.filter.spatial.OverlapsImpl;
import org.geotools.filter.spatial.TouchesImpl;
import org.geotools.filter.spatial.WithinImpl;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTWriter;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;

/**
 * 将 CQL 过滤条件转为 PostGIS 的 SQL 条件：空间条件用 ST_ 函数，几何值按数据的 EPSG 编码（epsgCode）构造，
 * 字段名后的类型转换（如 name::text）写在引号之外，ILIKE 用于不区分大小写的 LIKE。
 */
public class FilterToSQL extends org.geotools.data.jdbc.FilterToSQL {

    private static final String CAST = "::";

    private final PostGISDialect dialect;

    private Integer epsgCode;

    public FilterToSQL(PostGISDialect dialect) {
        this.dialect = dialect;
    }

    public void setEpsgCode(Integer epsgCode) {
        this.epsgCode = epsgCode;
    }

    @Override
    protected void encodeColumnName(String name, StringBuilder out) {
        // Splits at the first '::', e.g. 'name::text' has 'name' quoted by the dialect and
        // '::text' appended unquoted.
        int cast = name.indexOf(CAST);
        dialect.encodeColumnName(cast < 0 ? name : name.substring(0, cast), out);
        if (cast >= 0) {
            String type = name.substring(cast + CAST.length());
            // The type must start with a letter or underscore and hold only letters, digits,
            // underscores and spaces, e.g. 'double precision' passes and 'int)' throws.
            if (!type.matches("[A-Za-z_][A-Za-z0-9_ ]*")) {
                throw new IllegalArgumentException("invalid type cast " + type);
            }
            out.append(CAST).append(type);
        }
    }

    @Override
    protected void encodeGeometryValue(Geometry geometry, StringBuilder out) {
        out.append("ST_GeomFromText('").append(new WKTWriter().write(geometry)).append('\'');
        // With a null or 0 code the SRID argument is left out; code 4326 gives
        // ST_GeomFromText('POINT (1 2)', 4326).
        if (epsgCode != null && epsgCode != 0) {
            out.append(", ").append(epsgCode.intValue());
        }
        out.append(')');
    }

    @Override
    protected void encodeFunction(Function function, StringBuilder out) throws FilterToSQLException {
        // Every function other than buffer goes to the base encoder unchanged.
        if (!(function instanceof FilterFunction_buffer)) {
            super.encodeFunction(function, out);
            return;
        }
        out.append("ST_Buffer(");
        // Only the first two parameters are encoded, in order; a buffer with fewer than two fails
        // in get.
        encodeExpression(function.getParameters().get(0), out);
        out.append(", ");
        encodeExpression(function.getParameters().get(1), out);
        out.append(')');
    }

    @Override
    protected void visitLike(LikeFilterImpl filter, StringBuilder out) throws FilterToSQLException {
        encodeExpression(filter.getExpression(), out);
        // Single quotes in the pattern are doubled so it stays one SQL literal, e.g. a
        // case-insensitive O'Neil% becomes ILIKE 'O''Neil%'.
        out.append(filter.isMatchingCase() ? " LIKE '" : " ILIKE '").append(toSqlPattern(filter).replace("'", "''")).append('\'');
    }

    @Override
    protected void visitBinarySpatialOperator(GeometryFilterImpl filter, Expression property, Expression geometry,
            boolean swapped, StringBuilder out) throws FilterToSQLException {
        String function;
        if (filter instanceof DWithinImpl) {
            function = "ST_DWithin";
        } else if (filter instanceof IntersectsImpl) {
            function = "ST_Intersects";
        } else if (filter instanceof DisjointImpl) {
            function = "ST_Disjoint";
        } else if (filter instanceof ContainsImpl) {
            // The SQL always puts the property first; when swapped is true the filter had the
            // geometry first, so Contains and Within trade places to keep the same meaning.
            function = swapped ? "ST_Within" : "ST_Contains";
        } else if (filter instanceof WithinImpl) {
            function = swapped ? "ST_Contains" : "ST_Within";
        } else if (filter instanceof TouchesImpl) {
            function = "ST_Touches";
        } else if (filter instanceof CrossesImpl) {
            function = "ST_Crosses";
        } else if (filter instanceof OverlapsImpl) {
            function = "ST_Overlaps";
        } else if (filter instanceof EqualsImpl) {
            function = "ST_Equals";
        } else {
            // Any spatial filter not listed above stops the encoding with this exception.
            throw new FilterToSQLException("Spatial filter not supported: " + filter);
        }
        out.append(function).append('(');
        encodeExpression(property, out);
        out.append(", ");
        encodeExpression(geometry, out);
        if (filter instanceof DWithinImpl) {
            // Only DWithin takes a third argument, written as the filter's distance with no unit
            // conversion, e.g. ST_DWithin(col, ST_GeomFromText(...), 100.0).
            out.append(", ").append(((DWithinImpl) filter).getDistance());
        }
        out.append(')');
    }
}
