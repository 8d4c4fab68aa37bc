/*
 * Keys a publish check by data id, data type and requested service types. Equality is value-based,
 * so separately built but equal requests match, for example in hash-based collections.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PublishValidateParameter {
    public Integer dataId;
    public DataItem.DataItemType dataType;
    public DataServiceType[] publishServiceTypes;
    
    @Override
    public boolean equals(Object obj){
    	// Null, and objects of any other class including subclasses, are never equal to this one.
    	if(obj == null || obj.getClass() != this.getClass()){
    		return false;
    	}
    	
    	if(obj == this){
    		return true;
    	}
    	
    	PublishValidateParameter other = (PublishValidateParameter)obj;
    	EqualsBuilder equalsBuilder = new EqualsBuilder();
    	// EqualsBuilder compares the arrays element by element, so [A, B] equals another [A, B]
    	// but not [B, A]. hashCode hashes the array the same way, which keeps the two methods
    	// consistent.
    	equalsBuilder.append(this.dataId, other.dataId)
    	.append(this.dataType, other.dataType)
    	.append(this.publishServiceTypes, other.publishServiceTypes);
    	
    	return equalsBuilder.isEquals();
    }
    
    @Override
    public int hashCode(){
    	HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2018120619,2018120621);
    	hashCodeBuilder.append(this.dataId)
    	.append(this.dataType)
    	.append(this.publishServiceTypes);
    	return hashCodeBuilder.toHashCode();
    }
}
