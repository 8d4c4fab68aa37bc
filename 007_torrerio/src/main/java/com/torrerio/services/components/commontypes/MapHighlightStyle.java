package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This class is to specify the styles of the highlight objects:
 * one style each for point, line and region highlight objects.
 * 
 */
public class MapHighlightStyle implements Serializable {
	
	/**
	 * This is fixed so serialized highlight styles stay readable after unrelated changes to the
	 * class.
	 */
	private static final long serialVersionUID = -1002697084233584784L;
	/**
	 * All three styles stay null until set. equals and hashCode both accept null styles.
	 */
	private Style pointStyle;
	private Style lineStyle;
	private Style regionStyle;

	public MapHighlightStyle() {
		
	}
	
	/**
	 *  This property specifies the style of the point highlight object. 
	 * Type: Style object
	 */
	public Style getPointStyle() {
		return this.pointStyle;
	}
	
	/**
	 *  This property specifies the style of the point highlight object. 
	 * Type: Style object
	 */
	public void setPointStyle(Style pointStyle) {
		this.pointStyle = pointStyle;
	}
	
	/**
	 *  This property specifies the style of the line highlight object. 
	 * Type: Style object
	 */
	public Style getLineStyle() {
		return this.lineStyle;
	}
	
	/**
	 *  This property specifies the style of the line highlight object. 
	 * Type: Style object
	 */
	public void setLineStyle(Style lineStyle) {
		this.lineStyle = lineStyle;
	}
	
	/**
	 *  This property specifies the style of the region highlight object. 
	 * Type: Style object
	 */
	public Style getRegionStyle() {
		return this.regionStyle;
	}
	
	/**
	 *  This property specifies the style of the region highlight object. 
	 * Type: Style object
	 */
	public void setRegionStyle(Style regionStyle) {
		this.regionStyle = regionStyle;
	}
	
	@Override
    public int hashCode() {
    	// Any of the three styles may be null, and HashCodeBuilder handles that.
    	return new HashCodeBuilder(521, 523)
        		.append(this.pointStyle)
        		.append(this.lineStyle)
        		.append(this.regionStyle)
        		.toHashCode();
	}
	
	@Override
    public boolean equals(Object obj) {
        if (obj == null) { return (false); }
        if (obj == this) { return (true); }
        // instanceof also rejects null. Subclass instances are accepted.
        if (!(obj instanceof MapHighlightStyle)) {
            return (false);
        } else {
            MapHighlightStyle that = (MapHighlightStyle) obj;
            // The other object is read through its getters, so a subclass that overrides them is
            // compared by what they return.
            EqualsBuilder eb = new EqualsBuilder()
            		.append(this.pointStyle, that.getPointStyle())
            		.append(this.lineStyle, that.getLineStyle())
            		.append(this.regionStyle, that.getRegionStyle());
            
            return (eb.isEquals());
        }
    }
}
