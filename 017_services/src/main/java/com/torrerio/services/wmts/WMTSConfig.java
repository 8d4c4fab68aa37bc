/*
 * Serializable settings for the WMTS interface, read as public fields. WMTSServlet takes it from
 * the interface context, and uses a new instance with every field at its default when none is
 * configured.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;
import com.torrerio.services.ogc.VerifyMode;

import java.io.Serializable;

/**
 * WMTS 服务接口的配置。
 */
public class WMTSConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public ServiceIdentification identification = null;

    public ServiceProvider provider = null;

    public TileMatrixSet[] tileMatrixSets = null;

    /** 逗号分隔的地图名，为空时发布全部地图。 */
    public String maps = null;

    /** 逗号分隔的 EPSG 编码，这些坐标系的范围按 y x 顺序输出。 */
    public String epsgsBoundingBoxReversed = null;

    /**
     * False by default.
     */
    public boolean hideFeatureInfo = false;

    /** left,bottom,right,top。 */
    public String customEntireBounds = null;

    /** 逗号分隔的不输出 TileMatrixSetLimits 的 TileMatrixSet 标识。 */
    public String disableTileMatrixSetLimits = null;

    /**
     * When null, WMTSServlet uses VerifyMode.DEFAULT when it wraps KVP requests. STANDARD makes
     * checkGetTileParams require the default style.
     */
    public VerifyMode verifyMode = null;

    public String wellKnownScaleSet = null;

    /**
     * Boxed, so it can be null when not configured, unlike WMTSParameter.dpi.
     */
    public Double dpi;

    public Integer tileWidth;

    public Integer tileHeight;

    public String scales = null;
}
