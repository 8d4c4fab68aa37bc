/*
 * JAXB binding for deliveryPoint, one line of a postal address, held as text in a single gco
 * CharacterString child that JAXB fills through the field.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The deliveryPoint element of ISO 19139: a gco:CharacterString.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"characterString"})
@XmlRootElement(name = "deliveryPoint")
public class DeliveryPoint {

    // The tag name and gco namespace are fixed here. Relying on the defaults would yield
    // characterString in the default namespace, which does not match the ISO form.
    @XmlElement(name = "CharacterString", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected String characterString;

    public String getCharacterString() {
        return characterString;
    }

    public void setCharacterString(String value) {
        this.characterString = value;
    }
}
