/*
 * Turns a WMTS GetTile request into tile image bytes, drawn either from a map or from an image
 * service. The constructor copies the request fields and rejects a missing config or a call with
 * neither source. Each tile method builds a capabilities description for its source and asks
 * WMTSUtil to resolve layer, tile matrix set, matrix, row and column into a tile parameter. It
 * then sets the output options and asks the source for the tile. getTile uses only the map and
 * getImageServiceTile only the image, so callers pick the one matching the source they supplied.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.TypedResourceManager;

/**
 * WMTSGetTile 操作处理类
 */
public class WMTSGetTile {
    private String layer;
    private OutputFormat format;
    private String tileMatrixSet;
    private String tileMatrix;
    private int tileRow;
    private int tileCol;
    private String baseUri;
    private Map map;
    private Image image;
    private WMTSConfig config = null;

    private static TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager (WMTSResource.class);

    public WMTSGetTile(WMTSGetTileParameter params, Image image, Map map, WMTSConfig config, String baseUri) {
        this.layer = params.layer;
        this.format = params.format;
        this.tileMatrixSet = params.tileMatrixSet;
        this.tileMatrix = params.tileMatrix;
        this.tileRow = params.tileRow;
        this.tileCol = params.tileCol;
        this.baseUri = baseUri;
        if (map == null && image == null) {
            throw new WMTSServiceException (resourceManager.getMessage (WMTSResource.WMTSRESOURCE_GETMAP_NULL));
        }
        this.map = map;
        this.image = image;
        if (config != null) {
            this.config = config;
        } else {
            throw new WMTSServiceException (resourceManager.getMessage (WMTSResource.WMTSRESOURCE_WMTSCONFIG_NULL));
        }

    }

    public final byte[] getTile() {
        WMTSGetCapabilities getCapabilities = new WMTSGetCapabilities (this.map, this.config, this.baseUri);
        MapParameter mapParam = WMTSUtil.getWMTSTileParameter (getCapabilities,
            this.map, this.layer, this.tileMatrixSet, this.tileMatrix, this.tileRow,
            this.tileCol);
        mapParam.rectifyType = RectifyType.BYVIEWBOUNDS;
        ImageOutputOption imageOutputOption = new ImageOutputOption ();
        imageOutputOption.format = this.format;
        if (this.format.equals (OutputFormat.PNG)) {
            imageOutputOption.transparent = true;
        } else {
            // 非 PNG 格式（如 JPEG）不支持 Transparent 参数，因此设置为 false
            imageOutputOption.transparent = false;
        }
        mapParam.returnType = ReturnType.BINARY;
        // Caching is always on for map tiles, whereas the image-service path turns it off for
        // dynamically projected services.
        mapParam.cacheEnabled = true;
        mapParam.returnImage = true;
        MapImage image;
        try {
            // A MapException is wrapped in a WMTSServiceException carrying the get-map-image
            // failure message, keeping the cause.
            image = this.map.getTileImage (mapParam, imageOutputOption);
        } catch (MapException e) {
            throw new WMTSServiceException (resourceManager.getMessage (WMTSResource.WMTSRESOURCE_GETMAPIMAGE_FAILURE),
                e);
        }
        // Raw encoded bytes are preferred. Failing that, a BufferedImage is encoded with the
        // format enum's name as the writer format. A null result, or a result with neither, yields
        // an empty array rather than null.
        if (image != null) {
            if (image.imageData != null) {
                return image.imageData;
            } else if (image.image != null) {
                byte[] data = TileTool.getBytesFromBufferedImage (image.image, imageOutputOption.format.name ());
                return data;
            } else {
                return new byte[0];
            }
        }
        return new byte[0];
    }

    public final byte[] getImageServiceTile() {
        WMTSGetCapabilities getCapabilities = new WMTSGetCapabilities (this.image, this.config, this.baseUri);
        ImageServiceParameter mapParam = WMTSUtil.getWMTSTileParameter (getCapabilities,
            this.image, this.layer, this.tileMatrixSet, this.tileMatrix, this.tileRow,
            this.tileCol);
        mapParam.rectifyType = RectifyType.BYVIEWBOUNDS;
        ImageOutputOption imageOutputOption = new ImageOutputOption ();
        imageOutputOption.format = this.format;
        // Same rule as getTile: only PNG output asks for transparency.
        imageOutputOption.transparent = this.format.equals (OutputFormat.PNG);
        mapParam.returnType = ReturnType.BINARY;
        //注册的是动态投影的服务时需要关闭缓存
        if (mapParam.dynamicProjection) {
            mapParam.cacheEnabled = false;
        }
        mapParam.returnImage = true;

        // The tile matrix identifier must parse as an integer here; a non-numeric identifier makes
        // Integer.parseInt throw NumberFormatException before the service is called. Matrix, row
        // and column go to the image service as its custom parameters in that order.
        mapParam.customParams = new int[] { Integer.parseInt (tileMatrix), tileRow, tileCol };
        try {
            ImageServiceImage image = this.image.getTileImage (mapParam, imageOutputOption);
            // Unlike getTile, the image data is returned as it stands, so a result without encoded
            // bytes gives null; only a null result falls through to the empty array.
            if (image != null) {
                return image.imageData;
            }
        } catch (ImageException e) {
            throw new WMTSServiceException (resourceManager.getMessage (WMTSResource.WMTSRESOURCE_GETMAPIMAGE_FAILURE),
                e);
        }

        return new byte[0];

    }
}
