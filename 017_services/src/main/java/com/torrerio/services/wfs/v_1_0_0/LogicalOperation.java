package com.torrerio.services.wfs.v_1_0_0;

/**
 * 查询结果并入结果集的方式：OR 加入，AND 只保留已在结果集中的要素。
 */
public enum LogicalOperation {
    AND, OR
}
