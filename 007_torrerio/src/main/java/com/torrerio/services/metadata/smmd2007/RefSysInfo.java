/*
 * Holds the reference system identifier as text alongside an MdCoRefSys child that carries the
 * projection details. JAXB fills both fields directly under field access and writes refSysID
 * first, as propOrder requires. Either field stays null when its element is absent.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The reference system information of SMMD 2007 metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"refSysID", "mdCoRefSys"})
@XmlRootElement(name = "refSysInfo")
public class RefSysInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement
    protected String refSysID;

    @XmlElement
    protected MdCoRefSys mdCoRefSys;

    public String getRefSysID() {
        return refSysID;
    }

    public void setRefSysID(String value) {
        this.refSysID = value;
    }

    public MdCoRefSys getMdCoRefSys() {
        return mdCoRefSys;
    }

    public void setMdCoRefSys(MdCoRefSys value) {
        this.mdCoRefSys = value;
    }
}
