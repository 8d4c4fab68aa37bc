/*
 * Serves the image collections of the Image component under /collections, answering JSON requests
 * with STAC collection specs and HTML requests with root-resource info rendered by the named
 * templates. Per-collection methods read the collectionId injected from the path and delegate to
 * the component. The component's ImageException is mostly turned into an HttpException with status
 * 500. addCollection, createPyramid, createOverview and computeStats first check that the image
 * config is editable and answer 403 when it is not. getCustomVariables exposes the same
 * collectionId to the templates.
 */
package com.torrerio.imageservice.restjsr.resources;

import com.torrerio.imageservice.components.DataConnectionInfo;
import com.torrerio.imageservice.components.ImageOverviewOptions;
import com.torrerio.imageservice.components.ImagePyramidOptions;
import com.torrerio.imageservice.components.spi.ImageProvider;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.stacapi.STACCollectionSpec;
import com.torrerio.imageservice.util.ImageServiceSettingHelper;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageConfig;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

/**
 * 影像服务集合资源类。<br>
 * 表示资源路径如下：
 * {serverUrl}/{restFulApi}/{prefix}/collections/{collectionId}
 */
@Path("/collections")
@Component(interfaceClass = Image.class)
public class ImageServiceCollectionResource extends ImageServiceResourceBase {

    /**
     * Names of the child operations that the HTML view of a single collection lists as links.
     */
    private static final String tileName = "tile";
    private static final String itemsName = "items";
    private static final String legendName = "legend";
    private static final String statisticsName = "statistics";
    private static final String tileInfoName = "tileInfo";
    private static final String rasterValueName = "rasterValue";

    /**
     * 支持的影像服务集合资源操作名称集合
     */
    private static final List<String> supportedOperations = new ArrayList<String>();

    static {
        // The order of these adds is the order shown in the listing: tile, items, statistics,
        // legend, tileInfo, rasterValue.
        supportedOperations.add(tileName);
        supportedOperations.add(itemsName);
        supportedOperations.add(statisticsName);
        supportedOperations.add(legendName);
        supportedOperations.add(tileInfoName);
        supportedOperations.add(rasterValueName);
    }

    /**
     * 影像服务集合标识
     */
    @PathParam("collectionId")
    private String collectionId;

