/*
 * JAXB binding for MD_Dimension with two required children. propOrder writes dimensionName before
 * dimensionSize whatever the field order.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The MD_Dimension element of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"dimensionName", "dimensionSize"})
@XmlRootElement(name = "MD_Dimension")
public class MDDimension {

    // No name is given, so the child tags come from the field names dimensionName and
    // dimensionSize, and renaming either field changes the XML.
    @XmlElement(required = true)
    protected DimensionName dimensionName;

    // Like dimensionName, this field is mandatory in a generated schema but may still be null in
    // Java.
    @XmlElement(required = true)
    protected DimensionSize dimensionSize;

    public DimensionName getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(DimensionName value) {
        this.dimensionName = value;
    }

    public DimensionSize getDimensionSize() {
        return dimensionSize;
    }

    public void setDimensionSize(DimensionSize value) {
        this.dimensionSize = value;
    }
}
