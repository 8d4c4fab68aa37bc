/*
 * Carries the title of the cited resource as a String, plus a catch-all list for every other child
 * of the citation. propOrder puts resTitle before the list, so on output the title is written
 * ahead of any extra elements kept in the list.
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
 * The citation of the resource in SMMD 2007 metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"resTitle", "any"})
@XmlRootElement(name = "idCitation")
public class IdCitation implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement
    protected String resTitle;

    /** Child elements without a class of their own in this package. */
    @XmlAnyElement
    protected List<Object> any;

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String value) {
        this.resTitle = value;
    }

    // Created lazily on first call, so it is never null. The caller edits the live list, as there
    // is no setter.
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return any;
    }
}
