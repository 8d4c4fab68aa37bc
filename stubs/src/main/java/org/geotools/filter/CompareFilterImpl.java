/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.filter;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

public abstract class CompareFilterImpl implements Filter {

    private final Expression expression1;

    private final Expression expression2;

    protected CompareFilterImpl(Expression expression1, Expression expression2) {
        this.expression1 = expression1;
        this.expression2 = expression2;
    }

    public Expression getExpression1() {
        return expression1;
    }

    public Expression getExpression2() {
        return expression2;
    }

    /**
     * Compares the values of the two expressions for the object: numbers as numbers, other values (or a
     * number with a text that is no number) as text. Null when a value is null.
     */
    protected Integer compare(Object object) {
        Object value1 = expression1.evaluate(object);
        Object value2 = expression2.evaluate(object);
        if (value1 == null || value2 == null) {
            return null;
        }
        Double number1 = number(value1);
        Double number2 = number(value2);
        if (number1 != null && number2 != null) {
            return Double.compare(number1, number2);
        }
        if (value1 instanceof java.util.Date && value2 instanceof java.util.Date) {
            return ((java.util.Date) value1).compareTo((java.util.Date) value2);
        }
        return String.valueOf(value1).compareTo(String.valueOf(value2));
    }

    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
