// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.filter.function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;

/**
 * Jenks(property, classes): evaluated on a feature collection, the natural breaks of the property's
 * numeric values into that many classes (Fisher-Jenks optimisation: least squared deviation within the
 * classes), as a RangedClassifier whose class i runs from its smallest value to the smallest value of
 * class i + 1 (the last one to the largest value).
 */
public class JenksNaturalBreaksFunction implements Function {

    private final List<Expression> parameters;

    public JenksNaturalBreaksFunction(List<Expression> parameters) {
        this.parameters = new ArrayList<Expression>(parameters);
    }

    @Override
    public String getName() {
        return "Jenks";
    }

    @Override
    public List<Expression> getParameters() {
        return parameters;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Object evaluate(Object object) {
        if (!(object instanceof FeatureCollection)) {
            return null;
        }
        List<Number> values = new ArrayList<Number>();
        try (FeatureIterator iterator = ((FeatureCollection) object).features()) {
            while (iterator.hasNext()) {
                Object value = parameters.get(0).evaluate(iterator.next());
                if (value instanceof Number) {
                    values.add((Number) value);
                }
            }
        }
        values.sort(Comparator.comparingDouble(Number::doubleValue));
        int n = values.size();
        int k = Math.min(Integer.parseInt(parameters.get(1).evaluate(null).toString()), n);
        if (k < 1) {
            return new RangedClassifier(new Comparable[0], new Comparable[0]);
        }
        // lower[l][j]: 1-based index of the first value of the last class when the first l values form j classes
        int[][] lower = new int[n + 1][k + 1];
        double[][] variance = new double[n + 1][k + 1];
        for (int j = 1; j <= k; j++) {
            lower[1][j] = 1;
            for (int l = 2; l <= n; l++) {
                variance[l][j] = Double.POSITIVE_INFINITY;
            }
        }
        for (int l = 2; l <= n; l++) {
            double sum = 0;
            double sumSquares = 0;
            double v = 0;
            for (int m = 1; m <= l; m++) {
                int first = l - m + 1;
                double value = values.get(first - 1).doubleValue();
                sum += value;
                sumSquares += value * value;
                v = sumSquares - sum * sum / m;
                if (first > 1) {
                    for (int j = 2; j <= k; j++) {
                        if (variance[l][j] >= v + variance[first - 1][j - 1]) {
                            lower[l][j] = first;
                            variance[l][j] = v + variance[first - 1][j - 1];
                        }
                    }
                }
            }
            lower[l][1] = 1;
            variance[l][1] = v;
        }
        int[] firsts = new int[k];
        for (int j = k, last = n; j >= 1; j--) {
            firsts[j - 1] = lower[last][j];
            last = lower[last][j] - 1;
        }
        Comparable[] min = new Comparable[k];
        Comparable[] max = new Comparable[k];
        for (int j = 0; j < k; j++) {
            min[j] = (Comparable) values.get(firsts[j] - 1);
            max[j] = (Comparable) (j + 1 < k ? values.get(firsts[j + 1] - 1) : values.get(n - 1));
        }
        return new RangedClassifier(min, max);
    }
}
