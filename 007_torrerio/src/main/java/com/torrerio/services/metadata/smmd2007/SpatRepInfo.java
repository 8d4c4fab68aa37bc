package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <空间数据表达模型>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "gridSpatRep", "vectSpatRep" })
@XmlRootElement(name = "spatRepInfo")
public class SpatRepInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    // The XML element names are capitalized, unlike the field names. Renaming the field leaves the
    // XML unchanged; editing this name changes it.
    @XmlElement(name = "GridSpatRep")
    protected GridSpatRep gridSpatRep;
    
    // Neither representation is required, so either getter may return null. When both are set,
    // GridSpatRep is written first, as propOrder sets.
    @XmlElement(name = "VectSpatRep")
    protected VectSpatRep vectSpatRep;
    
    /**
     * Gets the value of the gridSpatRep property.
     * 
     * @return possible object is {@link GridSpatRep }
     * 
     */
    public GridSpatRep getGridSpatRep()
    {
        return gridSpatRep;
    }
    
    /**
     * Sets the value of the gridSpatRep property.
     * 
     * @param value allowed object is {@link GridSpatRep }
     * 
     */
    public void setGridSpatRep(GridSpatRep value)
    {
        this.gridSpatRep = value;
    }
    
    /**
     * Gets the value of the vectSpatRep property.
     * 
     * @return possible object is {@link VectSpatRep }
     * 
     */
    public VectSpatRep getVectSpatRep()
    {
        return vectSpatRep;
    }
    
    /**
     * Sets the value of the vectSpatRep property.
     * 
     * @param value allowed object is {@link VectSpatRep }
     * 
     */
    public void setVectSpatRep(VectSpatRep value)
    {
        this.vectSpatRep = value;
    }
}
