/*
 * JAXB binding for linkage, whose address is held as text in one URL child.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The linkage element of ISO 19139: a gmd:URL.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"url"})
@XmlRootElement(name = "linkage")
public class Linkage {

    // The name URL is explicit, because the field alone would give url. The value is a plain
    // String, so it is not parsed or checked here.
    @XmlElement(name = "URL", required = true)
    protected String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }
}