    /**
     * The servlet config is handed to the base class, which the code later reaches through
     * getServletConfig when it reads servlet-context attributes.
     */
    ImageServiceCollectionResource(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    /**
     * 获取所有集合信息
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @com.torrerio.services.rest.Template(name = "imageServiceCollections.ftl")
    public Response getCollections() {
        // For JSON, each collection's link is built by appending "/" plus its name to the request
        // URL. Names for which the base getCollection returns null are dropped, so the list can be
        // shorter than the name list.
        if (isJsonRequest(this.request)) {
            List<String> collectionNames = image.getCollectionNames();
            List<STACCollectionSpec> collectionSpecs = new ArrayList<STACCollectionSpec>();
            for (String collectionName:collectionNames) {
                STACCollectionSpec collectionSpec = getCollection(this.request.getRequestURL().toString() + "/" + collectionName, collectionName);
                if(collectionSpec != null){
                    collectionSpecs.add(collectionSpec);
                }
            }
            return Response.ok(collectionSpecs).build();
        }
        // In the HTML view the children are the collection names themselves. This local variable
        // shadows the static operation list.
        List<String> supportedOperations = image.getCollectionNames();
        return Response.ok(getRootResourceInfo(getResourceURL(this.request), supportedOperations)).build();
    }

    /**
     * 获取单个集合信息
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Path("{collectionId}")
    @com.torrerio.services.rest.Template(name = "imageServiceCollection.ftl")
    public Response getCollection() {
        // The 404 check runs before both branches, so an unknown id never reaches the spec builder
        // or the template.
        List<String> collectionNames = image.getCollectionNames();
        if (!collectionNames.contains(this.collectionId)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, RESOURCE_MANAGER
                    .getMessage(ImageServiceResource.COLLECTION_NOT_FOUND, this.collectionId));
        }
        if (isJsonRequest(this.request)) {
            // The request URL already ends at the collection, so it is used unchanged as the
            // collection's own link.
            STACCollectionSpec collectionSpec = this.getCollection(this.request.getRequestURL().toString(), this.collectionId);
            return Response.ok(collectionSpec).build();
        }
        // The HTML view of one collection lists the static operation names rather than anything
        // read from the collection.
        return Response.ok(getRootResourceInfo(getResourceURL(this.request), supportedOperations)).build();
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("settings")
    public Response getCollectionStatus() {
        // Serves /collections/settings: under JAX-RS matching the literal "settings" path is
        // preferred over the "{collectionId}" template, so this is not treated as a collection id.
        ImageProvider provider = null;
        try {
            provider = image.getProvider();
        } catch (ImageException e) {
            // A provider failure is rethrown with only the localized message; the original
            // exception is not attached.
            throw new HttpException(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL));
        }

        // Returns every collection config of the provider, not one collection's config.
        return Response.ok(provider.getProviderSetting().getCollectionConfigs()).build();
    }

    /**
     * 自定义mime类型浏览层
     */
    @GET
    @Produces({"application/ol"})
    @Path("{collectionId}")
    @com.torrerio.services.rest.Template(name = "openlayers3ForImageService.ftl")
    public Response collectionBrowse() {
        // Chosen when the client asks for the "application/ol" type. The entity is an empty model
        // marked as HTML, and the OpenLayers template supplies the whole page.
        return Response.ok(new HashMap<String, Object>(), MediaType.TEXT_HTML).build();
    }

    /**
     * 此方法主要用于添加影像数据集
     *
     * @return Response
     */
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public Response addCollection(ImageCollectionSetting collectionSetting) {
        // The request attribute holds the instance name; later only the part before the first "/"
        // is passed on, so "img/rest" becomes "img".
        String instanceName = (String) request.getAttribute("com.torrerio.services.instance_name");
        if (this.image.getImageConfig().isEditable()) {
            DataConnectionInfo dataInfo = collectionSetting.getDataConnectionInfo();
            String mosaicCopyName = dataInfo.getDatasetMosaicCopyName();
            // A blank dataset name together with an id that already exists is rejected as a
            // duplicate.
            if (StringUtils.isBlank(dataInfo.getDatasetName()) && this.image.getCollectionNames().contains(collectionSetting.getId())) {
                throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(ImageServiceResource.IMAGE_COLLECTION_EXIST, collectionSetting.getId()));
            }
            // 影像数据集
            if (dataInfo.getType() == DataConnectionInfo.CollectionType.DATASET) {
                // For DATASET collections there is a second duplicate check: if the mosaic copy
                // name is blank and the id exists, the request is rejected even when a dataset
                // name was given.
                if (StringUtils.isBlank(mosaicCopyName) && this.image.getCollectionNames().contains(collectionSetting.getId())) {
                    throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(ImageServiceResource.IMAGE_COLLECTION_EXIST, collectionSetting.getId()));
                }
            }
            RenderingRule renderingRule = collectionSetting.getRenderingRule();
            // Gamma must lie in [0, 10] inclusive: 10 passes and 10.5 fails. A request without a
            // rendering rule skips the check.
            if ((renderingRule != null && (renderingRule.gamma < 0 || renderingRule.gamma > 10))) {
                throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(ImageServiceResource.GAMMA_ILLEGAL_VALUE));
            }
            // The server configuration is taken from a servlet-context attribute and handed to the
            // helper, which writes the collection config through the current provider.
            ServerConfiguration config = (ServerConfiguration) getServletConfig().getServletContext().getAttribute("com.torrerio.server.ServerConfiguration.nosecurity");
            try {
                // getProvider is called inside the try so that a provider failure is reported with
                // the GETPROVIDER_FAIL message.
                ImageServiceSettingHelper.updateCollectionConfig(config, instanceName.split("/")[0], collectionSetting, this.image.getProvider());
            } catch (ImageException e) {
                throw new HttpException(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL));
            }
            return Response.ok().build();
        } else
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, RESOURCE_MANAGER.getMessage(ImageServiceResource.UNABLE_OPERATE_COLLECTION, collectionSetting.getId()));

    }

    /**
     * 获取指定的影像集合的统计信息
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Path("{collectionId}/statistics")
    @com.torrerio.services.rest.Template(name = "imageServiceStatistics.ftl")
    public Response getCollectionStatistics() {
        try {
            // Unlike getCollection there is no membership check here; an unknown id is left to the
            // component, and its ImageException becomes a 500.
            return Response.ok(this.image.getCollectionStatistics(collectionId)).build();
        } catch (ImageException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
    }

    /**
     * 获取指定的影像集合的渲染图例信息
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Path("{collectionId}/legend")
    @com.torrerio.services.rest.Template(name = "imageServiceLegend.ftl")
    public Response getCollectionLegend(@QueryParam("renderingRule") RenderingRule renderingRule) {
        try {
            // The renderingRule query string is converted to RenderingRule by the JAX-RS parameter
            // conversion. When the parameter is absent, null is passed on to the component.
            return Response.ok(this.image.getCollectionLegend(collectionId, renderingRule)).build();
        } catch (ImageException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{collectionId}/exportvrt")
    public Response exportCollectionVRT(@QueryParam("bbox") String bbox, @HeaderParam("Accept-Encoding") String acceptEncoding) {
        // The bbox must be exactly four comma-separated numbers, passed to Rectangle2D in the
        // order given. "0,0,10,10" becomes four doubles. "1,2,3" leaves the array empty and fails
        // the length check. "a,b,c,d" fails parsing. Both failures are answered with 400.
        double[] bboxValue = new double[0];
        if (StringUtils.isNotEmpty(bbox) && bbox.contains(",")) {
            String[] bboxStrs = bbox.split(",");
            if (bboxStrs.length == 4) {
                try {
                    bboxValue = new double[]{Double.parseDouble(bboxStrs[0]), Double.parseDouble(bboxStrs[1]), Double.parseDouble(bboxStrs[2]), Double.parseDouble(bboxStrs[3])};
                } catch (NumberFormatException e) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "bbox parameter is parse error.");
                }
            }
        }
        if (bboxValue.length != 4) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "bbox parameter is parse error.");
        }
        Rectangle2D bounds = new Rectangle2D(bboxValue[0], bboxValue[1], bboxValue[2], bboxValue[3]);
        // doExportCollectionVRT comes from the base resource, and its result is returned as the
        // entity.
        return Response.ok(doExportCollectionVRT(collectionId, bounds)).build();
    }

    /**
     * 重建影像集合footprint
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{collectionId}/rebuildFootprint")
    public Response collectionRebuildFootprint() {
        try {
            // On success the reply is 204 with no body.
            image.rebuildFootprint(collectionId);
        } catch (ImageException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        return Response.noContent().build();
    }

    /**
     * 创建影像金字塔
     */
    @POST
    @Path("{collectionId}/createPyramid")
    @Produces({MediaType.APPLICATION_JSON})
    public Response createPyramid(ImagePyramidOptions imagePyramidOptions) {
        ImageConfig imageConfig = this.image.getImageConfig();
        try {
            // The editable check sits inside the try, so only a non-editable config reaches the
            // 403 after the block; component failures become 500. createOverview and computeStats
            // use the same shape.
            if (imageConfig.isEditable()) {
                this.image.createPyramid(this.collectionId, imagePyramidOptions);
                return Response.ok().build();
            }
        } catch (ImageException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, RESOURCE_MANAGER.getMessage(ImageServiceResource.UNABLE_OPERATE_COLLECTION, this.collectionId));
    }

    @POST
    @Path("{collectionId}/buildOverview")
    @Produces({MediaType.APPLICATION_JSON})
    public Response createOverview(ImageOverviewOptions imageOverviewOptions) {
        ImageConfig imageConfig = this.image.getImageConfig();
        try {
            if (imageConfig.isEditable()) {
                this.image.createOverview(this.collectionId, imageOverviewOptions);
                return Response.ok().build();
            }
        } catch (ImageException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, RESOURCE_MANAGER.getMessage(ImageServiceResource.UNABLE_OPERATE_COLLECTION, this.collectionId));
    }

    /**
     * 创建统计信息
     */
    @POST
    @Path("{collectionId}/computeStatistics")
    @Produces({MediaType.APPLICATION_JSON})
    public Response computeStats() {
        ImageConfig imageConfig = this.image.getImageConfig();
        try {
            if (imageConfig.isEditable()) {
                this.image.computeStatistics(this.collectionId);
                return Response.ok().build();
            }
        } catch (ImageException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, RESOURCE_MANAGER.getMessage(ImageServiceResource.UNABLE_OPERATE_COLLECTION, this.collectionId));
    }

    /**
     * 获取指定集合的渲染规则
     */
    @GET
    @Path("{collectionId}/renderingRule")
    @Produces({MediaType.APPLICATION_JSON})
    public Response renderingRule() {
        String filter = null;
        try {
            // A failure is only logged, and the reply is still 200 with a null entity.
            filter = this.image.renderingRule(this.collectionId);
        } catch (ImageException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL), e);
        }
        return Response.ok(filter).build();
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        // Extends the base template variables with collectionName, the path id of this request.
        Map<String, Object> customVariables = super.getCustomVariables();
        customVariables.put("collectionName", this.collectionId);
        return customVariables;
    }
}
