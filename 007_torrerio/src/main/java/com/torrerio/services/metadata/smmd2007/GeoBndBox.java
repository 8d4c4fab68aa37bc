/*
 * Holds a bounding box as four doubles, written in the order west, east, south, north as propOrder
 * requires. The setters store each value exactly as given.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The geographic bounding box (longitudes and latitudes) in SMMD 2007 metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"westBL", "eastBL", "southBL", "northBL"})
@XmlRootElement(name = "GeoBndBox")
public class GeoBndBox implements Serializable {

    private static final long serialVersionUID = 1L;

    // The fields are primitive doubles, so a side whose element is absent stays 0.0 and cannot be
    // told apart from a real zero. For example, a box read without northBL reports a north value
    // of 0.0.
    @XmlElement
    protected double westBL;

    @XmlElement
    protected double eastBL;

    @XmlElement
    protected double southBL;

    @XmlElement
    protected double northBL;

    public double getWestBL() {
        return westBL;
    }

    public void setWestBL(double value) {
        this.westBL = value;
    }

    public double getEastBL() {
        return eastBL;
    }

    public void setEastBL(double value) {
        this.eastBL = value;
    }

    public double getSouthBL() {
        return southBL;
    }

    public void setSouthBL(double value) {
        this.southBL = value;
    }

    public double getNorthBL() {
        return northBL;
    }

    public void setNorthBL(double value) {
        this.northBL = value;
    }
}
