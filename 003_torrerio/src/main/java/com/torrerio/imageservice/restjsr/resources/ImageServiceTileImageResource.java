/*
 * Serves the REST endpoints under /collections/{collectionId} for one image collection: rendering
 * a map tile, describing the tile grid, reading a raster value at a point, and clearing the
 * collection's cache. For a tile request, the base class first builds an ImageServiceParameter
 * covering one Web Mercator tile cell. The image component then renders it, unless the zoom lies
 * outside the collection's tile schema or JSON is requested, in which case only the parameters are
 * returned. The Accept header decides the response: raw image bytes for binary requests, or an
 * attribute map rendered through the named template for HTML and JSON.
 */
package com.torrerio.imageservice.restjsr.resources;

import com.torrerio.imageservice.components.ImageTileInfo;
import com.torrerio.imageservice.components.TileFormat;
import com.torrerio.imageservice.components.TileSchema;
import com.torrerio.imageservice.components.TileSize;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.util.ImageServiceRestUtil;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.MosaicPixelValues;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.Tool;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.validation.constraints.Min;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.restlet.data.Status;

/**
 * 影像瓦片资源类
 * 
 */
@Path("/collections")
@Component(interfaceClass = Image.class)
public class ImageServiceTileImageResource extends ImageServiceTileImageResourceBase {

    /**
     * Injected per request from the path segment; every endpoint passes it to the image component
     * or to getCurrentMapStatus.
     */
    @PathParam("collectionId")
    private String collectionId;

