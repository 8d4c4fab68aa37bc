// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data.jdbc;

import org.geotools.filter.AndImpl;
import org.geotools.filter.GeometryFilterImpl;
import org.geotools.filter.IsEqualsToImpl;
import org.geotools.filter.IsGreaterThanImpl;
import org.geotools.filter.IsGreaterThanOrEqualToImpl;
import org.geotools.filter.IsLessThenImpl;
import org.geotools.filter.IsLessThenOrEqualToImpl;
import org.geotools.filter.IsNotEqualToImpl;
import org.geotools.filter.IsNullImpl;
import org.geotools.filter.LikeFilterImpl;
import org.geotools.filter.LogicFilterImpl;
import org.geotools.filter.MultiCompareFilterImpl;
import org.geotools.filter.NotImpl;
import org.locationtech.jts.geom.Geometry;
import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;

/**
 * Writes a filter as an SQL condition with its values inline: logic, comparisons, LIKE and IS NULL.
 * Column names are quoted; strings are quoted with their quotes doubled. Spatial filters, geometry
 * values and functions are left to the database's subclass.
 */
public class FilterToSQL {

    private boolean inline;

    /** Whether the SQL is the bare condition, to be put inside a larger statement (else it starts with WHERE). */
    public void setInline(boolean inline) {
        this.inline = inline;
    }

    public String encodeToString(Filter filter) throws FilterToSQLException {
        StringBuilder out = new StringBuilder();
        if (!inline) {
            out.append("WHERE ");
        }
        encode(filter, out);
        return out.toString();
    }

    protected void encode(Filter filter, StringBuilder out) throws FilterToSQLException {
        if (filter instanceof NotImpl) {
            out.append("NOT (");
            encode(((NotImpl) filter).getFilter(), out);
            out.append(')');
        } else if (filter instanceof LogicFilterImpl) {
            String operator = filter instanceof AndImpl ? " AND " : " OR ";
            out.append('(');
            boolean first = true;
            for (Filter child : ((LogicFilterImpl) filter).getChildren()) {
                if (!first) {
                    out.append(operator);
                }
                encode(child, out);
                first = false;
            }
            out.append(')');
        } else if (filter instanceof MultiCompareFilterImpl) {
            MultiCompareFilterImpl compare = (MultiCompareFilterImpl) filter;
            encodeExpression(compare.getExpression1(), out);
            out.append(' ').append(comparisonOperator(compare)).append(' ');
            encodeExpression(compare.getExpression2(), out);
        } else if (filter instanceof LikeFilterImpl) {
            visitLike((LikeFilterImpl) filter, out);
        } else if (filter instanceof IsNullImpl) {
            encodeExpression(((IsNullImpl) filter).getExpression(), out);
            out.append(" IS NULL");
        } else if (filter instanceof GeometryFilterImpl) {
            GeometryFilterImpl spatial = (GeometryFilterImpl) filter;
            Expression e1 = spatial.getExpression1();
            Expression e2 = spatial.getExpression2();
            // the attribute is written first; swapped tells that it stood second in the filter
            if (e2 instanceof PropertyName && !(e1 instanceof PropertyName)) {
                visitBinarySpatialOperator(spatial, e2, e1, true, out);
            } else {
                visitBinarySpatialOperator(spatial, e1, e2, false, out);
            }
        } else {
            // Any other filter lands here and throws, Filter.INCLUDE and Filter.EXCLUDE included,
            // whereas GeoTools' FilterToSQL writes those two as "1 = 1" and "0 = 1" and also
            // encodes BETWEEN.
            throw new FilterToSQLException("Filter type not supported: " + filter);
        }
    }

    private static String comparisonOperator(MultiCompareFilterImpl filter) throws FilterToSQLException {
        if (filter instanceof IsEqualsToImpl) {
            return "=";
        } else if (filter instanceof IsNotEqualToImpl) {
            return "!=";
        } else if (filter instanceof IsGreaterThanImpl) {
            return ">";
        } else if (filter instanceof IsGreaterThanOrEqualToImpl) {
            return ">=";
        } else if (filter instanceof IsLessThenImpl) {
            return "<";
        } else if (filter instanceof IsLessThenOrEqualToImpl) {
            return "<=";
        }
        throw new FilterToSQLException("Comparison not supported: " + filter);
    }

