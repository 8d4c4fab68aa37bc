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
@XmlType(name = "LineSymbolizer")
public class LineSymbolizer extends SymbolizerType {

    @XmlElement(name = "Stroke")
    protected StrokeElement stroke;

    public StrokeElement getStroke() {
        return stroke;
    }

    public void setStroke(StrokeElement value) {
        this.stroke = value;
    }
}
