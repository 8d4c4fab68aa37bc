package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Address of the responsible individual or organisation.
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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_Contact"/>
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
    "ciContact"
})
@XmlRootElement(name = "contactInfo")
public class ContactInfo {

    // The element name is explicit because the default would be the field name ciContact. required
    // only shapes the generated schema; a null field is omitted on output.
    @XmlElement(name = "CI_Contact", required = true)
    protected CIContact ciContact;

    /**
     * Gets the value of the ciContact property.
     * 
     * @return
     *     possible object is
     *     {@link CIContact }
     *     
     */
    public CIContact getCIContact() {
        // Null when never set or when the element was absent on input.
        return ciContact;
    }

    /**
     * Sets the value of the ciContact property.
     * 
     * @param value
     *     allowed object is
     *     {@link CIContact }
     *     
     */
    public void setCIContact(CIContact value) {
        this.ciContact = value;
    }

}
