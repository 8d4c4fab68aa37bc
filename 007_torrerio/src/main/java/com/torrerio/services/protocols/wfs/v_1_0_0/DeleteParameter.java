package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.ogc.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * <p>对应于transaction请求中Delete节点</p> 
 */
public class DeleteParameter {
    
    /**
     * xml中 需要Delete的属性 handle
     */
    public String handle;
    
    /**
     * Delete操作的图层名称
     */
    public String typeName;
    
    /**
     * Delete操作针对的featureIds
     */
    public String[] featureIDs;
    
    /**
     * WFS100 Filter Filter包含多个comparisonOps spatialOps  
     */
    public List<Filter> filters = new ArrayList<Filter>();
}
