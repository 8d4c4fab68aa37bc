/*
 * Binds a role element that wraps exactly one CI_RoleCode object. JAXB reaches the field directly
 * under field access, and the accessors hand the same object back and forth without checks.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The role element of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"ciRoleCode"})
@XmlRootElement(name = "role")
public class Role {

    @XmlElement(name = "CI_RoleCode", required = true)
    protected CIRoleCode ciRoleCode;

    public CIRoleCode getCiRoleCode() {
        return ciRoleCode;
    }

    public void setCiRoleCode(CIRoleCode value) {
        this.ciRoleCode = value;
    }
}
