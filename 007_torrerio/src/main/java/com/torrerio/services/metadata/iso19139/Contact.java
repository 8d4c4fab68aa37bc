package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * ISO 19115 information identifying the responsible individual or organisation.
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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_ResponsibleParty"/>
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
    "ciResponsibleParty"
})
@XmlRootElement(name = "contact")
public class Contact {

    // The element name is given explicitly because the default would be the field name
    // ciResponsibleParty. required only shapes the generated schema; a null field is left out when
    // marshalled.
    @XmlElement(name = "CI_ResponsibleParty", required = true)
    protected CIResponsibleParty ciResponsibleParty;

    /**
     * Gets the value of the ciResponsibleParty property.
     * 
     * @return
     *     possible object is
     *     {@link CIResponsibleParty }
     *     
     */
    public CIResponsibleParty getCIResponsibleParty() {
        // Null when never set or when the element was absent on input.
        return ciResponsibleParty;
    }

    /**
     * Sets the value of the ciResponsibleParty property.
     * 
     * @param value
     *     allowed object is
     *     {@link CIResponsibleParty }
     *     
     */
    public void setCIResponsibleParty(CIResponsibleParty value) {
        this.ciResponsibleParty = value;
    }

}