    public ImageServiceTileImageResource(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    /**
     * 获取影像瓦片图
     */
    @GET
    @Produces({ "image/png", "image/jpeg", "image/webp", "text/html", "application/json" })
    @Path("{collectionId}/tile")
    @Template(name = "imageServiceTileImage.ftl")
    public Response getTileImage(@DefaultValue("-1") @QueryParam("x") int x, @DefaultValue("-1") @QueryParam("y") int y,
            @Min(value = 0, message = "zoom level is not illegal.") @QueryParam("z") int z,
            @QueryParam("sqlFilter") String sqlFilter, @QueryParam("ids") String ids, @QueryParam("names") String names,
            @QueryParam("renderingRule") String renderingRuleJsonStr, @QueryParam("transparent") boolean transparent,
            @DefaultValue("256") @QueryParam("width") int width, @DefaultValue("256") @QueryParam("height") int height,
            @DefaultValue("false") @QueryParam("debug") Boolean isDebug) throws HttpException {
        // The collection's own rendering rule is the default, and a renderingRule query value
        // replaces it after JSON parsing; any failure here, including a missing collection config,
        // becomes an HttpException carrying the exception message.
        ImageCollectionSetting collectionSetting = null;
        RenderingRule renderingRule = null;
        try {
            collectionSetting = (ImageCollectionSetting) image.getCollectionConfig(collectionId);
            renderingRule = collectionSetting.getRenderingRule();
            if (renderingRuleJsonStr != null) {
                renderingRule = FastJSONUtils.parse(renderingRuleJsonStr, RenderingRule.class);
            }
        } catch (Exception e) {
            throw new HttpException(e.getMessage());
        }
        // Only the upper end is clamped: with levels 0..23, a request for z=30 is served with
        // level 23 and that level's scale.
        if (z > LOD_INFOS.size() - 1) {
            z = LOD_INFOS.size() - 1;
        }
        double scale = LOD_INFOS.get(z).scale;

        try {
            // x and y default to -1, and when both are -1 getImageServiceParameter substitutes the
            // full-extent tile, possibly with a different level and scale.
            ImageServiceParameter parameter = getImageServiceParameter(collectionId, z, x, y, width, height, scale);
            parameter.debug = isDebug;

            String accept = request.getHeader("Accept");
            // Any Accept value other than exactly "text/html", including a list of types or a
            // missing header, marks the result as binary; JSON requests are branched on below
            // before this flag is consulted.
            if (!"text/html".equals(accept)) {
                parameter.returnType = ReturnType.BINARY;
            }

            ImageOutputOption outputOption = new ImageOutputOption();
            outputOption.format = getOutputFormat(accept);
            outputOption.transparent = transparent;

            // Joins sqlFilter, ids and names with AND; malformed ids throw a 400 HttpException
            // that is not caught by the ImageException handler below.
            parameter.displayFilter = getDisplayFilter(sqlFilter, ids, names);
            parameter.cacheEnabled = collectionSetting.isCacheEnable();

            if (renderingRule != null) {
                parameter.imageRenderingRule = renderingRule;
            }

            // Without a tile schema, every level from 0 to 23 can be rendered.
            int startLevel = 0;
            int endLevel = 23;
            TileSchema tileSchema = collectionSetting.getTileSchema();
            if (tileSchema != null) {
                startLevel = tileSchema.getStartLevel();
                endLevel = tileSchema.getEndLevel();
            }
            ImageServiceImage output = null;
            // Outside the schema's level range, or for JSON, nothing is rendered and the output
            // carries only the parameters; for example, with schema levels 3..10, a binary request
            // at z=2 has no imageData and ends as 204 No Content.
            if (z < startLevel || z > endLevel || "application/json".equals(accept)) {
                output = new ImageServiceImage();
                output.imageServiceParameter = parameter;
            } else {
                output = image.getTileImage(parameter, outputOption);
            }
            // The image component may return no image at all, which is answered with an empty 204.
            if (output == null) {
                return Response.noContent().build();
            }

            Map<String, Object> attributes = new HashMap<String, Object>();
            Map<String, Object> customVariables = new HashMap<String, Object>();
            if (output.imageUrl != null) {
                // A "{port}" placeholder in the returned URL is filled with the port this request
                // arrived on before the host part is rewritten.
                output.imageUrl = output.imageUrl.replace("{port}",
                        String.valueOf(request.getServerPort()));
                output.imageUrl = Tool.replaceIPPart(output.imageUrl);
            }

            // Accept 为 json 时，在 customVariables 中加入瓦片格式、透明等自定义参数。
            if ("application/json".equals(accept)) {
                // JSON callers never get image bytes; format defaults to JPG and transparency to
                // the query flag, but a schema overrides both, so a schema with transparency off
                // wins over transparent=true.
                output.imageData = null;
                TileFormat tileFormat = TileFormat.JPG;
                boolean isTransparent = transparent;
                if (tileSchema != null) {
                    tileFormat = tileSchema.getTileFormat() != null ? tileSchema.getTileFormat() : TileFormat.JPG;
                    isTransparent = tileSchema.isTransparent();
                }
                Map customParamMap = getCustomVariableMap(parameter);
                customVariables.put("tileFormat", tileFormat.toString().toLowerCase());
                customVariables.put("transparent", isTransparent);
                // Added last, so entries from getCustomVariableMap overwrite tileFormat or
                // transparent if they use the same keys.
                customVariables.putAll(customParamMap);
            } else if (parameter.returnType.equals(ReturnType.BINARY)) {
                if (output.imageData != null) {
                    return Response.ok(output.imageData).build();
                } else {
                    return Response.noContent().build();
                }
            }

            attributes.put("tileImage", output);
            attributes.put("outputOption", outputOption);
            attributes.put("supportedEpsgCodes", getSupportedEpsgCodes(collectionId));

            // customParams is ordered {level, row, column}, so index 2 is x and index 1 is y;
            // after a full-extent substitution these are the substituted values, not the query
            // ones.
            if (parameter.customParams != null && parameter.customParams.length == 3) {
                attributes.put("x", parameter.customParams[2]);
                attributes.put("y", parameter.customParams[1]);
                attributes.put("z", parameter.customParams[0]);
            }
            attributes.put("width", width);
            attributes.put("height", height);

            ImageServiceParameter currentMapStatus = getCurrentMapStatus(collectionId);
            customVariables.put("defaultMapPrjCoordSys", currentMapStatus.prjCoordSys);
            customVariables.put("tileversion", "");
            // unredirectimageurl 为按原始请求拼出的图片地址
            customVariables.put("unredirectimageurl", getRequestImageURLString(request));
            attributes.put("customVariables", customVariables);

            // The map is rendered through imageServiceTileImage.ftl for HTML or serialized for
            // JSON.
            return Response.ok(attributes).build();
        } catch (ImageException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
    }

    /**
     * 获取瓦片访问信息
     */
    @GET
    @Produces({ "text/html", "application/json" })
    @Path("{collectionId}/tileInfo")
    @Template(name = "imageServiceTileInfo.ftl")
    public Response getTileInfo() {
        // Levels are always the fixed 0..23 Web Mercator list; DPI and CRS come from the current
        // map status, and the origin is the top-left corner of the global bounds for that EPSG
        // code.
        ImageTileInfo tileInfo = new ImageTileInfo();
        tileInfo.setLevels(LOD_INFOS);

        ImageServiceParameter ms = getCurrentMapStatus(collectionId);
        // The cast to int truncates any fractional DPI.
        tileInfo.setDpi((int) ms.dpi);
        tileInfo.setCrs("EPSG:" + ms.prjCoordSys.epsgCode);

        Rectangle2D bounds = ImageServiceRestUtil.getGlobalBounds(ms.prjCoordSys.epsgCode);
        tileInfo.setOrigin(new Point2D(bounds.getLeft(), bounds.getTop()));
        tileInfo.setExtent(bounds);
        try {
            ImageCollectionSetting collectionSetting = image.getProvider().getCollectionConfig(collectionId);
            if (collectionSetting != null) {
                TileSchema tileSchema = collectionSetting.getTileSchema();
                if (tileSchema != null) {
                    tileInfo.setFormat(tileSchema.getTileFormat());
                    if (tileSchema.getTileSize() != null) {
                        // Tiles are square, so the single size value sets both width and height.
                        tileInfo.setWidth(tileSchema.getTileSize().getValue());
                        tileInfo.setHeight(tileSchema.getTileSize().getValue());
                    }
                    tileInfo.setTransparent(tileSchema.isTransparent());
                }
            }
        } catch (ImageException e) {
            // A failure to read the collection config is only logged; the defaults below still
            // yield a complete answer.
            LOGGER.error(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL, new Object[0]), e);
        }
        // With no schema, or a schema lacking format or size, the answer falls back to JPG and
        // 256x256; a height of 0 means no size was set.
        if (tileInfo.getFormat() == null) {
            tileInfo.setFormat(TileFormat.JPG);
        }
        if (tileInfo.getHeight() == 0) {
            tileInfo.setWidth(TileSize.SIZE256.getValue());
            tileInfo.setHeight(TileSize.SIZE256.getValue());
        }

        return Response.ok(tileInfo).build();
    }

    /**
     * 查询影像像素栅格值，返回指定坐标点的像素值，单波段的MosaicPixelValues#values[0]，多波段的MosaicPixelValues#values数组
     * 
     * @param x
     *            x坐标，x、y 均为 -1.0 时取查询到的第一个影像几何对象的中心点
     * @param y
     *            y坐标，x、y 均为 -1.0 时取查询到的第一个影像几何对象的中心点
     * @return 包含坐标与栅格值的响应
     * @throws ImageException
     */
    @GET
    @Path("{collectionId}/rasterValue")
    @Produces({ "text/html", "application/json" })
    @Template(name = "rasterValueInfo.ftl")
    public Response getValue(@DefaultValue("-1.0") @QueryParam("x") double x,
            @DefaultValue("-1.0") @QueryParam("y") double y) throws ImageException {
        // The default coordinates come from the first record of an unfiltered, single-row SQL
        // query on the collection; its geometry center is used only when both x and y are -1.0.
        ImageServiceParameter mapStatus = getCurrentMapStatus(collectionId);
        QueryParameter queryParam = new QueryParameter();
        ImageQueryParameter imageQueryParameter = new ImageQueryParameter(collectionId, queryParam);
        imageQueryParameter.setCurrentPage(0);
        imageQueryParameter.setPageSize(1);
        QueryResult queryResult = image.queryBySQL(imageQueryParameter);
        Geometry valueGeo = null;
        // A null result, no recordsets or no features leaves valueGeo null, so the -1.0 defaults
        // are sent as real coordinates.
        if (null != queryResult && queryResult.recordsets.length >= 1) {
            Feature[] features = queryResult.recordsets[0].getFeatures();
            if (features.length > 0) {
                valueGeo = features[0].geometry;
            }
        }

        MosaicPixelValues rasterValues = null;
        try {
            if (x == -1.0 && y == -1.0 && valueGeo != null) {
                x = getResolutionRatio(valueGeo.getCenter().x, 3);
                y = getResolutionRatio(valueGeo.getCenter().y, 3);

            }
            rasterValues = image.getRasterValueInfo(mapStatus, new Point2D(x, y));
        } catch (ImageException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(ImageServiceResource.RASTERVALUEINFO_QUERY_FAILED, new Object[0]), e);
            // Errors from the raster lookup are logged and mapped to 500, while an ImageException
            // from the query above propagates unchanged.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }

        Map<String, Object> attribute = new HashMap<String, Object>();
        // The echoed coordinates reflect the substituted geometry center when it was used.
        attribute.put("x", String.valueOf(x));
        attribute.put("y", String.valueOf(y));
        attribute.put("rasterValueInfo", rasterValues);
        return Response.ok(attribute).build();
    }

    /**
     * 清除影像集合的缓存
     */
    @GET
    @Path("{collectionId}/clearCache")
    @Produces({ "application/json" })
    public Response clearCache() {
        // A cache error is only logged, and the caller still receives 200 with false.
        boolean result = false;
        try {
            result = image.clearCache(collectionId);
        } catch (ImageException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL, new Object[0]), e);
        }
        return Response.ok(result).build();
    }
}
