package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB binds idCitation directly; the getter and setter play no part in
 * marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "idCitation" })
@XmlRootElement(name = "serOpsOn")
public class SerOpsOn implements Serializable
{
    
    private static final long serialVersionUID = 1L;
    
    // Required only in the generated schema; a document lacking it still unmarshals and leaves the
    // field null.
    @XmlElement(required = true)
    protected IdCitation idCitation;
    
    /**
     * Gets the value of the idCitation property.
     * 
     * @return possible object is {@link IdCitation }
     * 
     */
    public IdCitation getIdCitation()
    {
        return idCitation;
    }
    
    /**
     * Sets the value of the idCitation property.
     * 
     * @param value allowed object is {@link IdCitation }
     * 
     */
    public void setIdCitation(IdCitation value)
    {
        this.idCitation = value;
    }
}
