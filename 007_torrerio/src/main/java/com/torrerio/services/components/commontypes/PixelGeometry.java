/*
 * A vector geometry whose vertices are integer pixel coordinates, stored as X,Y pairs in one int
 * array, and which accepts only the pixel coordinate type. Equality requires exactly the same
 * class and compares points, parts, type, coordinate type, cut edges and part topology.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 像素坐标几何对象，顶点坐标以整型像素值记录。
 */
public class PixelGeometry extends VectorGeometry {
    private static final long serialVersionUID = 277313429823042658L;

    /**
     * 顶点像素坐标，按 X、Y 依次排列。
     */
    public int[] points;

    public PixelGeometry() {
    }

    @Override
    public CoordinateType getCoordinateType() {
        return super.getCoordinateType();
    }

    /**
     * 只接受像素坐标类型。
     */
    @Override
    public void setCoordinateType(CoordinateType coordinateType) {
        // CoordinateType.Pixel.equals(null) is false, so a null type is refused as well. The
        // exception carries no message.
        if (!CoordinateType.Pixel.equals(coordinateType)) {
            throw new IllegalArgumentException();
        }
        super.setCoordinateType(coordinateType);
    }

    @Override
    public int hashCode(){
    	HashCodeBuilder builder = new HashCodeBuilder( 193, 195 ) ;
    	builder.append( this.points ).append( this.parts )
		.append( this.type ).append( this.partTopo )
		.append( String.valueOf( this.getCoordinateType() ) );
    	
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
    	
    	// Comparing getClass means an instance of a subclass, such as the text geometry, never
    	// equals a plain PixelGeometry.
    	if( obj.getClass() != this.getClass() ){
    		return false ;
    	}
    	
    	PixelGeometry other = ( PixelGeometry )obj ;
    	EqualsBuilder builder = new EqualsBuilder() ;
    	builder.append( this.points, other.points )
    		.append( this.parts, other.parts)
    		.append( this.type, other.type)
    		.append( this.getCoordinateType(), other.getCoordinateType())
    		.append( this.cutEdges, other.cutEdges )
    		.append(this.partTopo, other.partTopo) ;

    	return builder.isEquals();
    }

    @Override
    public int pointsLength() {
        // ArrayUtils.getLength returns 0 for a null array. The count is of ints, not vertices, so
        // three vertices stored as X,Y pairs give 6.
        return ArrayUtils.getLength(points);
    }
}
