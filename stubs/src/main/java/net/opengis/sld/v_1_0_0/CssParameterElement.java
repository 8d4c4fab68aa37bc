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
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CssParameter")
public class CssParameterElement {

    @XmlMixed
    @XmlAnyElement(lax = true)
    protected List<Object> content;

    @XmlAttribute(name = "name", namespace = "", required = true)
    protected String name;

    public List<Object> getContent() {
        if (content == null) {
            content = new ArrayList<>();
        }
        return content;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
