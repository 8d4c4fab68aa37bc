package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Information required to enable contact with the responsible person and/or
 * organisation.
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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}phone"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}address"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}hoursOfService"/>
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
    "phone",
    "address",
    "hoursOfService"
})
@XmlRootElement(name = "CI_Contact")
public class CIContact {

    // FIELD access binds these fields directly, not through the accessors. Element names default
    // to the field names, which propOrder must repeat exactly. Renaming one without the other
    // makes JAXB context creation fail.
    @XmlElement(required = true)
    protected Phone phone;
    @XmlElement(required = true)
    protected Address address;
    // required only shapes the generated schema; a null field is simply omitted on output.
    @XmlElement(required = true)
    protected HoursOfService hoursOfService;

    /**
     * Gets the value of the phone property.
     * 
     * @return
     *     possible object is
     *     {@link Phone }
     *     
     */
    public Phone getPhone() {
        // Null when never set or when the element was absent from the input.
        return phone;
    }

    /**
     * Sets the value of the phone property.
     * 
     * @param value
     *     allowed object is
     *     {@link Phone }
     *     
     */
    public void setPhone(Phone value) {
        this.phone = value;
    }

    /**
     * Gets the value of the address property.
     * 
     * @return
     *     possible object is
     *     {@link Address }
     *     
     */
    public Address getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * 
     * @param value
     *     allowed object is
     *     {@link Address }
     *     
     */
    public void setAddress(Address value) {
        this.address = value;
    }

    /**
     * Gets the value of the hoursOfService property.
     * 
     * @return
     *     possible object is
     *     {@link HoursOfService }
     *     
     */
    public HoursOfService getHoursOfService() {
        return hoursOfService;
    }

    /**
     * Sets the value of the hoursOfService property.
     * 
     * @param value
     *     allowed object is
     *     {@link HoursOfService }
     *     
     */
    public void setHoursOfService(HoursOfService value) {
        this.hoursOfService = value;
    }

}
