/*
 * JAXB binding for dateType, which wraps one required CI_DateTypeCode code list element and is
 * bound by field.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The dateType element of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"ciDateTypeCode"})
@XmlRootElement(name = "dateType")
public class DateType {

    // The explicit name keeps the ISO tag CI_DateTypeCode, since the field name alone would give
    // ciDateTypeCode. Renaming the field does not change the XML.
    @XmlElement(name = "CI_DateTypeCode", required = true)
    protected CIDateTypeCode ciDateTypeCode;

    public CIDateTypeCode getCiDateTypeCode() {
        return ciDateTypeCode;
    }

    public void setCiDateTypeCode(CIDateTypeCode value) {
        this.ciDateTypeCode = value;
    }
}
