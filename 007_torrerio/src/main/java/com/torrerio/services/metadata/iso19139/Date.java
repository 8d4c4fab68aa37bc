/*
 * JAXB binding for the date element, whose value is one gco Date child kept as text.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The date element of ISO 19139: a gco:Date (yyyy-MM-dd).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"date"})
@XmlRootElement(name = "date")
public class Date {

    // Held as a String, so no parsing or checking of the yyyy-MM-dd form happens here and the text
    // is written as given. Inside this package the name Date means this class unless
    // java.util.Date is imported by name.
    @XmlElement(name = "Date", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected String date;

    public String getDate() {
        return date;
    }

    public void setDate(String value) {
        this.date = value;
    }
}
