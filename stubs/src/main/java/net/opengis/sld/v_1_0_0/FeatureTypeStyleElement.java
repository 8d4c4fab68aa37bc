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
@XmlRootElement(name = "FeatureTypeStyle")
public class FeatureTypeStyleElement {

    @XmlElement(name = "Name")
    protected String name;

    @XmlElement(name = "Title")
    protected String title;

    @XmlElement(name = "Abstract")
    protected String _abstract;

    @XmlElement(name = "FeatureTypeName")
    protected String featureTypeName;

    @XmlElement(name = "Rule")
    protected List<RuleElement> rule;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String get_abstract() {
        return _abstract;
    }

    public void set_abstract(String value) {
        this._abstract = value;
    }

    public String getFeatureTypeName() {
        return featureTypeName;
    }

    public void setFeatureTypeName(String value) {
        this.featureTypeName = value;
    }

    public List<RuleElement> getRule() {
        if (rule == null) {
            rule = new ArrayList<>();
        }
        return rule;
    }
}
