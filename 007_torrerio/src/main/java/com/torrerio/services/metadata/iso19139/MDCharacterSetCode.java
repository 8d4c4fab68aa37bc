/*
 * JAXB binding for the MD_CharacterSetCode code list element. value becomes the element text, and
 * codeList and codeListValue become attributes, all mapped straight from the fields.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The MD_CharacterSetCode code list value of ISO 19139.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "MD_CharacterSetCode")
public class MDCharacterSetCode {

    // As the @XmlValue property, this field is the element's text content, and only attribute
    // properties may sit beside it.
    @XmlValue
    protected String value;

    // anyURI only affects the schema type of the generated attribute, so the Java value remains a
    // String.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anyURI")
    protected String codeList;

    // The attribute name comes from the field, codeListValue, because none is given.
    @XmlAttribute(required = true)
    protected String codeListValue;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCodeList() {
        return codeList;
    }

    public void setCodeList(String value) {
        this.codeList = value;
    }

    public String getCodeListValue() {
        return codeListValue;
    }

    public void setCodeListValue(String value) {
        this.codeListValue = value;
    }
}
