/*
 * Connection info for a folder-based ZXY tile source. It reuses the SMTiles output path, equality
 * and hashing, but reports ZXY as its type.
 */
package com.torrerio.services.tilesource;

/**
 * ZXY 瓦片源信息：图片瓦片按 {z}/{x}/{y}.{格式} 存于输出路径下的文件夹中，输出路径下每个子文件夹为一个切片集
 * （输出路径本身就是层级文件夹的上一级时，它即为唯一的切片集）。
 */
public class ZXYTileSourceInfo extends SMTilesTileSourceInfo {
    private static final long serialVersionUID = 1L;

    public ZXYTileSourceInfo() {
        assignType(TileSourceType.ZXY);
    }

    public ZXYTileSourceInfo(String outputPath) {
        // The parent constructor stores SMTiles first; assignType then replaces it without going
        // through the type check.
        super(outputPath);
        assignType(TileSourceType.ZXY);
    }

    @Override
    public TileSourceType getType() {
        return TileSourceType.ZXY;
    }

    @Override
    public void setType(TileSourceType type) {
        if (!TileSourceType.ZXY.equals(type)) {
            throw new IllegalArgumentException();
        }
        assignType(type);
    }

    @Override
    public TileSourceInfo copy() {
        // Builds a ZXY instance so that the copy keeps its type.
        ZXYTileSourceInfo tileSourceInfo = new ZXYTileSourceInfo(this.getOutputPath());
        tileSourceInfo.setDatastoreType(this.getDatastoreType());
        return tileSourceInfo;
    }
}
