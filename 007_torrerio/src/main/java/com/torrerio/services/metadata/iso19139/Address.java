/*
 * JAXB binding for the address element, which wraps one required CI_Address child. Under FIELD
 * access JAXB reads and writes the field directly, so the getter and setter serve only Java
 * callers.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The address element of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"ciAddress"})
@XmlRootElement(name = "address")
public class Address {

    // The explicit name keeps the ISO tag CI_Address, since the field name alone would give
    // ciAddress. required=true makes the child mandatory in a generated schema.
    @XmlElement(name = "CI_Address", required = true)
    protected CIAddress ciAddress;

    public CIAddress getCiAddress() {
        return ciAddress;
    }

    public void setCiAddress(CIAddress value) {
        this.ciAddress = value;
    }
}
