package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Standardized resource reference.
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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}title"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}date"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}edition"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}presentationForm"/>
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
    "title",
    "date",
    "edition",
    "presentationForm"
})
@XmlRootElement(name = "CI_Citation")
public class CICitation {

    // Element names default to the field names, and propOrder refers to these same names. A rename
    // must change both, or the JAXB context fails to build. The order listed there is the output
    // order of the child elements.
    @XmlElement(required = true)
    protected Title title;
    // Date is not imported from java.util, so it names the type of this package.
    @XmlElement(required = true)
    protected Date date;
    @XmlElement(required = true)
    protected Edition edition;
    // required only shapes the generated schema; a null field is omitted when marshalled.
    @XmlElement(required = true)
    protected PresentationForm presentationForm;

    /**
     * Gets the value of the title property.
     * 
     * @return
     *     possible object is
     *     {@link Title }
     *     
     */
    public Title getTitle() {
        // Getters return null when the property was never set or the element was missing on input.
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *     allowed object is
     *     {@link Title }
     *     
     */
    public void setTitle(Title value) {
        this.title = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setDate(Date value) {
        this.date = value;
    }

    /**
     * Gets the value of the edition property.
     * 
     * @return
     *     possible object is
     *     {@link Edition }
     *     
     */
    public Edition getEdition() {
        return edition;
    }

    /**
     * Sets the value of the edition property.
     * 
     * @param value
     *     allowed object is
     *     {@link Edition }
     *     
     */
    public void setEdition(Edition value) {
        this.edition = value;
    }

    /**
     * Gets the value of the presentationForm property.
     * 
     * @return
     *     possible object is
     *     {@link PresentationForm }
     *     
     */
    public PresentationForm getPresentationForm() {
        return presentationForm;
    }

    /**
     * Sets the value of the presentationForm property.
     * 
     * @param value
     *     allowed object is
     *     {@link PresentationForm }
     *     
     */
    public void setPresentationForm(PresentationForm value) {
        this.presentationForm = value;
    }

}
