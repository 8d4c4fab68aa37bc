/*
 * Stand-in for the JAXB binding of OGC SLD 1.0.0 (package net.opengis.sld.v_1_0_0) that the project
 * was built with; Maven Central serves no binding with these *Element class names. A working JAXB
 * binding of the SLD elements the project reads; filters use the served net.opengis.filter.v_1_0_0.
 */
package net.opengis.sld.v_1_0_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TextSymbolizer")
public class TextSymbolizer extends SymbolizerType {

    @XmlElement(name = "Label")
    protected ParameterValueType label;

    @XmlElement(name = "Fill")
    protected FillElement fill;

    public ParameterValueType getLabel() {
        return label;
    }

    public void setLabel(ParameterValueType value) {
        this.label = value;
    }

    public FillElement getFill() {
        return fill;
    }

    public void setFill(FillElement value) {
        this.fill = value;
    }
}
