/*
 * Binds the distribution information, which carries a single onLineSrc child that leads on to
 * OnLineSrc and its linkage. Access is by field, so JAXB sets onLineSrc directly, and the class is
 * Serializable with a fixed serialVersionUID.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The distribution information of SMMD 2007 metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"onLineSrc"})
@XmlRootElement(name = "distInfo")
public class DistInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement
    protected OnLineSrc onLineSrc;

    public OnLineSrc getOnLineSrc() {
        return onLineSrc;
    }

    public void setOnLineSrc(OnLineSrc value) {
        this.onLineSrc = value;
    }
}
