/*
 * JAXB binding for lineage, wrapping a single required LI_Lineage element whose field JAXB binds
 * directly.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The lineage element of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"liLineage"})
@XmlRootElement(name = "lineage")
public class Lineage {

    // name keeps the tag LI_Lineage, since the default from the field would be liLineage. The
    // element is mandatory in a generated schema.
    @XmlElement(name = "LI_Lineage", required = true)
    protected LILineage liLineage;

    public LILineage getLiLineage() {
        return liLineage;
    }

    public void setLiLineage(LILineage value) {
        this.liLineage = value;
    }
}
