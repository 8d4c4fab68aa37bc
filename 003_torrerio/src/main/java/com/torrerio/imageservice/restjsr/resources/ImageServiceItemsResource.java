/*
 * Handles the items of one image collection under /collections/{collectionId}/items: paged
 * listing, adding an image file, reading one item by numeric id and deleting one. Reads query the
 * component through ImageQueryParameter and convert the resulting features into STAC item specs.
 * Writes check isCollectionEditable from the base class and answer 403 when it fails. The
 * collectionId and featureId fields are filled from the path for each request.
 */
package com.torrerio.imageservice.restjsr.resources;

import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.restjsr.commontypes.AddImageRequest;
import com.torrerio.imageservice.stacapi.STACItemSpec;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.Component;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.validation.constraints.NotNull;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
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
 * 影像服务集合中图像资源类。<br>
 * 表示资源路径如下：
 * {serverUrl}/{restFulApi}/{prefix}/collections/{collectionId}/items 或
 * {serverUrl}/{restFulApi}/{prefix}/collections/{collectionId}/items/{featureId}
 */

@Path("/collections")
@Component(interfaceClass = Image.class)
public class ImageServiceItemsResource extends ImageServiceResourceBase {

    /**
     * 影像服务集合标识
     */
    @PathParam("collectionId")
    private String collectionId;
    /**
     * item主键
     */
    @PathParam("featureId")
    private String featureId;

    ImageServiceItemsResource(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    /**
     * 返回影像服务集合中的图像集合
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Path("{collectionId}/items")
    @Template(name = "imageServiceItems.ftl")
    public Response getCollectionItems(@QueryParam("currentPage") int currentPage, @QueryParam("pageSize") int pageSize) {
        // The page starts with empty content, so an HTML request gets an empty page object and the
        // template renders it.
        Page<STACItemSpec> featureSpec = new Page<STACItemSpec>();
        featureSpec.content = new ArrayList<STACItemSpec>();
        if (isJsonRequest(this.request)) {
            QueryParameter queryParameter;
            QueryResult queryResult = null;
            try {
                queryParameter = new QueryParameter();
                // Every listing query is restricted by this fixed attribute filter in addition to
                // the paging.
                queryParameter.attributeFilter = "SmCategory=1";
                // Absent primitive query parameters arrive as 0 under JAX-RS, so both paging
                // values default to 0 and are passed to the query as they are.
                ImageQueryParameter imageQueryParameter = new ImageQueryParameter(this.collectionId, queryParameter, null, null, currentPage, pageSize, false, false);
                // 本地api接口获取影像数据
                queryResult = this.image.queryBySQL(imageQueryParameter);
                // Only the first recordset is read; each of its features becomes an item spec via
                // toItemSpec with false as the last argument.
                if (queryResult != null && queryResult.recordsets.length >= 1) {
                    Feature[] features = queryResult.recordsets[0].getFeatures();
                    for (Feature feature : queryResult.recordsets[0].getFeatures()) {
                        featureSpec.content.add(toItemSpec(this.collectionId, feature, false));
                    }
                }
            } catch (ImageException e) {
                // Any query failure is reported as 400 with a fixed message that does not include
                // the cause.
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Query dataset features failed.");
            }
            if (featureSpec.content.isEmpty()) {
                // An empty result gives 204, so no paging fields are sent.
                return Response.noContent().build();
            }
            featureSpec.currentPage = currentPage;
            featureSpec.pageSize = pageSize;
            featureSpec.total = queryResult != null ? queryResult.totalCount : 0;
            // total must be set before this call, since the page count is derived from total and
            // pageSize.
            featureSpec.calculateTotalPage();
        }
        return Response.ok(featureSpec).build();
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{collectionId}/items")
    public Response addImageToCollection(@NotNull AddImageRequest addImageRequest) {
        if (isCollectionEditable(this.collectionId)) {
            String filePath = addImageRequest.getFilePath();
            String rasterType = addImageRequest.getRasterType();
            Map<String, String> rasterParams = addImageRequest.getRasterParams();
            // A null, empty or whitespace-only path is rejected with 400 before the component is
            // called.
            if (!StringUtils.isNotBlank(filePath)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "filePath is invalid.");
            }
            try {
                if (this.image.addImageToCollection(this.collectionId, filePath, rasterType, rasterParams)) {
                    QueryParameter queryParameter = new QueryParameter();
                    // 单引号转义，避免路径中的引号破坏过滤条件
                    queryParameter.attributeFilter = String.format("SmPath = '%s'", filePath.replace("'", "''"));
                    // Page 0 with size 1 asks for a single matching record only.
                    ImageQueryParameter queryImageParameter = new ImageQueryParameter(this.collectionId, queryParameter, null, null, 0, 1, false, false);
                    // 本地api接口获取影像数据
                    STACItemSpec spec = getFirstItemWithLinks(request, this.collectionId, queryImageParameter);
                    if (spec == null) {
                        return Response.noContent().build();
                    }
                    // The Location header is the request URL plus "/" and the item id, which
                    // points to the single-item endpoint; the spec is returned as the 201 body.
                    return Response.created(new URI(request.getRequestURL().append("/").append(spec.getId()).toString())).entity(spec)
                            .build();
                }
            } catch (ImageException | URISyntaxException e) {
                // Both a component failure and a malformed Location URI are reported as 404.
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, e.getMessage());
            }
        }
        throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, RESOURCE_MANAGER.getMessage(ImageServiceResource.UNABLE_OPERATE_COLLECTION, this.collectionId));
    }

    /**
     * 根据ID获取单个图像信息(查询单个用于预览)
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Path("{collectionId}/items/{featureId}")
    @Template(name = "imageServiceItem.ftl")
    public Response getFeature(@QueryParam("createThumbnail") @DefaultValue("true") boolean createThumbnail, @QueryParam("overwriteThumbnail") @DefaultValue("false") boolean overwriteThumbnail) {
        QueryParameter queryParameter = new QueryParameter();
        try {
            // The id must parse as an int: "12" gives ids = {12}, while "12a" is answered with
            // 400.
            queryParameter.ids = new int[]{Integer.parseInt(this.featureId)};
        } catch (NumberFormatException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "featureId is invalid.");
        }
        // 本地api接口获取影像数据
        ImageQueryParameter queryImageParameter = new ImageQueryParameter(this.collectionId, queryParameter, null, null, 0, 1, createThumbnail, overwriteThumbnail);
        try {
            STACItemSpec spec = getFirstItemWithLinks(this.request, this.collectionId, queryImageParameter);
            if (spec == null) {
                return Response.noContent().build();
            }
            return Response.ok(spec).build();
        } catch (ImageException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
    }

    @DELETE
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{collectionId}/items/{featureId}")
    public Response deleteFeature() {
        if (isCollectionEditable(this.collectionId)) {
            try {
                // A false result from the component becomes 400. A NumberFormatException from the
                // delete is reported as an invalid featureId.
                if (!this.image.deleteFeature(this.collectionId, this.featureId)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "delete feature failed.");
                }
                return Response.noContent().build();
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "featureId is invalid.");
            } catch (ImageException e) {
                LOGGER.error(e.getMessage());
            }
        }
        throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, RESOURCE_MANAGER.getMessage(ImageServiceResource.UNABLE_OPERATE_COLLECTION, this.collectionId));
    }
}
