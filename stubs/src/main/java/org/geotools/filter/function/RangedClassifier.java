// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.filter.function;

/** Classes given by their minimum and maximum values. */
@SuppressWarnings("rawtypes")
public class RangedClassifier {

    private final Comparable[] min;

    private final Comparable[] max;

    public RangedClassifier(Comparable[] min, Comparable[] max) {
        this.min = min;
        this.max = max;
    }

    public int getSize() {
        return min.length;
    }

    public Object getMin(int slot) {
        return min[slot];
    }

    public Object getMax(int slot) {
        return max[slot];
    }
}
