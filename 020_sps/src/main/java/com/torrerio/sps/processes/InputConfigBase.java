/*
 * Extends Config with a single required flag, which JAXB writes as an "isRequired" element and
 * which defaults to false.
 */
package com.torrerio.sps.processes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class InputConfigBase extends Config {
    /**
     * 是否必需处理项
     */
    @XmlElement(name = "isRequired")
    protected boolean isRequired = false;

    public InputConfigBase() {
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

}
