// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.filter.text.ecql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.geotools.filter.AndImpl;
import org.geotools.filter.AttributeExpressionImpl;
import org.geotools.filter.IsEqualsToImpl;
import org.geotools.filter.IsGreaterThanImpl;
import org.geotools.filter.IsGreaterThanOrEqualToImpl;
import org.geotools.filter.IsLessThenImpl;
import org.geotools.filter.IsLessThenOrEqualToImpl;
import org.geotools.filter.IsNotEqualToImpl;
import org.geotools.filter.IsNullImpl;
import org.geotools.filter.LikeFilterImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.NotImpl;
import org.geotools.filter.OrImpl;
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
import org.geotools.filter.text.cql2.CQLException;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

/**
 * Parses the part of Extended CQL that this stand-in's filters model: AND, OR, NOT and parentheses;
 * comparisons = <> < <= > >=; [NOT] LIKE / ILIKE with % and _ wildcards; IS [NOT] NULL; the spatial
 * predicates INTERSECTS, DISJOINT, CONTAINS, WITHIN, TOUCHES, CROSSES, OVERLAPS, EQUALS and
 * DWITHIN(a, b, distance, units); expressions are attribute names (plain or "quoted"), numbers,
 * 'strings' (with '' for a quote), WKT geometries and the function BUFFER(geometry, distance).
 * Anything else is a CQLException.
 */
public final class ECQL {

    private static final Set<String> WKT_TYPES = new HashSet<String>(Arrays.asList("POINT", "LINESTRING", "POLYGON",
            "MULTIPOINT", "MULTILINESTRING", "MULTIPOLYGON", "GEOMETRYCOLLECTION"));

    private static final Set<String> SPATIAL = new HashSet<String>(Arrays.asList("INTERSECTS", "DISJOINT", "CONTAINS",
            "WITHIN", "TOUCHES", "CROSSES", "OVERLAPS", "EQUALS", "DWITHIN"));

    private final String text;

    private int pos;

    private ECQL(String text) {
        this.text = text;
    }

    public static Filter toFilter(String ecqlPredicate) throws CQLException {
        if (ecqlPredicate == null || ecqlPredicate.trim().isEmpty()) {
            throw new CQLException("empty CQL predicate");
        }
        ECQL parser = new ECQL(ecqlPredicate);
        Filter filter = parser.or();
        parser.skipSpaces();
        if (parser.pos < parser.text.length()) {
            throw parser.error("unexpected text");
        }
        return filter;
    }

    private Filter or() throws CQLException {
        List<Filter> children = new ArrayList<Filter>();
        children.add(and());
        while (keyword("OR")) {
            children.add(and());
        }
        return children.size() == 1 ? children.get(0) : new OrImpl(children);
    }

    private Filter and() throws CQLException {
        List<Filter> children = new ArrayList<Filter>();
        children.add(not());
        while (keyword("AND")) {
            children.add(not());
        }
        return children.size() == 1 ? children.get(0) : new AndImpl(children);
    }

    private Filter not() throws CQLException {
        if (keyword("NOT")) {
            return new NotImpl(not());
        }
        return predicate();
    }

    private Filter predicate() throws CQLException {
        skipSpaces();
        int start = pos;
        if (symbol("(")) {
            // a parenthesised filter; an expression in parentheses is not part of this grammar
            Filter filter = or();
            expect(")");
            return filter;
        }
        String word = peekWord();
        if (word != null && SPATIAL.contains(word.toUpperCase(Locale.ROOT))) {
            pos += word.length();
            if (symbol("(")) {
                return spatial(word.toUpperCase(Locale.ROOT));
            }
            pos = start;
        }
        Expression left = expression();
        skipSpaces();
        // Each side of the operator is a single expression. The + - * / arithmetic that GeoTools
        // ECQL accepts is not parsed here, so text such as a + 1 > 2 stops at the + and ends in
        // the error below.
        for (String operator : new String[] {"<>", "<=", ">=", "=", "<", ">"}) {
            if (symbol(operator)) {
                Expression right = expression();
                switch (operator) {
                    case "<>":
                        return new IsNotEqualToImpl(left, right);
                    case "<=":
                        return new IsLessThenOrEqualToImpl(left, right);
                    case ">=":
                        return new IsGreaterThanOrEqualToImpl(left, right);
                    case "=":
                        return new IsEqualsToImpl(left, right);
                    case "<":
                        return new IsLessThenImpl(left, right);
                    default:
                        return new IsGreaterThanImpl(left, right);
                }
            }
        }
        boolean negated = keyword("NOT");
        boolean matchCase = keyword("LIKE");
        if (matchCase || keyword("ILIKE")) {
            skipSpaces();
            if (pos >= text.length() || text.charAt(pos) != '\'') {
                throw error("a LIKE pattern must be a string");
            }
            Filter like = new LikeFilterImpl(left, string(), "%", "_", "\\", matchCase);
            return negated ? new NotImpl(like) : like;
        }
        if (!negated && keyword("IS")) {
            boolean notNull = keyword("NOT");
            if (!keyword("NULL")) {
                throw error("NULL expected");
            }
            Filter isNull = new IsNullImpl(left);
            return notNull ? new NotImpl(isNull) : isNull;
        }
        // BETWEEN, IN, EXISTS and BBOX predicates, and a bare INCLUDE or EXCLUDE, all of which
        // GeoTools ECQL accepts, fall through to this error in this stub.
        throw error("comparison, LIKE or IS NULL expected");
    }

