/*
 * Holds the extent of the data for JAXB binding, and its only child, geoEle, leads on through
 * GeoEle to the bounding box. The class is Serializable so the tree can travel as Java objects,
 * and the fixed serialVersionUID keeps that identifier constant when the class changes.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The extent of the data in SMMD 2007 metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"geoEle"})
@XmlRootElement(name = "dataExt")
public class DataExt implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement
    protected GeoEle geoEle;

    public GeoEle getGeoEle() {
        return geoEle;
    }

    public void setGeoEle(GeoEle value) {
        this.geoEle = value;
    }
}
