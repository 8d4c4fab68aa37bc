/*
 * Forms the root of the metadata tree that JAXB reads and writes. From it, dataIdInfo leads
 * through DataIdent to the citation and extent, distInfo to the online source, refSysInfo to the
 * reference system, and spatRepInfo and serOpsOn to their own classes. Simple values such as the
 * file identifier, date stamp and createdBy are Strings, and propOrder fixes the order of all
 * children on output, with unknown elements last.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Metadata root element of the SMMD 2007 service metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"mdFileID", "mdDateSt", "dataIdInfo", "distInfo", "refSysInfo", "spatRepInfo", "serOpsOn", "createdBy", "any"})
@XmlRootElement(name = "Metadata")
public class Metadata implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement
    protected String mdFileID;

    // The date stamp is held as text with no parsing or format check, so any string is accepted
    // and written back unchanged.
    @XmlElement
    protected String mdDateSt;

    @XmlElement
    protected DataIdInfo dataIdInfo;

    @XmlElement
    protected DistInfo distInfo;

    @XmlElement
    protected RefSysInfo refSysInfo;

    @XmlElement
    protected SpatRepInfo spatRepInfo;

    @XmlElement
    protected SerOpsOn serOpsOn;

    @XmlElement
    protected String createdBy;

    /** Child elements without a class of their own in this package. */
    @XmlAnyElement
    protected List<Object> any;

    public String getMdFileID() {
        return mdFileID;
    }

    public void setMdFileID(String value) {
        this.mdFileID = value;
    }

    public String getMdDateSt() {
        return mdDateSt;
    }

    public void setMdDateSt(String value) {
        this.mdDateSt = value;
    }

    public DataIdInfo getDataIdInfo() {
        return dataIdInfo;
    }

    public void setDataIdInfo(DataIdInfo value) {
        this.dataIdInfo = value;
    }

    public DistInfo getDistInfo() {
        return distInfo;
    }

    public void setDistInfo(DistInfo value) {
        this.distInfo = value;
    }

    public RefSysInfo getRefSysInfo() {
        return refSysInfo;
    }

    public void setRefSysInfo(RefSysInfo value) {
        this.refSysInfo = value;
    }

    public SpatRepInfo getSpatRepInfo() {
        return spatRepInfo;
    }

    public void setSpatRepInfo(SpatRepInfo value) {
        this.spatRepInfo = value;
    }

    public SerOpsOn getSerOpsOn() {
        return serOpsOn;
    }

    public void setSerOpsOn(SerOpsOn value) {
        this.serOpsOn = value;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String value) {
        this.createdBy = value;
    }

    // Lazily created and never null. The returned list is the field itself, so entries added to it
    // show up when the object is marshalled.
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return any;
    }
}
