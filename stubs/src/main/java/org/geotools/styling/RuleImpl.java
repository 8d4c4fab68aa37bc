// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

import org.opengis.filter.Filter;

/** A rule that applies its symbolizers to every feature (no filter). */
public class RuleImpl implements Rule {

    private String name;

    private final List<Symbolizer> symbolizers = new ArrayList<Symbolizer>();

    public RuleImpl(List<Symbolizer> symbolizers) {
        this.symbolizers.addAll(symbolizers);
    }

    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Symbolizer[] getSymbolizers() {
        return symbolizers.toArray(new Symbolizer[0]);
    }

    @Override
    public List<Symbolizer> symbolizers() {
        return symbolizers;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
