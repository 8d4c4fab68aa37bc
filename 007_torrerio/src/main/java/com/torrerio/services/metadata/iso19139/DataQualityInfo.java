package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Quality information for the data.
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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}DQ_DataQuality"/>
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
    "dqDataQuality"
})
@XmlRootElement(name = "dataQualityInfo")
public class DataQualityInfo {

    // The element name is explicit because the default would be the field name dqDataQuality.
    // required only shapes the generated schema; a null field is omitted on output.
    @XmlElement(name = "DQ_DataQuality", required = true)
    protected DQDataQuality dqDataQuality;

    /**
     * Gets the value of the dqDataQuality property.
     * 
     * @return
     *     possible object is
     *     {@link DQDataQuality }
     *     
     */
    public DQDataQuality getDQDataQuality() {
        // Null when never set or when the element was absent on input.
        return dqDataQuality;
    }

    /**
     * Sets the value of the dqDataQuality property.
     * 
     * @param value
     *     allowed object is
     *     {@link DQDataQuality }
     *     
     */
    public void setDQDataQuality(DQDataQuality value) {
        this.dqDataQuality = value;
    }

}
