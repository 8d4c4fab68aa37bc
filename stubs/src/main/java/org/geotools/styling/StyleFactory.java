// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/** Makes style parts. */
public interface StyleFactory {
    FeatureTypeStyle createFeatureTypeStyle();

    Stroke createStroke(Expression color, Expression width, Expression opacity);

    Fill createFill(Expression color, Expression opacity);

    Rule createRule();

    /** A circle mark with a grey fill and a black outline. */
    Mark getCircleMark();

    /** A graphic of one square mark, 16 pixels wide. */
    Graphic createDefaultGraphic();
}
