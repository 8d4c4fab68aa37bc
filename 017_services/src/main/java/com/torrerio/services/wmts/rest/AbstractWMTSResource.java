/*
 * Base class for the WMTS Restlet resources. It reads the component list, the WMTS config and the
 * rootURL attribute that WMTSServlet put in place. It builds a WMTSGetCapabilities from the map
 * component when there is one, otherwise from the image component. checkGetTileParams tests layer,
 * style, matrix set, matrix, row and column in that order, so the first failing check decides
 * which exceptionCode and locator are reported.
 */
package com.torrerio.services.wmts.rest;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.Map;
import com.torrerio.services.ogc.VerifyMode;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.wmts.TileMatrix;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSConfig;
import com.torrerio.services.wmts.WMTSExceptionCodeValue;
import com.torrerio.services.wmts.WMTSGetCapabilities;
import com.torrerio.services.wmts.WMTSGetTileParameter;
import com.torrerio.services.wmts.WMTSServiceException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * WMTS RESTful 资源的公共部分：从 REST 上下文取地图或影像组件、WMTS 配置与服务根地址，生成能力文档并检查切片参数。
 */
public abstract class AbstractWMTSResource extends ResourceBaseAdapter {

    protected static final TypedResourceManager<WMTSResource> RESOURCE = new TypedResourceManager<WMTSResource>(WMTSResource.class);

    private static final String DEFAULT_STYLE = "default";

    protected AbstractWMTSResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    protected Map getMapComponent() {
        return findComponent(Map.class);
    }

    protected Image getImageComponent() {
        return findComponent(Image.class);
    }

    /**
     * Returns the first component in the "components" list that is an instance of the requested
     * type. If that entry is not a List or holds no match, the result is null.
     */
    private <T> T findComponent(Class<T> type) {
        Object components = getRestContext().get("components");
        if (components instanceof List) {
            for (Object component : (List<?>) components) {
                if (type.isInstance(component)) {
                    return type.cast(component);
                }
            }
        }
        return null;
    }

    /**
     * WMTSServlet puts a non-null WMTSConfig under this key in setInterfaceContext, before any
     * request is routed to a resource.
     */
    protected WMTSConfig getConfig() {
        return (WMTSConfig) getRestContext().get("wmts_config");
    }

    protected String getBaseUri() {
        RestContext restContext = getRestContext();
        Object rootURL = getRequest().getAttributes().get("rootURL");
        return rootURL == null ? null : rootURL + restContext.getRestConfig().getRootPath();
    }

    /**
     * 有地图组件时按地图生成能力文档，否则按影像组件。layerNames 为空时填入能力文档发布的全部图层名。
     */
    protected WMTSGetCapabilities getWMTSCapabilities(Image image, Map map, WMTSConfig config, List<String> layerNames,
            String baseUri) {
        // The map wins when both components exist. The image is used only when the map is null.
        WMTSGetCapabilities capabilities = map != null ? new WMTSGetCapabilities(map, config, baseUri)
                : new WMTSGetCapabilities(image, config, baseUri);
        // Adds names to layerNames only when the caller passes an empty list and config.maps is
        // not blank, so a list that already holds names is left as it is. "A,,B" adds A and B and
        // skips the empty entry. Names are not trimmed, so "A, B" adds " B".
        if (layerNames != null && layerNames.isEmpty() && config != null && StringUtils.isNotBlank(config.maps)) {
            for (String name : config.maps.split(",")) {
                if (!name.isEmpty()) {
                    layerNames.add(name);
                }
            }
        }
        return capabilities;
    }

    /**
     * 检查 GetTile 的图层、样式、TileMatrixSet、TileMatrix 与行列号。严格模式下样式必须为 default。
     */
    protected void checkGetTileParams(WMTSGetTileParameter parameter, List<String> layerNames,
            List<TileMatrixSet> tileMatrixSets, VerifyMode mode) {
        // The layer must appear in layerNames exactly, with case. A null list rejects every layer.
        if (parameter.layer == null || layerNames == null || !layerNames.contains(parameter.layer)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_LAYER_INVALID),
                    WMTSExceptionCodeValue.InvalidParameterValue, "Layer");
        }
        // Only STANDARD mode checks the style, ignoring case. Other modes accept any style,
        // including null.
        if (VerifyMode.STANDARD.equals(mode) && !DEFAULT_STYLE.equalsIgnoreCase(parameter.style)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_STYLE_INVALID),
                    WMTSExceptionCodeValue.InvalidParameterValue, "Style");
        }
        TileMatrixSet matrixSet = null;
        if (tileMatrixSets != null) {
            for (TileMatrixSet tms : tileMatrixSets) {
                // Matrix set identifiers are compared with case here, while
                // WMTSUtil.findTileMatrixSet ignores case.
                if (tms.identifier != null && tms.identifier.equals(parameter.tileMatrixSet)) {
                    matrixSet = tms;
                    break;
                }
            }
        }
        if (matrixSet == null) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_TILEMATRIXSET_INVALID),
                    WMTSExceptionCodeValue.InvalidParameterValue, "TileMatrixSet");
        }
        TileMatrix matrix = null;
        if (matrixSet.tileMatrixs != null) {
            for (TileMatrix tm : matrixSet.tileMatrixs) {
                if (StringUtils.equals(tm.identifier, parameter.tileMatrix)) {
                    matrix = tm;
                    break;
                }
            }
        }
        if (matrix == null) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_TILEMATRIX_INVALID),
                    WMTSExceptionCodeValue.InvalidParameterValue, "TileMatrix");
        }
        // Row and column must not be negative. The upper bound is checked only when the matrix
        // height or width is positive, so a zero size turns that bound off. For example,
        // matrixHeight 4 accepts rows 0 to 3 and rejects 4 as TileOutOfRange. The locator is
        // TileRow if the row is out of range, otherwise TileCol.
        if (parameter.tileRow < 0 || parameter.tileCol < 0
                || (matrix.matrixHeight > 0 && parameter.tileRow >= matrix.matrixHeight)
                || (matrix.matrixWidth > 0 && parameter.tileCol >= matrix.matrixWidth)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_COLORROW_INVALID),
                    WMTSExceptionCodeValue.TileOutOfRange, parameter.tileRow < 0
                            || (matrix.matrixHeight > 0 && parameter.tileRow >= matrix.matrixHeight) ? "TileRow" : "TileCol");
        }
    }
}
