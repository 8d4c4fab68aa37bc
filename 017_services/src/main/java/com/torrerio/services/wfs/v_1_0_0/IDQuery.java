package com.torrerio.services.wfs.v_1_0_0;

/**
 * 按要素 ID 查询。
 */
public class IDQuery extends Query {

    public int[] ids;
}
