/*
 * One quota row tying a key, by keycodeId, to a service or data resource. It records a maximum
 * count, its MaxCountType and the amount used. equals and hashCode cover all eight fields, and
 * clone gives a field-by-field copy.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class KeyResourceQuotaInfo implements Serializable,Cloneable {
	
	
	private static final long serialVersionUID = -5321628397139922291L;
	/*
	 * id
	 */
	public int id;
	/**
	 * 密钥id
	 */
	public int keycodeId;
	/**
	 * 资源id
	 */
	public int resourceId;
	/**
	 * 资源类型
	 */
	public KeyResourceTypeEnum resourceType;
	/**
	 * 资源名称
	 */
	public String resourceName;
	/**
	 * 最大使用量
	 */
	public Integer maxCount;
	/**
	 * 用量类型
	 */
	public KeyInfo.MaxCountType maxCountType;
	/**
	 * 已使用量
	 */
	public Integer usedCount = 0;
	
	@Override
	public boolean equals(Object obj) {

        if ( this == obj ) {
            return true;
        }
        if ( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        KeyResourceQuotaInfo info = (KeyResourceQuotaInfo) obj;
        return new EqualsBuilder().append(this.id, info.id).append(this.keycodeId, info.keycodeId).append(this.resourceId, info.resourceId)
                .append(this.resourceType, info.resourceType).append(this.resourceName, info.resourceName)
                .append(this.maxCount, info.maxCount).append(this.maxCountType, info.maxCountType)
                .append(this.usedCount, info.usedCount).isEquals();
    
        
	}
	
	@Override
    public int hashCode() {
		 // Uses HashCodeBuilder's default seeds and ends with hashCode, which returns the same
		 // value as toHashCode.
		 return new HashCodeBuilder().append(this.id).append(this.keycodeId).append(this.resourceId).append(this.resourceType)
	                .append(this.resourceName).append(this.maxCount).append(this.maxCountType)
	                .append(this.usedCount).hashCode();
	}
	
	
	/**
	 * The shallow copy shares only Integer, String and enum references, which are immutable, so
	 * editing the copy's fields never changes the original. Object.clone cannot throw here because
	 * the class implements Cloneable, so the AssertionError marks an unreachable path.
	 */
	@Override
	public KeyResourceQuotaInfo clone(){
		KeyResourceQuotaInfo copy = null;
		try {
			copy = (KeyResourceQuotaInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
		return copy;
	}
	
}
