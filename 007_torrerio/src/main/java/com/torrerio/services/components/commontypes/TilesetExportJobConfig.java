/*
 * Extends the export job description with tile size and per-scale settings, and adds them to the
 * inherited equality and hash.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.tilesource.TileSourceInfo;

import java.util.List;

/**
 * 切图服务缓存生成任务配置
 */
public class TilesetExportJobConfig<T1 extends TileSourceInfo, T2 extends TileSourceInfo>
        extends TilesetExportJobInfo<T1, T2> {

    public int tileHeight;

    public int tileWidth;

    public List<ScaleExportJobConfig> scaleConfigs;

    public TilesetExportJobConfig() {
    }


    /**
     * Copies only the inherited job description. tileHeight and tileWidth start at 0 and
     * scaleConfigs at null until the caller sets them.
     */
    public TilesetExportJobConfig(TilesetExportJobInfo<T1, T2> tilesetExportJobInfo) {
        super(tilesetExportJobInfo);
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a config never equals a plain
        // TilesetExportJobInfo or an object of another subclass.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        TilesetExportJobConfig that = (TilesetExportJobConfig) o;

        if (tileHeight != that.tileHeight) {
            return false;
        }
        if (tileWidth != that.tileWidth) {
            return false;
        }
        return scaleConfigs != null ? scaleConfigs.equals(that.scaleConfigs) : that.scaleConfigs == null;

    }

    @Override
    public int hashCode() {
        // Starts from the base hash so the inherited fields still count.
        int result = super.hashCode();
        result = 31 * result + (scaleConfigs != null ? scaleConfigs.hashCode() : 0);
        result = 31 * result + tileHeight;
        result = 31 * result + tileWidth;
        return result;
    }

}
