/*
 * Checks how SLDUtils100 turns an SLD 1.0.0 document into server themes. getAllStyle reads the
 * styles from the XML stream. getStyleFromUserStyleElement maps a UserStyle whose rules all
 * compare one property with PropertyIsEqualTo to a ThemeUnique, and rules with one range
 * comparison each to a ThemeRange. The XML is assembled from small rule builders, so each test
 * states only the filter operator, the literal and the fill.
 */
package com.torrerio.services.ogc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeUnique;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.opengis.sld.v_1_0_0.UserStyleElement;

import org.junit.Test;

public class SLDUtils100Test {

    /**
     * One named layer with one UserStyle holding two rules on the TYPE field: "a" filled red at
     * half opacity and "b" filled green and fully opaque.
     */
    private static final String SLD = "<StyledLayerDescriptor version=\"1.0.0\" xmlns=\"http://www.opengis.net/sld\""
            + " xmlns:ogc=\"http://www.opengis.net/ogc\"><NamedLayer><Name>countries</Name>"
            + "<UserStyle><Name>byType</Name><FeatureTypeStyle>"
            + rule("A", "a", "#FF0000", "0.5")
            + rule("B", "b", "#00FF00", "1")
            + "</FeatureTypeStyle></UserStyle></NamedLayer></StyledLayerDescriptor>";

    /**
     * Builds one Rule. Its Name becomes the item caption, the TYPE = value filter gives the unique
     * value, and fill and fill-opacity give the polygon style.
     */
    private static String rule(String name, String value, String fill, String opacity) {
        return "<Rule><Name>" + name + "</Name><ogc:Filter><ogc:PropertyIsEqualTo>"
                + "<ogc:PropertyName>TYPE</ogc:PropertyName><ogc:Literal>" + value + "</ogc:Literal>"
                + "</ogc:PropertyIsEqualTo></ogc:Filter><PolygonSymbolizer><Fill>"
                + "<CssParameter name=\"fill\">" + fill + "</CssParameter>"
                + "<CssParameter name=\"fill-opacity\">" + opacity + "</CssParameter></Fill></PolygonSymbolizer></Rule>";
    }

    @Test
    public void aUserStyleWithEqualToRulesBecomesAUniqueValueTheme() {
        List<Object> styles = SLDUtils100.getAllStyle(new ByteArrayInputStream(SLD.getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, styles.size());
        UserStyleElement userStyle = (UserStyleElement) styles.get(0);
        // A FeatureTypeStyle with several rules takes the filtered field as its name.
        assertEquals("TYPE", userStyle.getFeatureTypeStyle().get(0).getFeatureTypeName());

        Object theme = SLDUtils100.getStyleFromUserStyleElement(userStyle, 96);
        // String.valueOf(theme) is the failure message, so a wrong theme type, or null, is shown
        // instead of a bare false.
        assertTrue(String.valueOf(theme), theme instanceof ThemeUnique);
        ThemeUnique unique = (ThemeUnique) theme;
        assertEquals("TYPE", unique.uniqueExpression);
        assertEquals(2, unique.items.length);
        // Items follow the rule order, so item 0 comes from rule A with the literal "a".
        assertEquals("a", unique.items[0].unique);
        assertEquals("A", unique.items[0].caption);
        assertEquals(255, unique.items[0].style.fillForeColor.getRed());
        // Opacity 0.5 of 255 is 127.5, and the expected alpha 127 drops the fraction.
        // fillOpaqueRate below takes the same 0.5 as the percentage 50.
        assertEquals(127, unique.items[0].style.fillForeColor.getAlpha());
        assertEquals(50, unique.items[0].style.fillOpaqueRate);
        assertEquals("b", unique.items[1].unique);
        assertEquals(255, unique.items[1].style.fillForeColor.getGreen());
    }

    @Test
    public void rulesWithASingleComparisonEachBecomeARangeTheme() {
        String sld = "<StyledLayerDescriptor version=\"1.0.0\" xmlns=\"http://www.opengis.net/sld\""
                + " xmlns:ogc=\"http://www.opengis.net/ogc\"><NamedLayer><Name>countries</Name>"
                + "<UserStyle><Name>byPop</Name><FeatureTypeStyle>"
                + rangeRule("Small", "PropertyIsLessThan", "100", "#FF0000")
                + rangeRule("Large", "PropertyIsGreaterThanOrEqualTo", "100", "#00FF00")
                + "</FeatureTypeStyle></UserStyle></NamedLayer></StyledLayerDescriptor>";
        List<Object> styles = SLDUtils100.getAllStyle(new ByteArrayInputStream(sld.getBytes(StandardCharsets.UTF_8)));
        Object theme = SLDUtils100.getStyleFromUserStyleElement((UserStyleElement) styles.get(0), 96);
        assertTrue(String.valueOf(theme), theme instanceof ThemeRange);
        ThemeRange range = (ThemeRange) theme;
        // The range field comes from the PropertyName that both rules share.
        assertEquals("POP", range.rangeExpression);
        assertEquals(2, range.items.length);
        assertEquals("Small", range.items[0].caption);
        // PropertyIsLessThan 100 closes the first item at end 100, and
        // PropertyIsGreaterThanOrEqualTo 100 opens the second at start 100, so the two items meet
        // at the literal.
        assertEquals(100, range.items[0].end, 0);
        assertEquals(100, range.items[1].start, 0);
        assertEquals(255, range.items[1].style.fillForeColor.getGreen());
    }

    /**
     * Same shape as rule, but it takes any comparison operator on POP and has no fill-opacity.
     */
    private static String rangeRule(String name, String operator, String value, String fill) {
        return "<Rule><Name>" + name + "</Name><ogc:Filter><ogc:" + operator + ">"
                + "<ogc:PropertyName>POP</ogc:PropertyName><ogc:Literal>" + value + "</ogc:Literal>"
                + "</ogc:" + operator + "></ogc:Filter><PolygonSymbolizer><Fill>"
                + "<CssParameter name=\"fill\">" + fill + "</CssParameter></Fill></PolygonSymbolizer></Rule>";
    }
}
