package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Full name of the character coding standard used for the metadata set limited
 * to one of the character sets in ISO/IEC 10646-1.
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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_CharacterSetCode"/>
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
    "mdCharacterSetCode"
})
@XmlRootElement(name = "characterSet")
public class CharacterSet {

    // The element name is given explicitly because the default would be the field name
    // mdCharacterSetCode. required only shapes the generated schema; nothing here rejects null,
    // and a null field is left out on output.
    @XmlElement(name = "MD_CharacterSetCode", required = true)
    protected MDCharacterSetCode mdCharacterSetCode;

    /**
     * Gets the value of the mdCharacterSetCode property.
     * 
     * @return
     *     possible object is
     *     {@link MDCharacterSetCode }
     *     
     */
    public MDCharacterSetCode getMDCharacterSetCode() {
        // Null when never set or when the element was absent on input.
        return mdCharacterSetCode;
    }

    /**
     * Sets the value of the mdCharacterSetCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link MDCharacterSetCode }
     *     
     */
    public void setMDCharacterSetCode(MDCharacterSetCode value) {
        this.mdCharacterSetCode = value;
    }

}
