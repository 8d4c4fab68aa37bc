// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.filter;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

/** expression LIKE pattern, with the pattern's multi-character and single-character wildcards and escape. */
public class LikeFilterImpl implements Filter {

    private Expression expression;

    private final String literal;

    private final String wildCard;

    private final String singleChar;

    private final String escape;

    private final boolean matchingCase;

    public LikeFilterImpl(Expression expression, String literal, String wildCard, String singleChar, String escape,
            boolean matchingCase) {
        this.expression = expression;
        this.literal = literal;
        this.wildCard = wildCard;
        this.singleChar = singleChar;
        this.escape = escape;
        this.matchingCase = matchingCase;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    public String getLiteral() {
        return literal;
    }

    public String getWildCard() {
        return wildCard;
    }

    public String getSingleChar() {
        return singleChar;
    }

    public String getEscape() {
        return escape;
    }

    public boolean isMatchingCase() {
        return matchingCase;
    }

    /** The value as text matches the pattern, the wildcards standing for any text and one character. */
    @Override
    public boolean evaluate(Object object) {
        Object value = expression.evaluate(object);
        if (value == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            if (escape != null && !escape.isEmpty() && literal.startsWith(escape, i) && i + escape.length() < literal.length()) {
                i += escape.length();
                regex.append(java.util.regex.Pattern.quote(String.valueOf(literal.charAt(i))));
            } else if (literal.startsWith(wildCard, i)) {
                regex.append(".*");
                i += wildCard.length() - 1;
            } else if (literal.startsWith(singleChar, i)) {
                regex.append('.');
                i += singleChar.length() - 1;
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(literal.charAt(i))));
            }
        }
        int flags = java.util.regex.Pattern.DOTALL | (matchingCase ? 0
                : java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
        return java.util.regex.Pattern.compile(regex.toString(), flags).matcher(String.valueOf(value)).matches();
    }
}
