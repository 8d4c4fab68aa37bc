/*
 * Models one GML feature association. Alongside the inherited association content it carries a
 * single optional geometry element. The geometry is held as a JAXBElement, so any element that can
 * substitute for _Geometry may appear and keep its own name.
 */
package com.torrerio.services.gml212;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

import net.opengis.gml.v_2_1_2.AbstractGeometryType;
import net.opengis.gml.v_2_1_2.FeatureAssociationType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FeaturePropertyType", propOrder = {
        "geometry"
})
public class FeaturePropertyType extends FeatureAssociationType {
    private static final String NAMESPACE_URI = "http://www.opengis.net/gml";

    // Null means no geometry child is present; isSetGeometry reports exactly that.
    @XmlElementRef(name = "_Geometry", namespace = NAMESPACE_URI, type = JAXBElement.class)
    protected JAXBElement<? extends AbstractGeometryType> geometry;

    public JAXBElement<? extends AbstractGeometryType> getGeometry() {
        return this.geometry;
    }

    public void setGeometry(JAXBElement<? extends AbstractGeometryType> value) {
        this.geometry = value;
    }

    public boolean isSetGeometry() {
        return (this.geometry != null);
    }
}
