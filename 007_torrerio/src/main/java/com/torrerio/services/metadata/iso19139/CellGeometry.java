package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Cell Geometry.
 * 
 * <p>Java class for anonymous complex type.</p>
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_CellGeometryCode"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdCellGeometryCode"
})
@XmlRootElement(name = "cellGeometry")
public class CellGeometry {

    // The element name is explicit because the default would be the field name mdCellGeometryCode.
    // required only shapes the generated schema; a null field is omitted on output.
    @XmlElement(name = "MD_CellGeometryCode", required = true)
    protected MDCellGeometryCode mdCellGeometryCode;

    /**
     * Gets the value of the mdCellGeometryCode property.
     * 
     * @return
     *     possible object is
     *     {@link MDCellGeometryCode }
     *     
     */
    public MDCellGeometryCode getMDCellGeometryCode() {
        // Null when never set or when the element was absent on input.
        return mdCellGeometryCode;
    }

    /**
     * Sets the value of the mdCellGeometryCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link MDCellGeometryCode }
     *     
     */
    public void setMDCellGeometryCode(MDCellGeometryCode value) {
        this.mdCellGeometryCode = value;
    }

}
