/*
 * Carries GetFeature inputs: the feature type, the requested property names, feature ids as one
 * string, filters, an optional bounding box and a feature limit. The limit starts at -1, and bbox
 * stays null unless it is set.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ogc.filter.Filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WFSQueryParameter implements Serializable {
    private static final long serialVersionUID = 7039916787925389102L;
    /**
     * 查询wfs 图层
     */
    public String typeName;
    
    /**
     * 要求返回的属性列表
     */
    public String propertyName;
    
    /**
     * 按照要素ID查找要素列表
     */
    public String featureIDs;
    
    /**
     * wfs filter 列表
     */
    public List<Filter> filters = new ArrayList<Filter>();
    
    /**
     * Bounding box 参数
     */
    public Rectangle2D bbox;
    
    /**
     * 最大要素数目
     */
    public int maxFeatures = -1;
    
}
