/*
 * Holds one guidance step of a path: its bounds, direction, turn type, angle and side, distance,
 * segment length and weight, name, description, the node or edge ID it refers to, its index in the
 * sequence, edge and stop flags, and a linked geometry. The copy constructor assigns most fields
 * directly and rebuilds only the bounds rectangle and the geometry as new objects. equals and
 * hashCode both cover all fifteen fields, so two items are equal only when every field matches.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 路径导引项。
 */
public class PathGuideItem implements Serializable {
	
	private static final long serialVersionUID = -4013517986554720072L;

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 路径导引项的范围。
	 */
    public Rectangle2D     bounds;

	/**
	 * 在当前点上进入下一个点的方向。
	 */
	public DirectionType   directionType;

	/**
	 * 到当前路径导引点的距离，单位为米。
	 */
	public double          distance;

	/**
	 * 当前路径导引点对应的id（nodeId或者edgeId）
	 */
	public int             id;

	/**
	 * 当前路径导引在所有路径导引序列中的索引。
	 */
	public int             index;

	/**
	 * 路径导引项与下一个路径导引项之间的路径长度，单位为米。
	 */
	public double          length;

	/**
	 * 路径导引上的地物名字。
	 */
	public String          name;

	/**
	 * 转弯点在道路的哪一侧
	 */
	public SideType        sideType;

	/**
	 * 到达当前路径导引点的转弯角度。
	 */
	public double          turnAngle;

	/**
	 * 当前路径导引点的转弯方式
	 */
	public TurnType        turnType;

	/**
	 * 路径导引项与下一个路径导引项之间的路径导引权值（路程、消费等）。
	 */
	public double          weight;
	
	/**
	 * 是否为道路边上的导引项
	 */
	public boolean         isEdge;
	
	/**
	 * 是否为站点处的导引项
	 */
	public boolean         isStop;

	/**
	 * 关于转向点的描述
	 */
	public String description;

	/**
	 * 路径导引关联的几何对象。
	 */
	public Geometry        geometry;

    public PathGuideItem(PathGuideItem pathGuideItem) {
        if (pathGuideItem == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null", PathGuideItem.class.getName()));
        }
        
        if (pathGuideItem.bounds != null) {
            // Bounds are copied only when both corners are set. A source rectangle missing either
            // corner is not carried over, and the copy's bounds stay null.
            if (pathGuideItem.bounds.leftBottom != null && pathGuideItem.bounds.rightTop != null) {
                this.bounds = new Rectangle2D(pathGuideItem.bounds);
            }
        }

        // From here on, fields are copied by plain assignment. Only the geometry below is rebuilt
        // as a new object.
        this.directionType = pathGuideItem.directionType;

        this.distance = pathGuideItem.distance;

        this.id = pathGuideItem.id;

        this.index = pathGuideItem.index;

        this.length = pathGuideItem.length;

        this.name = pathGuideItem.name;

        this.sideType = pathGuideItem.sideType;

        this.turnAngle = pathGuideItem.turnAngle;

        this.turnType = pathGuideItem.turnType;

        this.weight = pathGuideItem.weight;
        
        this.isEdge = pathGuideItem.isEdge;
        
        this.isStop = pathGuideItem.isStop;
        
        this.description = pathGuideItem.description;

        if (pathGuideItem.geometry != null) {
            // The geometry is rebuilt with its copy constructor, so the copy does not share it. A
            // null geometry stays null.
            this.geometry = new Geometry(pathGuideItem.geometry);
        }
    }
    
    /**
     * Leaves every object field null and every number zero.
     */
    public PathGuideItem() {
    }

    @Override
    public int hashCode() {
    	// Seeds 1113 and 1115 are odd, which HashCodeBuilder requires. Every field compared in
    	// equalTo is also appended here.
    	HashCodeBuilder builder = new HashCodeBuilder( 1113, 1115 ) ;
    	builder.append( this.bounds );
    	builder.append( this.directionType );
    	builder.append( this.distance );
    	builder.append( this.id );
    	builder.append( this.index );
    	builder.append( this.length );
    	builder.append(this.name);
    	builder.append( this.sideType );
    	builder.append( this.turnAngle );
		builder.append( this.turnType );
    	builder.append( this.weight );
    	builder.append( this.isEdge );
    	builder.append( this.isStop );
    	builder.append(this.description);
    	builder.append( this.geometry );
		
        return builder.toHashCode();
    }

    @Override
    public boolean equals(final Object obj){
     	if( obj == this ){
    		return true ;
    	}
    		

    	// The superclass is Object, so the first clause is always true. The result therefore
    	// depends on the instanceof test, which also rejects null, and on equalTo.
    	if ((PathGuideItem.class.getSuperclass().equals(Object.class)
    					|| super.equals(obj))
    					&& (obj instanceof PathGuideItem)
    					&& equalTo((PathGuideItem) obj)) {
			return true;
		}
    		
    	return false;
    }
    
    private boolean equalTo(PathGuideItem obj) {
    	// The double fields distance, length, turnAngle and weight are compared by bit pattern, so
    	// NaN matches NaN but 0.0 does not match -0.0.
    	EqualsBuilder equalsBuilder = new EqualsBuilder() ;
    	equalsBuilder.append( this.bounds, obj.bounds );
    	equalsBuilder.append(this.directionType, obj.directionType );
    	equalsBuilder.append(this.distance, obj.distance );
    	equalsBuilder.append( this.id, obj.id );
    	equalsBuilder.append( this.index, obj.index );
    	equalsBuilder.append( this.length, obj.length );
    	equalsBuilder.append( this.name, obj.name );
    	equalsBuilder.append(this.sideType, obj.sideType );
    	equalsBuilder.append(this.turnAngle, obj.turnAngle );
    	equalsBuilder.append(this.turnType, obj.turnType );
    	equalsBuilder.append(this.weight, obj.weight );
    	equalsBuilder.append(this.isEdge, obj.isEdge);
    	equalsBuilder.append(this.isStop, obj.isStop);
    	equalsBuilder.append(this.description, obj.description);
    	equalsBuilder.append(this.geometry, obj.geometry );
		
    	return equalsBuilder.isEquals();
    }
}
