/*
 * Holds the identification part of the metadata: a citation, abstract, purpose, keyword, resource
 * type and extent, followed by any further child elements. propOrder fixes the order in which JAXB
 * writes these children, with the catch-all list last so the named elements come first. idCitation
 * leads on to IdCitation and dataExt to DataExt.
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
 * The data identification of SMMD 2007 metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"idCitation", "idAbs", "idPurp", "keyword", "resType", "dataExt", "any"})
@XmlRootElement(name = "DataIdent")
public class DataIdent implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement
    protected IdCitation idCitation;

    // Abstract, purpose, keyword and resource type are kept as plain text with no wrapper class.
    @XmlElement
    protected String idAbs;

    @XmlElement
    protected String idPurp;

    @XmlElement
    protected String keyword;

    @XmlElement
    protected String resType;

    @XmlElement
    protected DataExt dataExt;

    /** Child elements without a class of their own in this package. */
    @XmlAnyElement
    protected List<Object> any;

    public IdCitation getIdCitation() {
        return idCitation;
    }

    public void setIdCitation(IdCitation value) {
        this.idCitation = value;
    }

    public String getIdAbs() {
        return idAbs;
    }

    public void setIdAbs(String value) {
        this.idAbs = value;
    }

    public String getIdPurp() {
        return idPurp;
    }

    public void setIdPurp(String value) {
        this.idPurp = value;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String value) {
        this.keyword = value;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String value) {
        this.resType = value;
    }

    public DataExt getDataExt() {
        return dataExt;
    }

    public void setDataExt(DataExt value) {
        this.dataExt = value;
    }

    // Creates the list on first call, so the result is never null. The returned list is the live
    // field, and since there is no setter, callers add or remove entries on it directly.
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return any;
    }
}
