/*
 * Stand-in for the JAXB binding of OGC SLD 1.0.0 (package net.opengis.sld.v_1_0_0) that the project
 * was built with; Maven Central serves no binding with these *Element class names. A working JAXB
 * binding of the SLD elements the project reads; filters use the served net.opengis.filter.v_1_0_0.
 */
package net.opengis.sld.v_1_0_0;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.namespace.QName;

/**
 * The elements of SLD 1.0.0, with the symbolizers in the substitution group of Symbolizer.
 */
@XmlRegistry
@XmlSeeAlso(net.opengis.filter.v_1_0_0.ObjectFactory.class)
public class ObjectFactory {

    static final String SLD = "http://www.opengis.net/sld";

    public StyledLayerDescriptorElement createStyledLayerDescriptorElement() {
        return new StyledLayerDescriptorElement();
    }

    public NamedLayerElement createNamedLayerElement() {
        return new NamedLayerElement();
    }

    public UserLayerElement createUserLayerElement() {
        return new UserLayerElement();
    }

    public NamedStyleElement createNamedStyleElement() {
        return new NamedStyleElement();
    }

    public UserStyleElement createUserStyleElement() {
        return new UserStyleElement();
    }

    public FeatureTypeStyleElement createFeatureTypeStyleElement() {
        return new FeatureTypeStyleElement();
    }

    public RuleElement createRuleElement() {
        return new RuleElement();
    }

    @XmlElementDecl(namespace = SLD, name = "Symbolizer")
    public JAXBElement<SymbolizerType> createSymbolizer(SymbolizerType value) {
        return new JAXBElement<SymbolizerType>(new QName(SLD, "Symbolizer"), SymbolizerType.class, value);
    }

    @XmlElementDecl(namespace = SLD, name = "LineSymbolizer", substitutionHeadNamespace = SLD, substitutionHeadName = "Symbolizer")
    public JAXBElement<LineSymbolizer> createLineSymbolizer(LineSymbolizer value) {
        return new JAXBElement<LineSymbolizer>(new QName(SLD, "LineSymbolizer"), LineSymbolizer.class, value);
    }

    @XmlElementDecl(namespace = SLD, name = "PolygonSymbolizer", substitutionHeadNamespace = SLD, substitutionHeadName = "Symbolizer")
    public JAXBElement<PolygonSymbolizer> createPolygonSymbolizer(PolygonSymbolizer value) {
        return new JAXBElement<PolygonSymbolizer>(new QName(SLD, "PolygonSymbolizer"), PolygonSymbolizer.class, value);
    }

    @XmlElementDecl(namespace = SLD, name = "PointSymbolizer", substitutionHeadNamespace = SLD, substitutionHeadName = "Symbolizer")
    public JAXBElement<PointSymbolizer> createPointSymbolizer(PointSymbolizer value) {
        return new JAXBElement<PointSymbolizer>(new QName(SLD, "PointSymbolizer"), PointSymbolizer.class, value);
    }

    @XmlElementDecl(namespace = SLD, name = "TextSymbolizer", substitutionHeadNamespace = SLD, substitutionHeadName = "Symbolizer")
    public JAXBElement<TextSymbolizer> createTextSymbolizer(TextSymbolizer value) {
        return new JAXBElement<TextSymbolizer>(new QName(SLD, "TextSymbolizer"), TextSymbolizer.class, value);
    }
}
