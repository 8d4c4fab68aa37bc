package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 矢量表达模型
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "topLvl", "geoObjType" })
@XmlRootElement(name = "VectSpatRep")
public class VectSpatRep implements Serializable
{
    // Keep this value fixed so that instances serialized earlier still deserialize after
    // compatible edits.
    private static final long serialVersionUID = 1L;
    
    // propOrder writes topLvl before geoObjType. Both are required only in the schema and are not
    // checked on unmarshal, so either may be null.
    @XmlElement(required = true)
    protected String topLvl;
    
    @XmlElement(required = true)
    protected String geoObjType;
    
    /**
     * Gets the value of the topLvl property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTopLvl()
    {
        return topLvl;
    }
    
    /**
     * Sets the value of the topLvl property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setTopLvl(String value)
    {
        this.topLvl = value;
    }
    
    /**
     * Gets the value of the geoObjType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGeoObjType()
    {
        return geoObjType;
    }
    
    /**
     * Sets the value of the geoObjType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setGeoObjType(String value)
    {
        this.geoObjType = value;
    }
    
}
