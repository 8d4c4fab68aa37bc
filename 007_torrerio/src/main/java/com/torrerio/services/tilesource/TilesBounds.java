package com.torrerio.services.tilesource;

/**
 * 切片范围的描述
 *
 */
public class TilesBounds {
    /**
     * 所在级别
     */
    public int level;
    /**
     * 起始列号
     */
    public int startCol;
    /**
     * 起始行号
     */
    public int startRow;
    /**
     * 终止列号
     */
    public int endCol;
    /**
     * 终止行号
     */
    public int endRow;
}