    private Filter spatial(String operator) throws CQLException {
        Expression first = expression();
        expect(",");
        Expression second = expression();
        if ("DWITHIN".equals(operator)) {
            expect(",");
            Expression distance = expression();
            expect(",");
            if (peekWord() == null) {
                throw error("distance units expected");
            }
            // The units word is consumed and dropped, so the DWithinImpl built below carries only
            // the bare distance. GeoTools ECQL keeps the units on its DWithin filter.
            pos += peekWord().length();
            expect(")");
            Object value = distance.evaluate(null);
            if (!(value instanceof Number)) {
                throw error("the distance must be a number");
            }
            return new DWithinImpl(first, second, ((Number) value).doubleValue());
        }
        expect(")");
        switch (operator) {
            case "INTERSECTS":
                return new IntersectsImpl(first, second);
            case "DISJOINT":
                return new DisjointImpl(first, second);
            case "CONTAINS":
                return new ContainsImpl(first, second);
            case "WITHIN":
                return new WithinImpl(first, second);
            case "TOUCHES":
                return new TouchesImpl(first, second);
            case "CROSSES":
                return new CrossesImpl(first, second);
            case "OVERLAPS":
                return new OverlapsImpl(first, second);
            default:
                return new EqualsImpl(first, second);
        }
    }

    private Expression expression() throws CQLException {
        skipSpaces();
        if (pos >= text.length()) {
            throw error("expression expected");
        }
        char c = text.charAt(pos);
        if (c == '\'') {
            return new LiteralExpressionImpl(string());
        }
        if (c == '"') {
            int end = text.indexOf('"', pos + 1);
            if (end < 0) {
                throw error("unterminated quoted name");
            }
            String name = text.substring(pos + 1, end);
            pos = end + 1;
            return new AttributeExpressionImpl(name);
        }
        if (Character.isDigit(c) || ((c == '-' || c == '+' || c == '.') && pos + 1 < text.length()
                && (Character.isDigit(text.charAt(pos + 1)) || text.charAt(pos + 1) == '.'))) {
            return new LiteralExpressionImpl(number());
        }
        String word = peekWord();
        if (word == null) {
            throw error("expression expected");
        }
        String upper = word.toUpperCase(Locale.ROOT);
        if (WKT_TYPES.contains(upper)) {
            return new LiteralExpressionImpl(geometry());
        }
        pos += word.length();
        if (symbol("(")) {
            // Any function call other than BUFFER is refused here, whereas GeoTools ECQL resolves
            // any registered filter function by its name.
            if (!"BUFFER".equals(upper)) {
                throw error("unsupported function " + word);
            }
            List<Expression> parameters = new ArrayList<Expression>();
            parameters.add(expression());
            expect(",");
            parameters.add(expression());
            expect(")");
            return new FilterFunction_buffer(parameters);
        }
        return new AttributeExpressionImpl(word);
    }

    private Object geometry() throws CQLException {
        int start = pos;
        int depth = 0;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (--depth == 0) {
                    break;
                }
            } else if (depth == 0 && text.regionMatches(true, pos - 1, "EMPTY", 0, 5)) {
                pos += 4;
                break;
            }
        }
        if (depth != 0) {
            throw error("unbalanced parentheses in geometry");
        }
        try {
            return new WKTReader().read(text.substring(start, pos));
        } catch (ParseException e) {
            throw error("invalid geometry: " + e.getMessage());
        }
    }

    private Number number() throws CQLException {
        int start = pos;
        pos++;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || ".eE".indexOf(text.charAt(pos)) >= 0
                || ((text.charAt(pos) == '-' || text.charAt(pos) == '+') && "eE".indexOf(text.charAt(pos - 1)) >= 0))) {
            pos++;
        }
        String number = text.substring(start, pos);
        try {
            if (number.matches("[-+]?\\d+")) {
                long value = Long.parseLong(number);
                return value == (int) value ? Integer.valueOf((int) value) : Long.valueOf(value);
            }
            return Double.valueOf(number);
        } catch (NumberFormatException e) {
            throw error("invalid number " + number);
        }
    }

    private String string() throws CQLException {
        StringBuilder value = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\'') {
                if (pos < text.length() && text.charAt(pos) == '\'') {
                    value.append('\'');
                    pos++;
                } else {
                    return value.toString();
                }
            } else {
                value.append(c);
            }
        }
        throw error("unterminated string");
    }

    /** The name that starts here (letters, digits, _, . and :), or null. */
    private String peekWord() {
        skipSpaces();
        int end = pos;
        while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || "_.:".indexOf(text.charAt(end)) >= 0)) {
            end++;
        }
        return end == pos || !Character.isLetter(text.charAt(pos)) && text.charAt(pos) != '_' ? null : text.substring(pos, end);
    }

    private boolean keyword(String keyword) {
        String word = peekWord();
        if (word != null && word.equalsIgnoreCase(keyword)) {
            pos += word.length();
            return true;
        }
        return false;
    }

    private boolean symbol(String symbol) {
        skipSpaces();
        if (text.startsWith(symbol, pos)) {
            pos += symbol.length();
            return true;
        }
        return false;
    }

    private void expect(String symbol) throws CQLException {
        if (!symbol(symbol)) {
            throw error("'" + symbol + "' expected");
        }
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private CQLException error(String message) {
        return new CQLException(message + " at position " + pos + " of: " + text);
    }
}
