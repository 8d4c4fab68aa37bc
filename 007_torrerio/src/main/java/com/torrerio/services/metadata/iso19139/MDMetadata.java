/*
 * JAXB binding for the MD_Metadata root. Four typed, required children are written in propOrder
 * order: characterSet, contact, dateStamp, dataQualityInfo. Any other child elements are collected
 * in any and written after them. Fields are bound directly, and any has no setter, so callers
 * change it only through the list that getAny returns.
 */
package com.torrerio.services.metadata.iso19139;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The MD_Metadata root element of ISO 19139. Elements without a class of their own in this package
 * are kept as DOM elements in {@code any}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"characterSet", "contact", "dateStamp", "dataQualityInfo", "any"})
@XmlRootElement(name = "MD_Metadata")
public class MDMetadata {

    @XmlElement(required = true)
    protected CharacterSet characterSet;
    @XmlElement(required = true)
    protected Contact contact;
    // dateStamp reuses the Date binding, so its text is a gco Date string kept as given.
    @XmlElement(required = true)
    protected Date dateStamp;
    @XmlElement(required = true)
    protected DataQualityInfo dataQualityInfo;
    // @XmlAnyElement without lax keeps each unmatched child as a DOM Element object instead of
    // failing the unmarshal.
    @XmlAnyElement
    protected List<Object> any;

    public CharacterSet getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(CharacterSet value) {
        this.characterSet = value;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact value) {
        this.contact = value;
    }

    public Date getDateStamp() {
        return dateStamp;
    }

    public void setDateStamp(Date value) {
        this.dateStamp = value;
    }

    public DataQualityInfo getDataQualityInfo() {
        return dataQualityInfo;
    }

    public void setDataQualityInfo(DataQualityInfo value) {
        this.dataQualityInfo = value;
    }

    public List<Object> getAny() {
        // The list is created lazily, so the field stays null until the first call or until an
        // unmarshal finds extra elements. getAny returns the live list, so getAny().add(element)
        // adds a child to the output.
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }
}
