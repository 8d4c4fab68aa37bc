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
}
