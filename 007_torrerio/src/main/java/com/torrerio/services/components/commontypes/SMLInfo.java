/*
 * Stores seven descriptive strings about an SML file and gives them value equality. The
 * no-argument constructor starts every field as an empty string. The copy constructor rejects null
 * and copies each reference. equals and hashCode read the same seven fields in the same order, so
 * equal objects always hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This class used to save SML file info
 * 
 */
public class SMLInfo implements Serializable {
    private static final long serialVersionUID = -214121694025966133L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * sml file name
     */
    public String SMLFileName;

    /**
     * Object name 
     */
    public String SMLName;

    /**
     * Description
     */
    public String SMLDesc;

    /**
     * Security Label
     */
    public String SMLSeclevel;

    /**
     * Competent department 
     */
    public String SMLDepat;

    /**
     * Author of the object
     */
    public String SMLAuthor;

    /**
     * time of generation of the object
     */
    public String SMLTime;

    /**
     * Because fields start as empty strings rather than null, a default instance is not equal to
     * one whose fields are null; EqualsBuilder tells null apart from an empty string.
     */
    public SMLInfo(){
    	this.SMLFileName = "";

    	this.SMLName = "";

    	this.SMLDesc = "";

    	this.SMLSeclevel = "";

    	this.SMLDepat = "";

    	this.SMLAuthor = "";

    	this.SMLTime = "";
    }
    
    public SMLInfo(SMLInfo smlInfo) {
        super();
        // The error message is looked up under the key constructor.argument.null, with this class
        // name as its argument. Strings are immutable, so copying the references below yields an
        // independent copy.
        if (smlInfo == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null", SMLInfo.class.getName()));
        }
        this.SMLFileName = smlInfo.SMLFileName;
        this.SMLName = smlInfo.SMLName;
        this.SMLDesc = smlInfo.SMLDesc;
        this.SMLSeclevel = smlInfo.SMLSeclevel;
        this.SMLDepat = smlInfo.SMLDepat;
        this.SMLAuthor = smlInfo.SMLAuthor;
        this.SMLTime = smlInfo.SMLTime;

    }
    
    @Override
    public int hashCode(){
    	// Both seeds are odd, as HashCodeBuilder requires. For each field the running total is
    	// multiplied by 9603 and that field's hash is added, with a null field adding zero.
    	HashCodeBuilder builder = new HashCodeBuilder(9601, 9603);
    	builder.append(this.SMLFileName);
    	builder.append(this.SMLName);
    	builder.append(this.SMLDesc);
    	builder.append(this.SMLSeclevel);
    	builder.append(this.SMLDepat);
    	builder.append(this.SMLAuthor);
    	builder.append(this.SMLTime);
    	return builder.toHashCode();
    }
    
    @Override
    public boolean equals(Object obj){
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SMLInfo)) {
            return false;
        }
        SMLInfo rhs = (SMLInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.SMLFileName, rhs.SMLFileName);
        builder.append(this.SMLName, rhs.SMLName);
        builder.append(this.SMLDesc, rhs.SMLDesc);
        builder.append(this.SMLSeclevel, rhs.SMLSeclevel);
        builder.append(this.SMLDepat, rhs.SMLDepat);
        builder.append(this.SMLAuthor, rhs.SMLAuthor);
        builder.append(this.SMLTime, rhs.SMLTime);
        return builder.isEquals();
    	
    }
}
