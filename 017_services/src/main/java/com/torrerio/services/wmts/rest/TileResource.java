/*
 * Serves one WMTS tile from a map or image component. The constructor resolves the whole tile
 * request up front: it reads the components, config and base URI, builds the capabilities, and
 * fills the shared tileParameter with the tile matrix set, column, row and output format. It also
 * checks that parameter against the known layers and tile matrix sets. A WMTSServiceException
 * raised during this step is written to the response as a WMTS error instead of escaping the
 * constructor. getResourceContent then hands the prepared tileParameter to WMTSGetTile.
 */
package com.torrerio.services.wmts.rest;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.ogc.VerifyMode;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSConfig;
import com.torrerio.services.wmts.WMTSExceptionCodeValue;
import com.torrerio.services.wmts.WMTSExceptionUtils;
import com.torrerio.services.wmts.WMTSGetCapabilities;
import com.torrerio.services.wmts.WMTSGetTile;
import com.torrerio.services.wmts.WMTSGetTileParameter;
import com.torrerio.services.wmts.WMTSServiceException;
import com.torrerio.services.wmts.WMTSUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class TileResource extends AbstractWMTSResource {

    /**
     * Filled during construction by initializeTileRequest and read later by getResourceContent.
     */
    private WMTSGetTileParameter tileParameter = new WMTSGetTileParameter();

    private Map mapComponent = null;
    private Image imageComponent = null;
    private WMTSConfig config = null;
    private String baseUri = null;
    private List<String> layerNames = new ArrayList<String>();

    /**
     * Lowercase extensions only; the membership check below is case-sensitive, so "PNG" is
     * rejected, and "svg" is not listed.
     */
    private static final String[] SUPPORTED_EXTENSIONS = new String[]{"png", "bmp", "jpg", "pdf", "gif", "jpeg"};
    private static final String FORMAT_PARAM = "format";
    private static final String DEFAULT_FORMAT = "jpeg";

    public TileResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Must run in the constructor so tileParameter and the component fields are set before
        // getResourceContent is called.
        initializeTileRequest();
    }

    private void initializeTileRequest() {
        mapComponent = getMapComponent();
        imageComponent = getImageComponent();
        config = getConfig();
        baseUri = getBaseUri();
        List<String> layerNames = new ArrayList<String>();
        List<String> iLayerNames = new ArrayList<String>();
        try {
            WMTSGetCapabilities wmtsGetCapabilities = getWMTSCapabilities(imageComponent, mapComponent, config,
                    this.layerNames, baseUri);
            List<TileMatrixSet> tileMatrixSet = wmtsGetCapabilities.getTileMatrixSetList();
            // resolve common tile parameter such as tilematrixSet,tilecol,tileRow...
            WMTSUtil.fillPublicTileParametersByRequest(tileParameter, getRequest());
            // Valid layer names come from the map names when a map component exists, otherwise
            // from the image collection names.
            List<String> realLayerNames = (mapComponent != null) ? mapComponent.getMapNames() : imageComponent.getCollectionNames();
            // The non-empty layerNames field, passed to getWMTSCapabilities above, overrides the
            // component's own names.
            if (this.layerNames != null && !this.layerNames.isEmpty()) {
                realLayerNames = this.layerNames;
            }
            // Falls back to VerifyMode.DEFAULT when the config leaves verifyMode unset.
            VerifyMode mode = config.verifyMode == null ? VerifyMode.DEFAULT : config.verifyMode;
            // check the required parameters and their related optional parameters(if must).
            checkGetTileParams(tileParameter, realLayerNames, tileMatrixSet, mode);
            // resolve the tile format so set it to tileParameter
            tileParameter.format = resolveOutputFormat();
        } catch (WMTSServiceException e) {
            WMTSExceptionUtils.outputErrorException(getResponse(), getRequest(), new WMTSServiceException[]{e});
        }
    }

    /**
     * 解析请求中的切片信息，返回切片。
     *
     * 有地图组件时返回地图切片，否则返回影像服务切片。
     */
    @Override
    public final Object getResourceContent() {
        // Creates a new WMTSGetTile on every call from the parameter and components prepared in
        // the constructor.
        WMTSGetTile aGetTile = new WMTSGetTile(tileParameter, imageComponent, mapComponent, config, baseUri);
        if (mapComponent != null) {
            return aGetTile.getTile();
        } else {
            return aGetTile.getImageServiceTile();
        }
    }


    /**
     *
     * 严格校验format，并不支持 svg 瓦片格式
     */
    private OutputFormat resolveOutputFormat() {
        // The format comes from the last extension of the request's resource reference, not from a
        // query parameter.
        String format = WMTSUtil.getLastExtension(getRequest().getResourceRef());
        if (StringUtils.isBlank(format)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.WMTSRESOURCE_REQUESTPARAM_NULL),
                    WMTSExceptionCodeValue.MissingParameterValue, FORMAT_PARAM);
        }
        // Throws InvalidParameterValue, naming the format parameter, when the extension is not one
        // of SUPPORTED_EXTENSIONS.
        if (!ArrayUtils.contains(SUPPORTED_EXTENSIONS, format)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_FORMAT_INVALID),
                    WMTSExceptionCodeValue.InvalidParameterValue, FORMAT_PARAM);
        }
        // "jpeg" is mapped to OutputFormat.JPG explicitly. Every other accepted extension is
        // upper-cased and looked up by enum name, so "png" becomes PNG. EnumUtils.getEnum returns
        // null when no constant has that name.
        if (StringUtils.equalsIgnoreCase(format, DEFAULT_FORMAT)) {
            return OutputFormat.JPG;
        }
        return EnumUtils.getEnum(OutputFormat.class, StringUtils.upperCase(format));
    }
}
