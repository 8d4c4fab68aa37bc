/*
 * Translates a tree of OGC filter nodes into SQL-style where-clause text, and collects spatial
 * conditions separately in a shared Parameters object. buildWhereClause creates a new
 * FilterVisitor for each node, tells it the parent node, and lets the node dispatch through
 * accept. Logical, comparison and arithmetic visits call buildWhereClause again on their children
 * and join the returned fragments. Spatial visits write no text; they add a mode and geometry to
 * Parameters and leave an empty fragment. Literal values are quoted according to the type of a
 * property found in their parent node, and property names are checked against
 * Parameters.propertiesMap.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class FilterParser {

    /**
     * Message bundle for the errors thrown here: unknown property names and unsupported filters.
     */
    private static ResourceManager wfsResource = new ResourceManager("com.torrerio.services.protocols.protocolsWfs");

    /**
     * <p>
     * 根据指定的空间查询参数和过滤条件构造查询子句, 并返回。
     * </p>
     *
     * @param filter 过滤条件。
     * @param parameters 查询参数。
     * @return 构造的sql。
     * @throws OGCException OGCException。
     */
    public static String createWhereClause(Filter filter, Parameters parameters) throws OGCException {
        // The root has no parent, so a Literal at the root gets no property type and is formatted
        // as an untyped value.
        return (buildWhereClause(filter, null, parameters));
    }

    /**
     * Holds one node's translation: clause is that node's fragment, and visited records that an
     * override here ran. buildWhereClause rejects the node when visited is still false after
     * accept.
     */
    private static class FilterVisitor extends AbstractFilterVisitor {

        private Parameters queryParameters;
        /**
         * Read only by visitLiteral. It names the node that owns this literal, such as a
         * comparison, so the compared property's type can be looked up.
         */
        private Filter parentFilter;
        /**
         * Stays empty for spatial nodes, which tells And and Or to skip them.
         */
        String clause = "";
        public boolean visited = false;


        FilterVisitor(Parameters parameters, Filter parentFilter) {
            this.queryParameters = parameters;
            this.parentFilter = parentFilter;
        }

        @Override
        public void visitAnd(And and) throws OGCException {
            visited = true;
            List<Filter> operands = and.getOperands();
            // This local builder hides the clause field; the field is set only once the loop ends.
            StringBuilder clause = new StringBuilder();
            int size = operands.size();
            for (int i = 0; i < size; i++) {
                Filter subFilter = operands.get(i);
                String subQuery = buildWhereClause(subFilter, and, queryParameters);
                // Empty fragments, for example from BBOX, which only records a spatial condition,
                // are dropped so no bare "and" appears. And(BBOX, NAME = 'a') gives " (NAME = 'a'
                // )".
                if (!StringUtils.isEmpty(subQuery)) {
                    if (clause.length() > 0) {
                        clause.append(" and ");
                    }
                    clause.append(" (").append(subQuery).append(" )");
                }
            }
            this.clause = clause.toString();
        }

        @Override
        public void visitBBOX(BBOX bbox) throws OGCException {
            this.visited = true;
            // Each spatial visit adds one entry to the shared Parameters, in visit order, and
            // leaves clause empty.
            this.queryParameters.add(SpatialQueryMode.INTERSECT, bbox.getGeometry());
        }

        @Override
        public void visitBeyond(Beyond beyond) throws OGCException {
            this.visited = true;
            this.queryParameters.add(SpatialQueryMode.DISJOINT, beyond.getGeometry());
            // The third sub-expression is translated and becomes this node's clause. If it is a
            // Distance, the text is "Distance=<value>".
            clause = buildWhereClause(beyond.getSubExpression(2), beyond, queryParameters);
        }

        @Override
        public void visitContains(Contains contains) throws OGCException {
            this.visited = true;
            // Contains is recorded as WITHIN, while visitWithin records CONTAIN.
            this.queryParameters.add(SpatialQueryMode.WITHIN, contains.getGeometry());
        }

        @Override
        public void visitCrosses(Crosses crosses) throws OGCException {
            this.visited = true;
            this.queryParameters.add(SpatialQueryMode.CROSS, crosses.getGeometry());
        }

        @Override
        public void visitDisjoint(Disjoint disjoint) throws OGCException {
            this.visited = true;
            this.queryParameters.add(SpatialQueryMode.DISJOINT, disjoint.getGeometry());
        }

        @Override
        public void visitDistance(Distance distance) throws OGCException {
            this.visited = true;
            // Double.toString formats the value, so a distance of 100 gives "Distance=100.0".
            clause = "Distance=" + Double.toString(distance.getValue());
        }

        @Override
        public void visitDWithin(DWithin dWithin) throws OGCException {
            this.visited = true;
            // Records CONTAIN, the same mode visitWithin uses, then takes the third sub-expression
            // as the clause, as visitBeyond does.
            queryParameters.add(SpatialQueryMode.CONTAIN, dWithin.getGeometry());
            clause = buildWhereClause(dWithin.getSubExpression(2), dWithin, queryParameters);
        }

        @Override
        public void visitEquals(Equals equals) throws OGCException {
            this.visited = true;
            this.queryParameters.add(SpatialQueryMode.IDENTITY, equals.getGeometry());
        }

        @Override
        public void visitIntersects(Intersects intersects) throws OGCException {
            this.visited = true;
            this.queryParameters.add(SpatialQueryMode.INTERSECT, intersects.getGeometry());
        }

        @Override
        public void visitLiteral(Literal literal) throws OGCException {
            this.visited = true;
            // For PropertyIsEqualTo(NAME, "O'Hara") with NAME typed xsd:string, this gives
            // 'O''Hara'. With no known type, "12" stays 12.
            this.clause = formatLiteral(literal, findPropertyType(parentFilter, queryParameters.propertiesMap));
        }

        @Override
        public void visitNot(Not not) throws OGCException {
            this.visited = true;
            List<Filter> operands = not.getOperands();
            StringBuilder clause = new StringBuilder();
            // Every nonempty operand is put in parentheses after " not ". An operand that is not
            // the last one is followed by another " not ".
            clause.append(" not ");
            int size = operands.size();
            for (int i = 0; i < size; i++) {
                Filter subFilter = operands.get(i);
                String subQuery = buildWhereClause(subFilter, not, queryParameters);
                if (!StringUtils.isEmpty(subQuery)) {
                    if (i == size - 1) {
                        clause.append(" (").append(subQuery).append(" )");
                    } else {
                        clause.append(" (").append(subQuery).append(" ) not ");
                    }
                }
            }
            this.clause = clause.toString();
        }

        @Override
        public void visitOr(Or or) throws OGCException {
            this.visited = true;
            List<Filter> operands = or.getOperands();
            StringBuilder clause = new StringBuilder();
            int size = operands.size();
            for (int i = 0; i < size; i++) {
                Filter subFilter = operands.get(i);
                String subQuery = buildWhereClause(subFilter, or, queryParameters);
                if (!StringUtils.isEmpty(subQuery)) {
                    if (clause.length() > 0) {
                        clause.append(" or ");
                    }
                    clause.append(" (").append(subQuery).append(" )");
                }
            }
            this.clause = clause.toString();
        }

        @Override
        public void visitOverlaps(Overlaps overlaps) throws OGCException {
            this.visited = true;
            this.queryParameters.add(SpatialQueryMode.OVERLAP, overlaps.getGeometry());
        }

        @Override
        public void visitPropertyIsBetween(PropertyIsBetween propertyIsBetween) throws OGCException {
            this.visited = true;
            // The expression is translated once and its text is used in both comparisons.
            String expression = buildWhereClause(propertyIsBetween.getExpression(), propertyIsBetween, queryParameters);
            String lowerBoundary = buildWhereClause(propertyIsBetween.getLowerBoundary(), propertyIsBetween,
                    queryParameters);
            String upperBoundary = buildWhereClause(propertyIsBetween.getUpperBoundary(), propertyIsBetween,
                    queryParameters);
            // PropertyIsBetween(AGE, 1, 5) gives " (AGE) >= (1) and AGE <= (5) ".
            this.clause = " (" + expression + ") >= (" + lowerBoundary + ") and " + expression + " <= ("
                    + upperBoundary + ") ";

        }

        @Override
        public void visitPropertyIsLike(PropertyIsLike propertyIsLike) throws OGCException {
            this.visited = true;
            String propertyName = buildWhereClause(propertyIsLike.getPropertyName(), propertyIsLike, queryParameters);
            // The pattern is taken straight from the literal and does not go through visitLiteral,
            // so no type-based quoting is applied. It is quoted once at the end.
            String literal = propertyIsLike.getliteral().getValue();


            StringBuilder likeStringBuilder = new StringBuilder(literal);
            // Single chars become "_" first, then wildcards become "%", then doubled escape chars
            // collapse to one. With wildCard "*", singleChar "." and escape "!", "a*b!*c.d"
            // becomes "a%b*c_d": the escaped "*" is kept and its "!" is removed.
            if (propertyIsLike.getSingleChar() != null && !propertyIsLike.getSingleChar().equals("")) {
                replaceUnescaped(likeStringBuilder, propertyIsLike.getSingleChar(), "_", propertyIsLike.getEscapeChar());
            }
            if (propertyIsLike.getWildCard() != null && !propertyIsLike.getWildCard().equals("")) {
                replaceUnescaped(likeStringBuilder, propertyIsLike.getWildCard(), "%", propertyIsLike.getEscapeChar());
            }
            // Here special and replacement are both the escape char. An escape char preceded by
            // another one loses the first copy, so "!!" becomes "!", and a lone one is left
            // unchanged.
            if (propertyIsLike.getEscapeChar() != null && !propertyIsLike.getEscapeChar().equals("")) {
                replaceUnescaped(likeStringBuilder, propertyIsLike.getEscapeChar(), propertyIsLike.getEscapeChar(),
                        propertyIsLike.getEscapeChar());
            }
            literal = likeStringBuilder.toString();
            // Quotes are doubled only after the pattern translation, so quotes inside the pattern
            // cannot end the SQL string.
            this.clause = propertyName + " like '" + escapeQuotes(literal) + "'";
        }

        @Override
        public void visitPropertyIsNull(PropertyIsNull propertyIsNull) throws OGCException {
            this.visited = true;
            String expression;
            // Uses the property name when one is set; otherwise the literal is translated and
            // tested for null.
            if (propertyIsNull.getPropertyName() != null) {
                expression = buildWhereClause(propertyIsNull.getPropertyName(), propertyIsNull, queryParameters);
            } else {
                expression = buildWhereClause(propertyIsNull.getLiteral(), propertyIsNull, queryParameters);
            }
            this.clause = expression + " is null";
        }

        @Override
        public void visitPropertyName(PropertyName propertyName) throws OGCException {
            this.visited = true;
            // Names in the GML namespace keep a "gml:" prefix. Other names lose any path and
            // prefix, for example "a/ns:NAME" becomes "NAME".
            if ("http://www.opengis.net/gml".equalsIgnoreCase(propertyName.getNamespace())) {
                this.clause = "gml:" + propertyName.getName();
            } else {
                this.clause = getLocalName(propertyName.getName());
            }
            // The name goes into the clause as is, so it must be one of the feature type's properties.
            // Without a feature type (CSW) no property is known and the clause makes no query.
            String name = StringUtils.removeStart(this.clause, "gml:");
            // Property keys in Parameters are upper-cased with the English locale, so the lookup
            // does the same to match names in any case.
            if (!queryParameters.propertiesMap.isEmpty()
                    && !queryParameters.propertiesMap.containsKey(name.toUpperCase(Locale.ENGLISH))) {
                throw new OGCException(false, wfsResource.getMessage("FilterParser.visitPropertyName.unknownProperty", name),
                        "InvalidParameterValue", "FILTER");
            }
        }

        @Override
        public void visitTouches(Touches touches) throws OGCException {
            this.visited = true;
            this.queryParameters.add(SpatialQueryMode.TOUCH, touches.getGeometry());
        }

        @Override
        public void visitWithin(Within within) throws OGCException {
            this.visited = true;
            // The Within operator is recorded as CONTAIN, the opposite of visitContains.
            this.queryParameters.add(SpatialQueryMode.CONTAIN, within.getGeometry());
        }

        @Override
        public void visitAdd(Add add) throws OGCException {
            this.visited = true;
            // Arithmetic fragments are joined with no spaces or parentheses, so Add(A, 1) gives
            // "A+1".
            String first = buildWhereClause(add.getExpression1(), add, queryParameters);
            String second = buildWhereClause(add.getExpression2(), add, queryParameters);
            this.clause = first + "+" + second;
        }

        @Override
        public void visitDiv(Div div) throws OGCException {
            this.visited = true;
            String first = buildWhereClause(div.getExpression1(), div, queryParameters);
            String second = buildWhereClause(div.getExpression2(), div, queryParameters);
            this.clause = first + "/" + second;
        }

        @Override
        public void visitMul(Mul mul) throws OGCException {
            this.visited = true;
            String first = buildWhereClause(mul.getExpression1(), mul, queryParameters);
            String second = buildWhereClause(mul.getExpression2(), mul, queryParameters);
            this.clause = first + "*" + second;
        }

        @Override
        public void visitPropertyIsEqualTo(PropertyIsEqualTo propertyIsEqualTo) throws OGCException {
            this.visited = true;
            // Each child is visited with this comparison as its parent, so a Literal child finds
            // its type through the PropertyName on the other side.
            String first = buildWhereClause(propertyIsEqualTo.getExpression1(), propertyIsEqualTo, queryParameters);
            String second = buildWhereClause(propertyIsEqualTo.getExpression2(), propertyIsEqualTo, queryParameters);
            this.clause = first + " = " + second;
        }

        @Override
        public void visitPropertyIsGreaterThan(PropertyIsGreaterThan propertyIsGreaterThan) throws OGCException {
            this.visited = true;
            String first = buildWhereClause(propertyIsGreaterThan.getExpression1(), propertyIsGreaterThan,
                    queryParameters);
            String second = buildWhereClause(propertyIsGreaterThan.getExpression2(), propertyIsGreaterThan,
                    queryParameters);
            this.clause = first + " > " + second;
        }

        @Override
        public void visitPropertyIsGreaterThanOrEqualTo(PropertyIsGreaterThanOrEqualTo propertyIsGreaterThanOrEqualTo)
                throws OGCException {
            this.visited = true;
            String first = buildWhereClause(propertyIsGreaterThanOrEqualTo.getExpression1(),
                    propertyIsGreaterThanOrEqualTo, queryParameters);
            String second = buildWhereClause(propertyIsGreaterThanOrEqualTo.getExpression2(),
                    propertyIsGreaterThanOrEqualTo, queryParameters);
            this.clause = first + " >= " + second;
        }

        @Override
        public void visitPropertyIsLessThan(PropertyIsLessThan propertyIsLessThan) throws OGCException {
            this.visited = true;
            String first = buildWhereClause(propertyIsLessThan.getExpression1(), propertyIsLessThan, queryParameters);
            String second = buildWhereClause(propertyIsLessThan.getExpression2(), propertyIsLessThan, queryParameters);
            this.clause = first + " < " + second;
        }

        @Override
        public void visitPropertyIsLessThanOrEqualTo(PropertyIsLessThanOrEqualTo propertyIsLessThanOrEqualTo)
                throws OGCException {
            this.visited = true;
            String first = buildWhereClause(propertyIsLessThanOrEqualTo.getExpression1(),
                    propertyIsLessThanOrEqualTo, queryParameters);
            String second = buildWhereClause(propertyIsLessThanOrEqualTo.getExpression2(),
                    propertyIsLessThanOrEqualTo, queryParameters);
            this.clause = first + " <= " + second;
        }

        @Override
        public void visitPropertyIsNotEqualTo(PropertyIsNotEqualTo propertyIsNotEqualTo) throws OGCException {
            this.visited = true;
            String first = buildWhereClause(propertyIsNotEqualTo.getExpression1(), propertyIsNotEqualTo,
                    queryParameters);
            String second = buildWhereClause(propertyIsNotEqualTo.getExpression2(), propertyIsNotEqualTo,
                    queryParameters);
            this.clause = first + " <> " + second;
        }

        @Override
        public void visitSub(Sub sub) throws OGCException {
            this.visited = true;
            String first = buildWhereClause(sub.getExpression1(), sub, queryParameters);
            String second = buildWhereClause(sub.getExpression2(), sub, queryParameters);
            this.clause = first + "-" + second;
        }

    }

    /**
     * Fragments are returned as strings up the recursion. The Parameters object is the one piece
     * of state that every level shares, so spatial entries build up across the whole tree.
     */
    private static String buildWhereClause(Filter filter, Filter parentFilter, Parameters parameters)
            throws OGCException {
        // Checked before any visiting, so a null argument fails even for nodes that would not
        // touch Parameters.
        if (parameters == null) {
            throw new OGCException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "parameters"));
        }
        FilterParser.FilterVisitor visitor = new FilterParser.FilterVisitor(parameters, parentFilter);
        filter.accept(visitor);
        // A node with no matching override here, such as GeometryExpression whose accept is empty,
        // ends the whole translation with an error.
        if (!visitor.visited) {
            throw new OGCException(wfsResource.getMessage("FilterParser.createWhereClause.unsupportedFilter"));
        }
        return visitor.clause;
    }


    /**
     * Searches depth first from the literal's parent for the first PropertyName whose name maps to
     * a known property. Returns that property's type, or null when there is no parent or no match.
     */
    private static PropertyType findPropertyType(Filter context, Map<String, Property> propertyMap) {
        PropertyType propertyType = null;

        if (context != null) {

            if (context instanceof com.torrerio.services.ogc.filter.PropertyName) {

                String key = ((com.torrerio.services.ogc.filter.PropertyName) context).getName();

                // StringUtils.split drops empty tokens and index 1 takes the second part, so
                // "ns:AGE" looks up "AGE".
                if (StringUtils.indexOf(key, ":") > -1) {
                    key = StringUtils.split(key, ":")[1];
                }

                Property prop = propertyMap.get(key.toUpperCase(Locale.ENGLISH));

                propertyType = (prop == null ? null : prop.type);

            } else {
                // Sub-expressions are searched in order; a Literal has none, so it yields null and
                // the search moves to its sibling.
                for (int i = 0; i < context.getSubExpressionCount(); i++) {

                    propertyType = findPropertyType(context.getSubExpression(i), propertyMap);

                    if (propertyType != null) {
                        break;
                    }
                }
            }
        }

        return propertyType;
    }



    /**
     * Replaces each unescaped occurrence of special with escape. Where special is directly
     * preceded by escapeChar, the escapeChar is removed and special is kept as literal text.
     */
    private static void replaceUnescaped(StringBuilder source, String special, String escape,
            String escapeChar) {
        int index;

        index = source.indexOf(special);
        while (index != -1) {
            // Start of the text just before this match that would hold the escape char.
            int escapPos = index - escapeChar.length();
            String prefix = null;
            /**
             * 存在转义字符的情况
             */
            if (escapPos >= 0 && escapPos != index) {
                prefix = source.substring(escapPos, index);
            }

            // Escaped match: after the delete, index points at the kept special text, so the next
            // search starts past it.
            if (escapeChar.equals(prefix)) {
                source.delete(escapPos, index);
                index = escapPos;
            } else {
                /**
                 * 不存在转义字符的情况，替换掉即可。
                 */
                source.replace(index, index + special.length(), escape);
            }
            // Searching from index + 1 moves past the match just handled, so the same position is
            // not processed again.
            index = source.indexOf(special, index + 1);
        }
    }


    private static String getLocalName(String name) {
        int index = name.lastIndexOf('/');
        String localPart = null;
        if (index != -1) {
            localPart = name.substring(index + 1);
        } else {
            localPart = name;
        }

        if (localPart != null) {
            index = localPart.lastIndexOf(':');
            if (index != -1) {
                localPart = localPart.substring(index + 1);
            }
        }
        return localPart;
    }


    /**
     * Doubles each single quote, so O'Hara becomes O''Hara.
     */
    private static String escapeQuotes(String value) {
        return StringUtils.replace(value, "'", "''");
    }

    /**
     * Null, values NumberUtils.isNumber accepts, and true or false in any case are returned bare.
     * Anything else is wrapped in quotes with its quotes doubled, so "abc" becomes 'abc'.
     */
    private static String formatUntypedValue(String value) {
        if (value == null || NumberUtils.isNumber(value) || "true".equalsIgnoreCase(value)
                || "false".equalsIgnoreCase(value)) {
            return value;
        }
        return "'" + escapeQuotes(value) + "'";
    }

    private static String formatLiteral(Literal literal, PropertyType propertyType) {

        String value = literal.getValue();

        String clause;

        if (propertyType == null) {

            clause = formatUntypedValue(value);
        } else {

            // String and dateTime properties are always quoted, even when the value looks numeric:
            // "12" becomes '12'. All other known types use the untyped rule.
            if (PropertyType.XSD_STRING.getEnum().equals(propertyType.getEnum())
                    || PropertyType.XSD_DATE_TIME.getEnum().equals(propertyType.getEnum())) {

                clause = "'" + escapeQuotes(value) + "'";

            } else {

                clause = formatUntypedValue(value);
            }
        }

        return clause;
    }
}
