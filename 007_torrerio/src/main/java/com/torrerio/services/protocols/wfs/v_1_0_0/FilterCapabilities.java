/*
 * Describes a service's filter abilities: lists of spatial and comparison operators, two support
 * flags and the available functions. The copy constructor fills the new object's own freshly
 * created lists, so later adds to either object do not affect the other.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * ClassName: FilterCapabilities <br/>
 * Function: 元数据下的filter子节点，描述服务的过滤能力。
 */
public class FilterCapabilities implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 空间操作符 支持空间操作符列表
     */
    public List<String> spatialOperators = new ArrayList<String>();

    /**
     * 是否支持logical BinaryLogicOps UnaryLogicOps
     */
    public boolean supportLogicalOperators = false;

    /**
     * 能力描述中的比较操作符元素指支持比较操作符列表。根据规范节点名称有可能为LogicalOperators ComparisonOperators
     * ComparisonOperator
     */
    public List<String> comparisonOperators = new ArrayList<String>();

    /**
     * 是否支持简单数学操作 根据规范如果支持则一定会有Add Sub Mul Div 四个操作节点
     */
    public boolean supportSimpleArithmetic = false;

    /**
     * 指定过滤操作中的函数类型
     */
    public List<Function> functionList = new ArrayList<Function>();
    
    public FilterCapabilities() {
        super();
    }
    
    public FilterCapabilities(FilterCapabilities filterCapabilities) {
        
        // A null source is rejected up front with IllegalArgumentException.
        if (filterCapabilities == null) {
            throw new IllegalArgumentException();
        }
        
        // If a source list is null, the copy keeps its empty list instead of becoming null.
        if (filterCapabilities.spatialOperators != null) {
            this.spatialOperators.addAll(filterCapabilities.spatialOperators);
        }
        
        this.supportLogicalOperators = filterCapabilities.supportLogicalOperators;
        this.supportSimpleArithmetic = filterCapabilities.supportSimpleArithmetic;
        
        if (filterCapabilities.comparisonOperators != null) {
            this.comparisonOperators.addAll(filterCapabilities.comparisonOperators);
        }
        
        // Each Function is copied rather than shared. A null entry makes the Function copy
        // constructor throw IllegalArgumentException.
        if (filterCapabilities.functionList != null) {
            for (int i = 0; i < filterCapabilities.functionList.size(); i++) {
                functionList.add(new Function(filterCapabilities.functionList.get(i)));
            }
        }
    }
}
