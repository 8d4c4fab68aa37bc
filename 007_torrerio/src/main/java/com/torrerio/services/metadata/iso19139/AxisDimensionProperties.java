package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Dimension properties.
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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_Dimension"/>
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
    "mdDimension"
})
@XmlRootElement(name = "axisDimensionProperties")
public class AxisDimensionProperties {

    // The element name is given explicitly because the default would be the field name
    // mdDimension. required only shapes the generated schema; a null field is simply omitted on
    // output.
    @XmlElement(name = "MD_Dimension", required = true)
    protected MDDimension mdDimension;

    /**
     * Gets the value of the mdDimension property.
     * 
     * @return
     *     possible object is
     *     {@link MDDimension }
     *     
     */
    public MDDimension getMDDimension() {
        // Null when never set or when the element was absent from the input.
        return mdDimension;
    }

    /**
     * Sets the value of the mdDimension property.
     * 
     * @param value
     *     allowed object is
     *     {@link MDDimension }
     *     
     */
    public void setMDDimension(MDDimension value) {
        this.mdDimension = value;
    }

}
