/*
 * Stand-in for the JAXB binding of OGC SLD 1.0.0 (package net.opengis.sld.v_1_0_0) that the project
 * was built with; Maven Central serves no binding with these *Element class names. A working JAXB
 * binding of the SLD elements the project reads; filters use the served net.opengis.filter.v_1_0_0.
 */
package net.opengis.sld.v_1_0_0;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Graphic")
public class GraphicElement {

    @XmlElements({@XmlElement(name = "ExternalGraphic", type = ExternalGraphicElement.class),
            @XmlElement(name = "Mark", type = MarkElement.class)})
    protected List<Object> externalGraphicOrMark;

    @XmlElement(name = "Opacity")
    protected ParameterValueType opacity;

    @XmlElement(name = "Size")
    protected ParameterValueType size;

    @XmlElement(name = "Rotation")
    protected ParameterValueType rotation;

    public List<Object> getExternalGraphicOrMark() {
        if (externalGraphicOrMark == null) {
            externalGraphicOrMark = new ArrayList<>();
        }
        return externalGraphicOrMark;
    }

    public ParameterValueType getOpacity() {
        return opacity;
    }

    public void setOpacity(ParameterValueType value) {
        this.opacity = value;
    }

    public ParameterValueType getSize() {
        return size;
    }

    public void setSize(ParameterValueType value) {
        this.size = value;
    }

    public ParameterValueType getRotation() {
        return rotation;
    }

    public void setRotation(ParameterValueType value) {
        this.rotation = value;
    }
}
