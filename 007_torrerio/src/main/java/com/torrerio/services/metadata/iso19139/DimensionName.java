/*
 * JAXB binding for dimensionName, wrapping a single MD_DimensionNameTypeCode element that carries
 * the code list value and its attributes. The field is bound directly.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The dimensionName element of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"mdDimensionNameTypeCode"})
@XmlRootElement(name = "dimensionName")
public class DimensionName {

    // Without name=, JAXB would derive the tag mdDimensionNameTypeCode from the field.
    // required=true makes the element mandatory in a generated schema but does not stop the field
    // from being null in Java.
    @XmlElement(name = "MD_DimensionNameTypeCode", required = true)
    protected MDDimensionNameTypeCode mdDimensionNameTypeCode;

    public MDDimensionNameTypeCode getMdDimensionNameTypeCode() {
        return mdDimensionNameTypeCode;
    }

    public void setMdDimensionNameTypeCode(MDDimensionNameTypeCode value) {
        this.mdDimensionNameTypeCode = value;
    }
}
