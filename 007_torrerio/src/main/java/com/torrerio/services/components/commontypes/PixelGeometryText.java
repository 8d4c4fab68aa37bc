/*
 * Extends the pixel geometry with text labels: a text per point, a rotation angle per point and a
 * shared text style. hashCode and equals are replaced so that the texts, rotations and style are
 * added to the inherited pixel fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 像素坐标文本几何对象。
 */
public class PixelGeometryText extends PixelGeometry {

    private static final long serialVersionUID = -6075350320913065499L;


    /**
     * 需要绘制的文本组，将points中的每个id和texts中的每一个值进行匹配绘制。
     */
    public String[] texts;

    /**
     * 各个Text旋转角度，与点一一对应。
     */
    public double[] rotations;

    /**
     * 文本风格。
     */
    public TextStyle textStyle;

    /**
     * texts, rotations and textStyle all start null.
     */
    public PixelGeometryText() {
    }

    @Override
    public int hashCode(){
    	HashCodeBuilder builder = new HashCodeBuilder( 197, 199 ) ;
    	builder.append( this.points ).append(this.parts)
    		.append(this.texts)
    		.append(this.textStyle)
    		.append( String.valueOf( this.getCoordinateType() ) )
    		.append(this.cutEdges)
    		.append(this.rotations) 
    		.append(this.partTopo);
    	
    	return builder.toHashCode();
    }

    @Override
    public boolean equals( final Object obj ){
    	if( obj == null ){
    		return false ;
    	}
    	
    	if( obj == this ){
    		return true ;
    	}
    	
    	// The instanceof test lets subclasses of this class compare equal when their fields match.
    	if( !( obj instanceof PixelGeometryText ) ){
    		return false ;
    	}
    	
    	PixelGeometryText other = ( PixelGeometryText )obj ;
    	
    	EqualsBuilder builder = new EqualsBuilder() ;
    	builder.append( this.points, other.points )
    		.append( this.parts, other.parts)
    		.append(this.texts, other.texts)
    		.append(this.textStyle, other.textStyle)
    		.append( this.getCoordinateType(), other.getCoordinateType())
    		.append( this.cutEdges, other.cutEdges )
    		.append( this.rotations, other.rotations ) 
    		.append(this.partTopo, other.partTopo) ;
    	
    	return builder.isEquals();
    }
}
