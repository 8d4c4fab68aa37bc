/*
 * Binds a scope element around a single DQ_Scope child. JAXB sets dqScope directly under field
 * access, and the accessors pass the object through unchanged.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The scope element of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"dqScope"})
@XmlRootElement(name = "scope")
public class Scope {

    @XmlElement(name = "DQ_Scope", required = true)
    protected DQScope dqScope;

    public DQScope getDqScope() {
        return dqScope;
    }

    public void setDqScope(DQScope value) {
        this.dqScope = value;
    }
}
