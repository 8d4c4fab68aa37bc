package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Restrictions on the access and use of a resource or metadata.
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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_RestrictionCode"/>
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
    "mdRestrictionCode"
})
@XmlRootElement(name = "accessConstraints")
public class AccessConstraints {

    // The element name is given explicitly because the default would be the field name
    // mdRestrictionCode. required only shapes the generated schema; nothing here rejects null, and
    // a null field is left out when marshalled.
    @XmlElement(name = "MD_RestrictionCode", required = true)
    protected MDRestrictionCode mdRestrictionCode;

    /**
     * Gets the value of the mdRestrictionCode property.
     * 
     * @return
     *     possible object is
     *     {@link MDRestrictionCode }
     *     
     */
    public MDRestrictionCode getMDRestrictionCode() {
        // Null when never set or when the element was absent from the unmarshalled input.
        return mdRestrictionCode;
    }

    /**
     * Sets the value of the mdRestrictionCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link MDRestrictionCode }
     *     
     */
    public void setMDRestrictionCode(MDRestrictionCode value) {
        this.mdRestrictionCode = value;
    }

}
