/*
 * Holds the parsed GetTile values. fillPublicTileParametersByRequest sets the first six fields
 * from the URL path, and checkGetTileParams validates them.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.OutputFormat;

/**
 * GetTile 请求参数。
 */
public class WMTSGetTileParameter {

    public String layer;

    public String style;

    public String tileMatrixSet;

    public String tileMatrix;

    public int tileRow;

    public int tileCol;

    public OutputFormat format;
}
