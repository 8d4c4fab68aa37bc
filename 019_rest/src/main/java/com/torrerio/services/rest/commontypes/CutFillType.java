/*
 * Four computation modes for a cut-and-fill request; CutFillPostParameter starts at GRID.
 */
package com.torrerio.services.rest.commontypes;

public enum CutFillType {
    /**
     * 根据表面创建填挖方分析专题图
     */
    GRID,
    /**
     * 根据生成填挖方线及填挖掘区半径创建填挖方专题图
     */
    LINE3DANDBUFFERRADIUS,
    /**
     * 根据填挖方分析范围及填挖方基准高度创建填挖方分析专题图
     */
    REGIONANDALTITUDE,
    /**
     * 根据填挖方分析范围创建填挖方分析专题图
     */
    REGION3D;
}
