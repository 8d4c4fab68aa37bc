// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.styling;

import java.awt.Color;
import java.util.Collections;

import org.geotools.filter.LiteralExpressionImpl;
import org.opengis.filter.expression.Expression;
import org.opengis.style.GraphicalSymbol;

public class StyleFactoryImpl implements StyleFactory {

    @Override
    public FeatureTypeStyle createFeatureTypeStyle() {
        return new FeatureTypeStyleImpl(Collections.<Rule>emptyList());
    }

    @Override
    public Stroke createStroke(Expression color, Expression width, Expression opacity) {
        return new StrokeImpl(color, width, opacity, null);
    }

    @Override
    public Fill createFill(Expression color, Expression opacity) {
        return new FillImpl(color, opacity);
    }

    @Override
    public Rule createRule() {
        return new RuleImpl(Collections.<Symbolizer>emptyList());
    }

    @Override
    public Mark getCircleMark() {
        return mark("circle");
    }

    @Override
    public Graphic createDefaultGraphic() {
        return new GraphicImpl(Collections.<GraphicalSymbol>singletonList(mark("square")), new LiteralExpressionImpl(16),
                new LiteralExpressionImpl(1), new LiteralExpressionImpl(0));
    }

    private Mark mark(String wellKnownName) {
        Mark mark = new MarkImpl(new LiteralExpressionImpl(wellKnownName),
                createFill(new LiteralExpressionImpl(Color.GRAY), new LiteralExpressionImpl(1)));
        mark.setStroke(createStroke(new LiteralExpressionImpl(Color.BLACK), new LiteralExpressionImpl(1),
                new LiteralExpressionImpl(1)));
        return mark;
    }
}
