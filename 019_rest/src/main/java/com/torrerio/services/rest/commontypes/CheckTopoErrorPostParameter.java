/*
 * Serializable request body for a topology check: the dataset name to compare, the rules to apply,
 * an optional region limiting the check (null by default) and a preprocess flag that is false
 * unless set.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.TopologyRule;

import java.io.Serializable;

public class CheckTopoErrorPostParameter implements Serializable {
    private static final long serialVersionUID = 3748379942185680910L;

    /**
     * 用于进行拓扑检查的对象
     */
    public String datasetCompare;
    /**
     * 指定的拓扑检查规则
     */
    public TopologyRule[] topologyRules;
    /**
     * 拓扑检查的有效区域，默认为null
     */
    public Geometry validRegion;
    /**
     * 是否对提交的对象进行预处理
     */
    public boolean preprocess;
}
