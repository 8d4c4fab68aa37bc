/*
 * JAXB binding for dimensionSize, carrying its number in one gco Integer child.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The dimensionSize element of ISO 19139: a gco:Integer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"integer"})
@XmlRootElement(name = "dimensionSize")
public class DimensionSize {

    // A boxed Integer, so the value can be null, in which case JAXB leaves the child out when
    // marshalling. The explicit name and gco namespace give the tag Integer instead of the
    // field-derived integer.
    @XmlElement(name = "Integer", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected Integer integer;

    public Integer getInteger() {
        return integer;
    }

    public void setInteger(Integer value) {
        this.integer = value;
    }
}
