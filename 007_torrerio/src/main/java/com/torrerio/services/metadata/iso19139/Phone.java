/*
 * Binds a phone element holding one CI_Telephone child. With field access, JAXB reads and writes
 * ciTelephone directly, and the getter and setter pass the same reference through to Java callers
 * unchanged.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The phone element of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"ciTelephone"})
@XmlRootElement(name = "phone")
public class Phone {

    @XmlElement(name = "CI_Telephone", required = true)
    protected CITelephone ciTelephone;

    public CITelephone getCiTelephone() {
        return ciTelephone;
    }

    public void setCiTelephone(CITelephone value) {
        this.ciTelephone = value;
    }
}
