/*
 * Binds a presentationForm element that wraps a single CI_PresentationFormCode object. JAXB reads
 * and fills the field directly, and the accessors pass the object through without copying or
 * checking it.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The presentationForm element of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"ciPresentationFormCode"})
@XmlRootElement(name = "presentationForm")
public class PresentationForm {

    // The element name is given explicitly because the XML name differs from the Java field name.
    @XmlElement(name = "CI_PresentationFormCode", required = true)
    protected CIPresentationFormCode ciPresentationFormCode;

    public CIPresentationFormCode getCiPresentationFormCode() {
        return ciPresentationFormCode;
    }

    public void setCiPresentationFormCode(CIPresentationFormCode value) {
        this.ciPresentationFormCode = value;
    }
}
