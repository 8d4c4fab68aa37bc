/*
 * Holds the feature ids one Insert produced, tagged with that Insert's handle so a response can
 * match each result to its request part.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * <p>和Transaction response中的InsertResult节点对应</p> 
 */
public class InsertResult implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * 对应insert请求中的handle 属性
     */
    public String handle;
    
    /**
     * InsertResult中的featureId 列表
     */
    public List<String> featureID = new ArrayList<String>();
}
