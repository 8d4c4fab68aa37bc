/*
 * Wraps one DataIdent child, written under the capitalised element name DataIdent, inside a
 * dataIdInfo element. Like the other classes here, it is Serializable with a fixed
 * serialVersionUID, and JAXB reaches the field directly because access is by field.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The data identification information of SMMD 2007 metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"dataIdent"})
@XmlRootElement(name = "dataIdInfo")
public class DataIdInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "DataIdent")
    protected DataIdent dataIdent;

    public DataIdent getDataIdent() {
        return dataIdent;
    }

    public void setDataIdent(DataIdent value) {
        this.dataIdent = value;
    }
}
