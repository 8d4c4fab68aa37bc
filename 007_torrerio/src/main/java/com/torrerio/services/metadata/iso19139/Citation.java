package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 *           This class follows ISO 19115 standards.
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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_Citation"/>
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
    "ciCitation"
})
@XmlRootElement(name = "citation")
public class Citation {

    // The element name is explicit because the default would be the field name ciCitation.
    // required only shapes the generated schema; a null field is omitted on output.
    @XmlElement(name = "CI_Citation", required = true)
    protected CICitation ciCitation;

    /**
     * Gets the value of the ciCitation property.
     * 
     * @return
     *     possible object is
     *     {@link CICitation }
     *     
     */
    public CICitation getCICitation() {
        // Null when never set or when the element was absent on input.
        return ciCitation;
    }

    /**
     * Sets the value of the ciCitation property.
     * 
     * @param value
     *     allowed object is
     *     {@link CICitation }
     *     
     */
    public void setCICitation(CICitation value) {
        this.ciCitation = value;
    }

}
