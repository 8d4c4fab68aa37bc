/*
 * Maps GML FeatureCollection content for JAXB. It builds on the inherited collection base and
 * holds an ordered list of featureMember elements, each wrapping a FeaturePropertyType. The list
 * is created lazily by getFeatureMember, which setFeatureMember also uses. Until first access, or
 * after unsetFeatureMember, the field is null.
 */
package com.torrerio.services.gml212;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

import net.opengis.gml.v_2_1_2.AbstractFeatureCollectionBaseType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FeatureCollectionType", propOrder = {
        "featureMember"
})
public class FeatureCollectionType extends AbstractFeatureCollectionBaseType {
    private static final String NAMESPACE_URI = "http://www.opengis.net/gml";

    // Each entry is a JAXBElement, so JAXB matches every child by element name through the
    // registry's element declarations and keeps its QName with the value.
    @XmlElementRef(name = "featureMember", namespace = NAMESPACE_URI, type = JAXBElement.class)
    protected List<JAXBElement<FeaturePropertyType>> featureMember;

    public List<JAXBElement<FeaturePropertyType>> getFeatureMember() {
        if (featureMember == null) {
            featureMember = new ArrayList<>();
        }
        return featureMember;
    }

    public boolean isSetFeatureMember() {
        // An empty list counts as unset, just like null, so a collection with no members reports
        // false.
        return ((this.featureMember != null) && (!this.featureMember.isEmpty()));
    }

    public void unsetFeatureMember() {
        this.featureMember = null;
    }

    public void setFeatureMember(List<JAXBElement<FeaturePropertyType>> value) {
        // Appends to the current list instead of replacing it: two calls with two members each
        // leave four. A null value makes addAll throw.
        this.getFeatureMember().addAll(value);
    }

    @Override
    public Object createNewInstance() {
        return new FeatureCollectionType();
    }
}
