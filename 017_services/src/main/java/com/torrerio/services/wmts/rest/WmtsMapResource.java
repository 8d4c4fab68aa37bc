/*
 * Produces the model for an OpenLayers 3 page that shows one layer of a WMTS service, and answers
 * GET only. Service name and type are always set. The remaining keys are added only when each step
 * of a chain succeeds: the first component must be a MapImpl, capabilities must be created for it,
 * and the capabilities' Contents/Layer entries must parse. After that, a layer is chosen by the
 * layerName parameter and a tile matrix set by the tileMatrixSet parameter. If any step yields
 * nothing, the map keeps just the two service keys. The WMTS client and the capabilities provider
 * can be swapped through package-private setters for tests.
 */
package com.torrerio.services.wmts.rest;

import com.alibaba.fastjson.JSON;
import com.google.common.annotations.VisibleForTesting;
import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.ogc.encoders.OpenLayers3Encoder;
import com.torrerio.services.providers.WMTSClient;
import com.torrerio.services.providers.WMTSMapLayer;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSConfig;
import com.torrerio.services.wmts.WMTSGetCapabilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;

public class WmtsMapResource extends ResourceBaseAdapter {

    /**
     * Localized logger whose messages come from the WMTSResource bundle.
     */
    private static final TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager<>(WMTSResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(WmtsMapResource.class, resourceManager);

    private WMTSClient client = new WMTSClient();
    /**
     * Defaults to createCapabilities; setCapabilitiesProvider replaces it, so tests can avoid
     * building a real capabilities document.
     */
    private Function<MapImpl, Optional<WMTSGetCapabilities>> capabilitiesProvider = this::createCapabilities;

    public WmtsMapResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Collections.singletonList(Method.GET.getName()));
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return Collections.singletonList(OpenLayers3Encoder.DEFAULT_MEDIA_TYPE);
    }

    @Override
    public List<Encoder> getSupportedEncoders() {
        // Renders the model through the openlayers3ForWMTS.ftl template.
        return Collections.singletonList(new OpenLayers3Encoder("openlayers3ForWMTS.ftl"));
    }

    @Override
    public Object getResourceContent() {
        Map<String, Object> map = getServiceInfo();
        findMapImpl().ifPresent(mapImpl -> capabilitiesProvider.apply(mapImpl).ifPresent(capabilities -> {
            parseLayers(capabilities).ifPresent(wmtsMapLayers -> {
                Map<String, ?> urlParameter = getURLParameter();
                // Both query parameters may be absent; findLayer and findTileMatrixSet then fall
                // back to their defaults.
                String layerName = (String) urlParameter.get("layerName");
                String tileMatrixSetName = (String) urlParameter.get("tileMatrixSet");
                findLayer(wmtsMapLayers, layerName).ifPresent(layer -> {
                    List<TileMatrixSet> tileMatrixSets = capabilities.getTileMatrixSetList();
                    findTileMatrixSet(layer, tileMatrixSets, tileMatrixSetName)
                            .ifPresent(tileMatrixSet -> {
                                map.put("layerName", layer.identifier);
                                map.put("tileMatrixSet", tileMatrixSet.identifier);
                                // projection
                                int epsgCode = PrjCoordSysConversionTool.getEpsgCode(tileMatrixSet.supportedCRS);
                                if (epsgCode > 0) {
                                    map.put("projection", "EPSG:" + epsgCode);
                                }
                                // extent
                                findBoundingBox(layer, tileMatrixSet.supportedCRS).ifPresent(bounds -> {
                                    double[] extent = new double[]{bounds.leftBottom.x, bounds.leftBottom.y, bounds.rightTop.x, bounds.rightTop.y};
                                    String json = JSON.toJSONString(extent);
                                    map.put("extent", json);
                                });
                                // resolutions
                                List<Double> resolutions = tileMatrixSet.tileMatrixs.stream().map(tileMatrix -> tileMatrix.resolution).collect(Collectors.toList());
                                map.put("resolutions", JSON.toJSONString(resolutions));
                                // matrixIds
                                List<String> matrixIds = tileMatrixSet.tileMatrixs.stream().map(tileMatrix -> tileMatrix.identifier).collect(Collectors.toList());
                                map.put("matrixIds", JSON.toJSONString(matrixIds));
                                // origin
                                double[] origin = Arrays.stream(tileMatrixSet.tileMatrixs.get(0).topLeftCorner.split(" ")).mapToDouble(Double::parseDouble).toArray();
                                String originJson = JSON.toJSONString(origin);
                                map.put("origin", originJson);
                            });
                });
            });
        }));
        return map;
    }

    /**
     * The base URI is the request's "rootURL" attribute followed by the REST root path, and the
     * config comes from "wmts_config" in the REST context. Any exception is logged as a warning
     * and turned into an empty Optional.
     */
    Optional<WMTSGetCapabilities> createCapabilities(MapImpl mapComponent) {
        try {
            RestContext restContext = getRestContext();
            Object rootPath = getRequest().getAttributes().get("rootURL");
            String baseUri = rootPath + restContext.getRestConfig().getRootPath();
            WMTSConfig wmtsConfig = (WMTSConfig) restContext.get("wmts_config");
            return Optional.of(new WMTSGetCapabilities(mapComponent, wmtsConfig, baseUri));
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Walks from the document node to Capabilities, then Contents, then its Layer children, and
     * lets the client parse those nodes. Both an OGCException and a null result yield an empty
     * Optional.
     */
    Optional<List<WMTSMapLayer>> parseLayers(WMTSGetCapabilities capabilities) {
        try {
            Node doc = capabilities.getDoc();
            Node capabilitiesNode = XMLTool.getChildNode(doc, "Capabilities");
            // "Contents" 为规范的一部分，不建议抽象成常量
            Node contentNode = XMLTool.getChildNode(capabilitiesNode, "Contents");
            // "Layer" 为规范的一部分，不建议抽象成常量
            Node[] wmtsLayerNodes = XMLTool.getChildNodes(contentNode, "Layer");
            List<WMTSMapLayer> wmtsMapLayers = client.parseWMTSLayers(wmtsLayerNodes);
            return Optional.ofNullable(wmtsMapLayers);
        } catch (OGCException e) {
            logger.warn(e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Reads serviceName from the context's "componentName" and serviceType from "interfaceName".
     */
    Map<String, Object> getServiceInfo() {
        RestContext restContext = this.getRestContext();
        Map<String, Object> map = new HashMap<>();
        map.put("serviceName", restContext.get("componentName"));
        map.put("serviceType", restContext.get("interfaceName"));
        return map;
    }

    @VisibleForTesting
    Optional<MapImpl> findMapImpl() {
        Object object = getRestContext().get("components");
        if (!(object instanceof List)) {
            return Optional.empty();
        }
        List components = (List) object;
        if (components.isEmpty() || !(components.get(0) instanceof MapImpl)) {
            return Optional.empty();
        }
        return Optional.ofNullable((MapImpl) components.get(0));
    }

    @VisibleForTesting
    Optional<WMTSMapLayer> findLayer(List<WMTSMapLayer> layers, String layerName) {
        if (CollectionUtils.isEmpty(layers)) {
            return Optional.empty();
        }
        Optional<WMTSMapLayer> layer = Optional.ofNullable(layers.get(0));
        if (StringUtils.isNotBlank(layerName)) {
            layer = layers.stream().filter(mapLayer -> StringUtils.equals(mapLayer.identifier, layerName)).findFirst();
        }
        return layer;
    }

    @VisibleForTesting
    Optional<TileMatrixSet> findTileMatrixSet(WMTSMapLayer layer, List<TileMatrixSet> tileMatrixSets, String tileMatrixSetName) {
        if (CollectionUtils.isEmpty(tileMatrixSets)) {
            return Optional.empty();
        }
        AtomicReference<TileMatrixSet> resultSet = new AtomicReference<>();
        Optional<String> atomicSetName = Optional.ofNullable(layer.tileMatrixSet);
        if (ArrayUtils.contains(layer.tileMatrixSets, tileMatrixSetName)) {
            atomicSetName = Optional.ofNullable(tileMatrixSetName);
        }
        atomicSetName.flatMap((Function<String, Optional<TileMatrixSet>>) name -> tileMatrixSets.stream()
                .filter(matrixSet -> matrixSet.identifier.equals(name)).findFirst())
                .ifPresent(resultSet::set);
        return Optional.ofNullable(resultSet.get());
    }

    /**
     * Starts with the layer's WGS84 box and replaces it with the first entry of boundingBoxes
     * whose crs string equals the given one. A null boundingBoxes array keeps the WGS84 box.
     */
    Optional<BoundsWithCRS> findBoundingBox(WMTSMapLayer layer, String crs) {
        AtomicReference<BoundsWithCRS> boundsWithCRS = new AtomicReference<>(layer.wgs84BoundingBox);
        Optional.ofNullable(layer.boundingBoxes)
                .flatMap(boundingBoxes -> Arrays.stream(boundingBoxes)
                        .filter(bounds -> StringUtils.equals(bounds.crs, crs)).findFirst())
                .ifPresent(boundsWithCRS::set);
        return Optional.ofNullable(boundsWithCRS.get());
    }

    @VisibleForTesting
    void setClient(WMTSClient client) {
        this.client = client;
    }

    @VisibleForTesting
    void setCapabilitiesProvider(Function<MapImpl, Optional<WMTSGetCapabilities>> capabilitiesProvider) {
        this.capabilitiesProvider = capabilitiesProvider;
    }
}
