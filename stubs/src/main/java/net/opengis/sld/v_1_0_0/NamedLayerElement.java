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
@XmlRootElement(name = "NamedLayer")
public class NamedLayerElement {

    @XmlElement(name = "Name")
    protected String name;

    @XmlElements({@XmlElement(name = "NamedStyle", type = NamedStyleElement.class),
            @XmlElement(name = "UserStyle", type = UserStyleElement.class)})
    protected List<Object> namedStyleOrUserStyle;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public List<Object> getNamedStyleOrUserStyle() {
        if (namedStyleOrUserStyle == null) {
            namedStyleOrUserStyle = new ArrayList<>();
        }
        return namedStyleOrUserStyle;
    }
}
