/*
 * JAXB binding for the level element, which wraps one required MD_ScopeCode code list element.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The level element of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"mdScopeCode"})
@XmlRootElement(name = "level")
public class Level {

    // The explicit name keeps the ISO tag MD_ScopeCode, since the field name would give
    // mdScopeCode.
    @XmlElement(name = "MD_ScopeCode", required = true)
    protected MDScopeCode mdScopeCode;

    public MDScopeCode getMdScopeCode() {
        return mdScopeCode;
    }

    public void setMdScopeCode(MDScopeCode value) {
        this.mdScopeCode = value;
    }
}
