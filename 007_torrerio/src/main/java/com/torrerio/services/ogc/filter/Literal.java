/*
 * Leaf node holding a raw string value. FilterParser quotes the value according to the type of the
 * property in its parent node. The no-argument constructor leaves the value null.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

public class Literal extends Filter {
    private static final long serialVersionUID = 5738855431849390527L;
    private String value;

    public Literal(String value) {
        super("Literal", 0);
        this.value = value;
    }

    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitLiteral(this);
    }

    public Literal() {};

    public FilterType getFilterType() {
        return FilterType.Literal;
    }

    public String getValue() {
        return this.value;
    }

    public Filter copy() {
        return new Literal(value);
    }
}
