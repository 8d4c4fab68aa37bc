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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "UserLayer")
public class UserLayerElement {

    @XmlElement(name = "Name")
    protected String name;

    @XmlElement(name = "UserStyle")
    protected List<UserStyleElement> userStyle;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public List<UserStyleElement> getUserStyle() {
        if (userStyle == null) {
            userStyle = new ArrayList<>();
        }
        return userStyle;
    }
}
