/*
 * Sits between the extent and its bounding box: DataExt holds a GeoEle, whose one child, bound
 * under the element name GeoBndBox, holds the four coordinates. JAXB uses the field directly, and
 * the accessors pass the object through unchanged.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The geographic element of the extent in SMMD 2007 metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"geoBndBox"})
@XmlRootElement(name = "geoEle")
public class GeoEle implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "GeoBndBox")
    protected GeoBndBox geoBndBox;

    public GeoBndBox getGeoBndBox() {
        return geoBndBox;
    }

    public void setGeoBndBox(GeoBndBox value) {
        this.geoBndBox = value;
    }
}
