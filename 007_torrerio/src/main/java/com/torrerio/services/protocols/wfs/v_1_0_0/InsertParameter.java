package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.components.commontypes.Feature;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/** 
 * 
 * 和Transaction 请求中的Insert节点对应
 */
public class InsertParameter {
    
    /**
     * xml中 需要insert的属性 handle
     */
    public String handle;
    
    /**
     * typeName 属性
     */
    public QName name;
    
    /**
     * 要素列表，可能有多个要素信息
     */
    public List<Feature> features = new ArrayList<Feature>();

}
