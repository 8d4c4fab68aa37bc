package com.torrerio.services.tilesource;

/**
 * 表示可以刷新的切片数据源供应者。用于表示这类供应者能够提供用于刷新自身最新的切片数据源的能力。
 *
 */
public interface RefreshableTilesetProvider {
    /**
     * 刷新真实对象
     */
    void refresh();
}