    /** expression LIKE pattern, case-insensitive as UPPER(expression) LIKE UPPER(pattern). */
    protected void visitLike(LikeFilterImpl filter, StringBuilder out) throws FilterToSQLException {
        String pattern = "'" + toSqlPattern(filter).replace("'", "''") + "'";
        if (filter.isMatchingCase()) {
            encodeExpression(filter.getExpression(), out);
            out.append(" LIKE ").append(pattern);
        } else {
            out.append("UPPER(");
            encodeExpression(filter.getExpression(), out);
            out.append(") LIKE UPPER(").append(pattern).append(')');
        }
    }

    /** The filter's pattern with the SQL wildcards % and _ and the escape character \. */
    protected static String toSqlPattern(LikeFilterImpl filter) {
        String pattern = filter.getLiteral();
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            String rest = pattern.substring(i);
            if (filter.getEscape() != null && !filter.getEscape().isEmpty() && rest.startsWith(filter.getEscape())
                    && i + filter.getEscape().length() < pattern.length()) {
                i += filter.getEscape().length();
                char literal = pattern.charAt(i);
                sql.append(literal == '%' || literal == '_' || literal == '\\' ? "\\" + literal : String.valueOf(literal));
            } else if (rest.startsWith(filter.getWildCard())) {
                sql.append('%');
                i += filter.getWildCard().length() - 1;
            } else if (rest.startsWith(filter.getSingleChar())) {
                sql.append('_');
                i += filter.getSingleChar().length() - 1;
            } else {
                char c = pattern.charAt(i);
                sql.append(c == '%' || c == '_' || c == '\\' ? "\\" + c : String.valueOf(c));
            }
        }
        return sql.toString();
    }

    protected void encodeExpression(Expression expression, StringBuilder out) throws FilterToSQLException {
        if (expression instanceof PropertyName) {
            encodeColumnName(((PropertyName) expression).getPropertyName(), out);
        } else if (expression instanceof Literal) {
            encodeLiteral(((Literal) expression).getValue(), out);
        } else if (expression instanceof Function) {
            encodeFunction((Function) expression, out);
        } else {
            throw new FilterToSQLException("Expression not supported: " + expression);
        }
    }

    protected void encodeColumnName(String name, StringBuilder out) {
        out.append('"').append(name.replace("\"", "\"\"")).append('"');
    }

    protected void encodeLiteral(Object value, StringBuilder out) throws FilterToSQLException {
        if (value == null) {
            out.append("NULL");
        } else if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (Double.isNaN(number) || Double.isInfinite(number)) {
                throw new FilterToSQLException("Not a finite number: " + value);
            }
            out.append(value);
        } else if (value instanceof Boolean) {
            out.append(((Boolean) value) ? "TRUE" : "FALSE");
        } else if (value instanceof Geometry) {
            encodeGeometryValue((Geometry) value, out);
        } else {
            out.append('\'').append(value.toString().replace("'", "''")).append('\'');
        }
    }

    protected void encodeGeometryValue(Geometry geometry, StringBuilder out) throws FilterToSQLException {
        throw new FilterToSQLException("Geometry values are not supported by " + getClass().getSimpleName());
    }

    protected void encodeFunction(Function function, StringBuilder out) throws FilterToSQLException {
        throw new FilterToSQLException("Function not supported: " + function.getName());
    }

    /**
     * @param property the expression written first (the attribute, where there is one)
     * @param swapped  whether property stood second in the filter, which turns e.g. CONTAINS into WITHIN
     */
    protected void visitBinarySpatialOperator(GeometryFilterImpl filter, Expression property, Expression geometry,
            boolean swapped, StringBuilder out) throws FilterToSQLException {
        throw new FilterToSQLException("Spatial filters are not supported by " + getClass().getSimpleName());
    }
}
