// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.styling;

import java.util.List;

import org.opengis.filter.expression.Expression;
import org.opengis.style.GraphicalSymbol;

/** A point marker: its symbols (marks) and size in pixels. */
public interface Graphic {
    List<GraphicalSymbol> graphicalSymbols();

    Expression getSize();

    void setSize(Expression size);
}
