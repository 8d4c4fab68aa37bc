package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.protocols.wfs.commontypes.Property;

import java.util.ArrayList;
import java.util.List;

/** 
 * 更新操作封装类
 * 
 * 对应于xml中的Update节点
 *
 */
public class UpdateParameter {
    
    /**
     * xml中 需要Update的属性 handle
     */
    public String handle;
    
    /**
     * Update 操作记录的图层名称
     */
    public String typeName;
    
    /**
     * Update操作要更新的记录featureIds
     */
    public String[] featureIDs;
    
    /**
     * Property 列表,可能有多个Property节点，对应了Update节点的多个Property
     */
    public List<Property> propertyList = new ArrayList<Property>();
    
    
    /**
     * WFS100 Filter Filter包含多个comparisonOps spatialOps
     */
    public List<Filter> filters = new ArrayList<Filter>();

}
