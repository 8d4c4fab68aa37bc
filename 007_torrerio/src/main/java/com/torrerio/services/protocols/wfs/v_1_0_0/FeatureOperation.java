package com.torrerio.services.protocols.wfs.v_1_0_0;

/**
 * 
 * ClassName: FeatureOperation <br/>
 * Function: Wfs100对应的要素操作
 * 
 */
public enum FeatureOperation {
    // 查询
    Query,
    // 更新
    Update,
    // 插入
    Insert,
    // 删除
    Delete,
    // 锁定
    Lock;
}
