/*
 * Describes a computed path with edge and node IDs, the matching edge and node features, guidance
 * items, route attributes, the total weight and the cumulative weight at each stop. The copy
 * constructor allocates new arrays and rebuilds every element and the route through their own copy
 * constructors, so the copy shares no array or top-level element with its source. Equality and
 * hashing cover all eight fields and compare arrays element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 表示最佳路径。
 * <p>
 * 最佳路径是包含一系列数据的集合，例如：最佳路径经过的道路边、节点等等。
 * </p>
 */
public class Path implements Serializable {

	private static final long serialVersionUID = 4258675523368632108L;

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 最佳路径经过的道路边列表ID
	 */
	public int[] edgeIDs;

	/**
	 * 最佳路径经过点到点的历史节点ID列表
	 */
	public int[] nodeIDs;

	/**
	 * 最佳路径的属性
	 */
	public Route route;

	/**
	 * 最佳路径经过的节点要素列表
	 */
	public Feature[] nodeFeatures;

	/**
	 * 最佳路径经过的道路边要素列表
	 */
	public Feature[] edgeFeatures;

	/**
	 * 路径导引简要描述
	 */
	public PathGuideItem[] pathGuideItems;

	/**
	 * 路径经过花费权值
	 */
	public double weight;

	/**
	 * 到达每个途经点时的累计花费。
	 */
	public double[] stopWeights;
	
    public Path() {
    }
    
    public Path(Path path) {
        if (path == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null", Path.class.getName()));
        }
        
        if (path.edgeIDs != null) {
            this.edgeIDs = new int[path.edgeIDs.length];
            // The int array is copied over its full length with System.arraycopy. An empty source
            // yields an empty copy, and a null source leaves the field null.
            System.arraycopy(path.edgeIDs, 0, this.edgeIDs, 0, this.edgeIDs.length);
        }
        
        if (path.nodeIDs != null) {
            this.nodeIDs = new int[path.nodeIDs.length];
            System.arraycopy(path.nodeIDs, 0, this.nodeIDs, 0, this.nodeIDs.length);
        }
        
        if (path.route != null) {
            this.route = new Route(path.route);
        }
        
        if (path.nodeFeatures != null) {
	            this.nodeFeatures = new Feature[path.nodeFeatures.length];
	            // Each Feature is rebuilt through its copy constructor rather than copied by
	            // reference, so editing a feature on the copy does not touch the original.
	            for (int i = 0; i < this.nodeFeatures.length; i++) {
	                this.nodeFeatures[i] = new Feature(path.nodeFeatures[i]);
	            }
        }
        
        if (path.edgeFeatures != null) {
            this.edgeFeatures = new Feature[path.edgeFeatures.length];
            for (int i = 0; i < this.edgeFeatures.length; i++) {
                this.edgeFeatures[i] = new Feature(path.edgeFeatures[i]);
            }
        }
        
        if (path.pathGuideItems != null) {
            this.pathGuideItems = new PathGuideItem[path.pathGuideItems.length];
            for (int i = 0; i < this.pathGuideItems.length; i++) {
                this.pathGuideItems[i] = new PathGuideItem(path.pathGuideItems[i]);
            }
        }

        this.weight = path.weight;
        if (path.stopWeights != null) {
            this.stopWeights =  new double[path.stopWeights.length];
            // stopWeights is copied as is, with no check against weight. For example, stops
            // reached at costs 10 and 25 stay {10.0, 25.0}.
            System.arraycopy(path.stopWeights, 0, this.stopWeights, 0, this.stopWeights.length);
        }
    }
    
    @Override
    public int hashCode() {
        HashCodeBuilder hcb;
        hcb = new HashCodeBuilder(1165, 1167);
        // HashCodeBuilder hashes array contents element by element. Two paths built from distinct
        // but equal arrays therefore get the same code.
        hcb.append(edgeIDs);
        hcb.append(nodeIDs);
        hcb.append(route);
        hcb.append(nodeFeatures);
        hcb.append(edgeFeatures);
        hcb.append(pathGuideItems);
        hcb.append(weight);
        hcb.append(stopWeights);
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj==this)
            return true;
        
        // Because Path extends Object directly, the ternary reduces to a null check. The
        // instanceof test then guards the cast before equalTo.
        return (Path.class.getSuperclass().equals(Object.class)
                                        ? obj!=null : super.equals(obj))
                        && (obj instanceof Path)
                        && equalTo((Path) obj);
    }
    
    private boolean equalTo(Path object) {
        EqualsBuilder eqb;
        eqb = new EqualsBuilder();
        eqb.append(edgeIDs, object.edgeIDs);
        eqb.append(nodeIDs, object.nodeIDs);
        eqb.append(route, object.route);
        eqb.append(nodeFeatures, object.nodeFeatures);
        eqb.append(edgeFeatures, object.edgeFeatures);
        eqb.append(pathGuideItems, object.pathGuideItems);
        // Doubles are compared by their bit patterns, so NaN weights count as equal while 0.0
        // differs from -0.0.
        eqb.append(weight, object.weight);
        eqb.append(stopWeights, object.stopWeights);
        return eqb.isEquals();
    }
}
