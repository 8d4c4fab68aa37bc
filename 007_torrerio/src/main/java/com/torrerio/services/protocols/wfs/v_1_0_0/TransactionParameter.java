package com.torrerio.services.protocols.wfs.v_1_0_0;

import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * 该对象与Transaction下的数据库更新是有关的（数据删除-Delete，Insert-数据插入，Update-数据更新）
 */
public class TransactionParameter {
    /**
     * transaction 请求中的handle 属性
     */
    public String handle;

    /**
     * 写操作类型,可能有多个Insert操作
     */
    public List<InsertParameter> insertParameters = new ArrayList<InsertParameter>();

    /**
     * 更新操作集合, 可能有有多个Update操作
     */
    public List<UpdateParameter> updateParameters = new ArrayList<UpdateParameter>();

    /**
     * delete数据操作 多个Delete 操作
     */
    public List<DeleteParameter> deleteParameters = new ArrayList<DeleteParameter>();

}
