/*
 * JAXB binding for LI_Lineage, which holds one required statement child bound by field.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The LI_Lineage element of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"statement"})
@XmlRootElement(name = "LI_Lineage")
public class LILineage {

    // No name is given, so JAXB names the element statement after the field, and renaming the
    // field would change the XML tag.
    @XmlElement(required = true)
    protected Statement statement;

    public Statement getStatement() {
        return statement;
    }

    public void setStatement(Statement value) {
        this.statement = value;
    }
}
