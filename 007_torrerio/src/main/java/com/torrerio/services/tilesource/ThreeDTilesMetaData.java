/*
 * Metadata for a 3D Tiles tileset: numeric id, name, root file name, render and split settings,
 * and an optional list of per-tile info. The constructor presets the 3D Tiles file type and tile
 * type, Normal rendering and GLOBAL splitting. copy builds a new instance through that constructor
 * and then overwrites the fields declared here.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.FileType;
import com.torrerio.services.components.commontypes.RenderMode;
import com.torrerio.services.components.commontypes.TileSplitType;
import com.torrerio.services.components.commontypes.TileType;

import java.util.ArrayList;
import java.util.List;

/**
 * 3DTiles图层服务元数据
 */
public class ThreeDTilesMetaData extends MetaData{


    /**
     * Exposed as text by getTilesetId, so the default 0 reads as "0".
     */
    public int tilesetId;
    public String tilesetName;
    public String rootFileName;

    public FileType fileType;
    public RenderMode renderMode;
    public TileSplitType tileSplitType;

    public List<ThreeDTilesTileInfo> tileInfos;

    public ThreeDTilesMetaData() {
        fileType = FileType.ThreeDTiles;
        renderMode = RenderMode.Normal;
        tileSplitType = TileSplitType.GLOBAL;
        this.setTileType(TileType.ThreeDTiles);
    }

    @Override
    public String getTilesetId() {
        return String.valueOf(tilesetId);
    }

    @Override
    public MetaData copy() {
        // Only the fields declared in this class are copied; the tile type comes from the
        // constructor.
        ThreeDTilesMetaData metaData = new ThreeDTilesMetaData();
        metaData.tilesetId = this.tilesetId;
        metaData.tilesetName = this.tilesetName;
        metaData.rootFileName = this.rootFileName;
        metaData.fileType = this.fileType;
        metaData.renderMode = this.renderMode;
        metaData.tileSplitType = this.tileSplitType;
        // The list is new but holds the same ThreeDTilesTileInfo objects, and a null list stays
        // null in the copy.
        if(this.tileInfos != null) {
            List<ThreeDTilesTileInfo> tileInfos = new ArrayList<ThreeDTilesTileInfo>();
            for (ThreeDTilesTileInfo tileInfo : this.tileInfos) {
                tileInfos.add(tileInfo);
            }
            metaData.tileInfos = tileInfos;
        }
        return metaData;
    }

}
