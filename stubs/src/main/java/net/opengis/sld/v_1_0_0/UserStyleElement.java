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

@XmlRootElement(name = "UserStyle", namespace = UserStyleElement.SLD_NAMESPACE)
@XmlAccessorType(XmlAccessType.FIELD)
public class UserStyleElement {

    static final String SLD_NAMESPACE = "http://www.opengis.net/sld";

    @XmlElement(name = "Name", namespace = SLD_NAMESPACE)
    protected String name;

    @XmlElement(name = "Title", namespace = SLD_NAMESPACE)
    protected String title;

    @XmlElement(name = "Abstract", namespace = SLD_NAMESPACE)
    protected String _abstract;

    @XmlElement(name = "IsDefault", namespace = SLD_NAMESPACE)
    protected Boolean isDefault;

    @XmlElement(name = "FeatureTypeStyle", namespace = SLD_NAMESPACE)
    protected List<FeatureTypeStyleElement> featureTypeStyle;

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

    public String getAbstract() {
        return _abstract;
    }

    public void setAbstract(String value) {
        this._abstract = value;
    }

    public Boolean isIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean value) {
        this.isDefault = value;
    }

    public List<FeatureTypeStyleElement> getFeatureTypeStyle() {
        if (featureTypeStyle == null) {
            featureTypeStyle = new ArrayList<FeatureTypeStyleElement>();
        }
        return featureTypeStyle;
    }
}
