/*
 * Static helpers that turn a GetTile request into rendering input.
 * fillPublicTileParametersByRequest reads layer, style, matrix set, matrix, row and column from
 * the last six URL segments. getWMTSTileParameter then finds the TileMatrixSet and TileMatrix in
 * the capabilities and builds, from the layer's default map or image parameter, a copy with the
 * tile's extent, its pixel size and its scale. Every failed lookup or parse throws
 * WMTSServiceException with the parameter name as locator.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.TypedResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.data.Reference;

/**
 * WMTS 切片请求的解析与切片出图参数的计算。
 */
public final class WMTSUtil {

    private static final TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager<WMTSResource>(
            WMTSResource.class);

    /** RESTful 切片路径 {layer}/{style}/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.{format} 的段数。 */
    private static final int TILE_PATH_SEGMENTS = 6;

    private WMTSUtil() {
    }

    /**
     * 由能力文档中的 TileMatrixSet 与 TileMatrix 算出地图切片的出图参数：显示范围为该切片的范围，出图大小为切片大小。
     */
    public static MapParameter getWMTSTileParameter(WMTSGetCapabilities capabilities, Map map, String layer,
            String tileMatrixSet, String tileMatrix, int tileRow, int tileCol) {
        // Starts from the layer's default parameter, so every setting except the view comes from
        // the layer. A MapException becomes a NoApplicableCode error, which reports as 500. A null
        // default becomes InvalidParameterValue on Layer.
        MapParameter defaultParameter;
        try {
            defaultParameter = map.getDefaultMapParameter(layer);
        } catch (MapException e) {
            throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_MAPEXCEPTION), e);
        }
        if (defaultParameter == null) {
            throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.TILERESOURCE_LAYER_INVALID),
                    WMTSExceptionCodeValue.InvalidParameterValue, "Layer");
        }
        // Changes are made on a new MapParameter built from the default, not on the default object
        // itself.
        MapParameter mapParameter = new MapParameter(defaultParameter);
        TileMatrixSet tms = findTileMatrixSet(capabilities, tileMatrixSet);
        TileMatrix matrix = findTileMatrix(tms, tileMatrix);
        // Uses the matrix set's CRS when it names one, otherwise the layer's own system. This
        // choice decides whether getTileBounds swaps the corner axes. Because no EPSG list is
        // passed, only a geographic system causes a swap here.
        PrjCoordSys prjCoordSys = tms.supportedCRS == null ? mapParameter.prjCoordSys : WMTSMapUtil.getPrjCoorSys(tms);
        mapParameter.viewBounds = WMTSConfigTool.getTileBounds(matrix, tileRow, tileCol, matrix.resolution, prjCoordSys, null);
        mapParameter.center = mapParameter.viewBounds.center();
        // The output image is exactly one tile, such as 256 by 256 pixels for a matrix with that
        // tile size.
        mapParameter.viewer = new Rectangle(0, 0, matrix.tileWidth, matrix.tileHeight);
        // Stores the scale as the reciprocal of the matrix's scale denominator.
        mapParameter.scale = 1 / matrix.scaleDenominator;
        return mapParameter;
    }

    /**
     * 影像服务切片的出图参数，算法同地图切片。
     */
    public static ImageServiceParameter getWMTSTileParameter(WMTSGetCapabilities capabilities, Image image, String layer,
            String tileMatrixSet, String tileMatrix, int tileRow, int tileCol) {
        // Same steps as the map version, except that the tile extent is written to bounds and no
        // center is set.
        ImageServiceParameter defaultParameter;
        try {
            defaultParameter = image.getDefaultImageServiceParameter(layer);
        } catch (ImageException e) {
            throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_MAPEXCEPTION), e);
        }
        if (defaultParameter == null) {
            throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.TILERESOURCE_LAYER_INVALID),
                    WMTSExceptionCodeValue.InvalidParameterValue, "Layer");
        }
        ImageServiceParameter parameter = new ImageServiceParameter(defaultParameter);
        TileMatrixSet tms = findTileMatrixSet(capabilities, tileMatrixSet);
        TileMatrix matrix = findTileMatrix(tms, tileMatrix);
        PrjCoordSys prjCoordSys = tms.supportedCRS == null ? parameter.prjCoordSys : WMTSMapUtil.getPrjCoorSys(tms);
        parameter.bounds = WMTSConfigTool.getTileBounds(matrix, tileRow, tileCol, matrix.resolution, prjCoordSys, null);
        parameter.viewer = new Rectangle(0, 0, matrix.tileWidth, matrix.tileHeight);
        parameter.scale = 1 / matrix.scaleDenominator;
        return parameter;
    }

    /**
     * Compares identifiers ignoring case and returns the first match. No match, including a null
     * identifier, raises InvalidParameterValue on TileMatrixSet.
     */
    private static TileMatrixSet findTileMatrixSet(WMTSGetCapabilities capabilities, String identifier) {
        for (TileMatrixSet tms : capabilities.getTileMatrixSetList()) {
            if (tms.identifier != null && tms.identifier.equalsIgnoreCase(identifier)) {
                return tms;
            }
        }
        throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.TILERESOURCE_TILEMATRIXSET_INVALID),
                WMTSExceptionCodeValue.InvalidParameterValue, "TileMatrixSet");
    }

    /**
     * Compares identifiers exactly, with case. A null tileMatrixs array or no match raises
     * InvalidParameterValue on TileMatrix.
     */
    private static TileMatrix findTileMatrix(TileMatrixSet tms, String identifier) {
        if (tms.tileMatrixs != null) {
            for (TileMatrix matrix : tms.tileMatrixs) {
                if (StringUtils.equals(matrix.identifier, identifier)) {
                    return matrix;
                }
            }
        }
        throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.TILERESOURCE_TILEMATRIX_INVALID),
                WMTSExceptionCodeValue.InvalidParameterValue, "TileMatrix");
    }

    /**
     * 从 RESTful 切片路径的后六段读出 Layer、Style、TileMatrixSet、TileMatrix、TileRow 与 TileCol（TileCol 去掉扩展名）。
     */
    public static void fillPublicTileParametersByRequest(WMTSGetTileParameter tileParameter, Request request) {
        // StringUtils.split drops empty segments, so double or trailing slashes do not shift the
        // indices. Counting from the end skips any prefix. For example,
        // wmts/L/default/TMS/3/5/7.png has 7 segments, so start is 1, giving layer L, style
        // default, matrix set TMS, matrix 3, row 5 and column 7.
        String[] segments = StringUtils.split(request.getResourceRef().getPath(), '/');
        if (segments == null || segments.length < TILE_PATH_SEGMENTS) {
            throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.TILERESOURCE_REQUESTPARAM_NULL),
                    WMTSExceptionCodeValue.MissingParameterValue, "TileCol");
        }
        int start = segments.length - TILE_PATH_SEGMENTS;
        tileParameter.layer = decode(segments[start]);
        tileParameter.style = decode(segments[start + 1]);
        tileParameter.tileMatrixSet = decode(segments[start + 2]);
        tileParameter.tileMatrix = decode(segments[start + 3]);
        tileParameter.tileRow = parseIndex(decode(segments[start + 4]), "TileRow");
        String col = decode(segments[start + 5]);
        // Only the last dot is cut, so 7.png gives 7. Without a dot the whole segment is parsed.
        int dot = col.lastIndexOf('.');
        tileParameter.tileCol = parseIndex(dot < 0 ? col : col.substring(0, dot), "TileCol");
    }

    /**
     * 资源路径最后一段的扩展名，如 .../5.png 得到 png；没有扩展名时返回 null。
     */
    public static String getLastExtension(Reference reference) {
        // A null path gives null. Only the last segment is examined, so a dot in an earlier
        // segment does not count.
        String path = reference.getPath();
        if (path == null) {
            return null;
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot < 0 ? null : last.substring(dot + 1);
    }

    /**
     * Any value that is not an integer, including an empty one, raises InvalidParameterValue
     * naming the row or the column. Negative numbers parse, and checkGetTileParams rejects them
     * later.
     */
    private static int parseIndex(String value, String name) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.TILERESOURCE_COLORROW_INVALID),
                    WMTSExceptionCodeValue.InvalidParameterValue, name);
        }
    }

    /**
     * Percent-decodes a segment as UTF-8, which also turns '+' into a space. UTF-8 is a charset
     * every Java runtime must support, so the fallback to the raw text does not happen in
     * practice.
     */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
