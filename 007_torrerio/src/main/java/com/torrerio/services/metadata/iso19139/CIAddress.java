package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Location of the responsible individual or organisation.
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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}deliveryPoint"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}city"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}administrativeArea"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}postalCode"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}country"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}electronicMailAddress"/>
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
    "deliveryPoint",
    "city",
    "administrativeArea",
    "postalCode",
    "country",
    "electronicMailAddress"
})
@XmlRootElement(name = "CI_Address")
public class CIAddress {

    // With FIELD access the binding reads these fields directly and bypasses the accessors.
    // Element names default to the field names, and propOrder must list the fields by these same
    // names. Renaming a field without updating propOrder makes building the JAXB context fail. The
    // listed order is also the order of the child elements on output.
    @XmlElement(required = true)
    protected DeliveryPoint deliveryPoint;
    @XmlElement(required = true)
    protected City city;
    @XmlElement(required = true)
    protected AdministrativeArea administrativeArea;
    @XmlElement(required = true)
    protected PostalCode postalCode;
    @XmlElement(required = true)
    protected Country country;
    // required on each field only shapes the generated schema. A null field is left out when
    // marshalled rather than rejected, so a partially filled address still marshals.
    @XmlElement(required = true)
    protected ElectronicMailAddress electronicMailAddress;

    /**
     * Gets the value of the deliveryPoint property.
     * 
     * @return
     *     possible object is
     *     {@link DeliveryPoint }
     *     
     */
    public DeliveryPoint getDeliveryPoint() {
        // Every getter here returns null when the property was never set or the element was absent
        // from the input.
        return deliveryPoint;
    }

    /**
     * Sets the value of the deliveryPoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeliveryPoint }
     *     
     */
    public void setDeliveryPoint(DeliveryPoint value) {
        // Setters accept null, which drops the element from the next marshalled output.
        this.deliveryPoint = value;
    }

    /**
     * Gets the value of the city property.
     * 
     * @return
     *     possible object is
     *     {@link City }
     *     
     */
    public City getCity() {
        return city;
    }

    /**
     * Sets the value of the city property.
     * 
     * @param value
     *     allowed object is
     *     {@link City }
     *     
     */
    public void setCity(City value) {
        this.city = value;
    }

    /**
     * Gets the value of the administrativeArea property.
     * 
     * @return
     *     possible object is
     *     {@link AdministrativeArea }
     *     
     */
    public AdministrativeArea getAdministrativeArea() {
        return administrativeArea;
    }

    /**
     * Sets the value of the administrativeArea property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdministrativeArea }
     *     
     */
    public void setAdministrativeArea(AdministrativeArea value) {
        this.administrativeArea = value;
    }

    /**
     * Gets the value of the postalCode property.
     * 
     * @return
     *     possible object is
     *     {@link PostalCode }
     *     
     */
    public PostalCode getPostalCode() {
        return postalCode;
    }

    /**
     * Sets the value of the postalCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link PostalCode }
     *     
     */
    public void setPostalCode(PostalCode value) {
        this.postalCode = value;
    }

    /**
     * Gets the value of the country property.
     * 
     * @return
     *     possible object is
     *     {@link Country }
     *     
     */
    public Country getCountry() {
        return country;
    }

    /**
     * Sets the value of the country property.
     * 
     * @param value
     *     allowed object is
     *     {@link Country }
     *     
     */
    public void setCountry(Country value) {
        this.country = value;
    }

    /**
     * Gets the value of the electronicMailAddress property.
     * 
     * @return
     *     possible object is
     *     {@link ElectronicMailAddress }
     *     
     */
    public ElectronicMailAddress getElectronicMailAddress() {
        return electronicMailAddress;
    }

    /**
     * Sets the value of the electronicMailAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link ElectronicMailAddress }
     *     
     */
    public void setElectronicMailAddress(ElectronicMailAddress value) {
        this.electronicMailAddress = value;
    }

}
