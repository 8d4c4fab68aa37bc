// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

public class FeatureTypeStyleImpl implements FeatureTypeStyle {

    private final List<Rule> rules = new ArrayList<Rule>();

    public FeatureTypeStyleImpl(List<Rule> rules) {
        this.rules.addAll(rules);
    }

    @Override
    public List<Rule> rules() {
        return rules;
    }
}
