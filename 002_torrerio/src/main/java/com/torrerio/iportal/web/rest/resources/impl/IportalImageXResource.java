/*
 * Forwards REST calls under the root path to a remote image-processing service, letting
 * ImageProcessingProxyResource build each target URL and send the servlet request. Project
 * summaries are parsed and have placeholders in their prepared service info rewritten for the
 * current request. Publishing runs in a fixed order. It first reserves project-and-type keys in a
 * static shared set, then publishes through DataPublisher using the data source from the remote
 * settings, then forwards the request with the gathered service info to the remote publish
 * endpoint, and finally releases the keys it reserved.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.imagex.commontypes.ImageXPublishServiceReq;
import com.torrerio.iportal.imagex.commontypes.OrthoFactoryPreparedServiceInfo;
import com.torrerio.iportal.imagex.commontypes.PreparedServiceInfo;
import com.torrerio.iportal.imagex.commontypes.ProjectSummary;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.configuration2.CombinedConfiguration;
import org.apache.commons.configuration2.EnvironmentConfiguration;
import org.apache.commons.configuration2.SystemConfiguration;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
@Path("/")
public class IportalImageXResource {
    private final static TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<>(IPortalResource.class);
    private final static LocLogger logger = LogUtil.getLocLogger(IportalImageXResource.class, portalResourceManager);
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Shared by every instance and request thread. Keys are the project id joined to the type
     * name, so project "42" with RESTDATA gives "42RESTDATA". add returning false means another
     * request already holds that key.
     */
    private static Set<String> publishingKeys = Collections.synchronizedSet(new HashSet<>());

    @Autowired
    DataPublisher dataPublisher;

    @Autowired
    ImageProcessingProxyResource imageProcessingProxyResource;


    /**
     * Forwards a PUT on any path to the URL that getUrl builds from the path, and returns the
     * remote body unchanged.
     */
    @PUT
    @Path("{s:.*}")
    public Response doSaveConfig(@Context HttpServletRequest httpServletRequest, @PathParam("s") String path) {
        String targetUrl = imageProcessingProxyResource.getUrl("%s/%s.json%s", path);
        // The query string is appended only when present, so a request without one gets no
        // trailing "?".
        if (httpServletRequest.getQueryString() != null) {
            targetUrl = targetUrl + "?" + httpServletRequest.getQueryString();
        }
        String resultString = imageProcessingProxyResource.sendHttp(httpServletRequest, targetUrl, null, "PUT");
        return Response.ok().entity(resultString).build();
    }

    /**
     * Generic GET forward. JAX-RS matches the literal /projects/{taskId}/summary template ahead of
     * this catch-all, so summary requests do not arrive here.
     */
    @GET
    @Path("{s:.*}")
    public Response doGET(@Context HttpServletRequest httpServletRequest, @PathParam("s") String path) {
        String targetUrl = imageProcessingProxyResource.getUrl("%s/%s.json%s", path);
        if (httpServletRequest.getQueryString() != null) {
            targetUrl = targetUrl + "?" + httpServletRequest.getQueryString();
        }
        String resultString = imageProcessingProxyResource.sendHttp(httpServletRequest, targetUrl, null, "GET");
        return Response.ok().entity(resultString).build();
    }

    /**
     * Fetches projects/<taskId>/summary remotely, parses it into a ProjectSummary and fills its
     * placeholders. The resolved object is returned instead of the raw string.
     */
    @GET
    @Path("/projects/{taskId}/summary")
    public Response doProjectSummary(@Context HttpServletRequest httpServletRequest, @PathParam("taskId") Integer taskId) {
        String targetUrl = imageProcessingProxyResource.getUrl("%s/%s.json%s", "projects/" + taskId + "/summary");
        if (httpServletRequest.getQueryString() != null) {
            targetUrl = targetUrl + "?" + httpServletRequest.getQueryString();
        }
        String resultString = imageProcessingProxyResource.sendHttp(httpServletRequest, targetUrl, null, "GET");
        ProjectSummary projectSummary = JSON.parseObject(resultString, ProjectSummary.class);
        replaceHolder(httpServletRequest, projectSummary);
        return Response.ok().entity(projectSummary).build();
    }


    @POST
    @Path("/projects/{projectId}/publish")
    public Response publishService(@Context HttpServletRequest httpServletRequest, @Context HttpServletResponse response, @PathParam("projectId") String projectId, ImageXPublishServiceReq imageXPublishServiceReq) throws IOException {

        OrthoFactoryPreparedServiceInfo orthoServiceInfo = new OrthoFactoryPreparedServiceInfo();
        // Must run before the try. It removes types already being published by another request, so
        // the finally block releases only keys this call reserved. Each removed type gets an empty
        // PreparedServiceInfo in orthoServiceInfo.
        checkIsPupblishing(projectId, imageXPublishServiceReq, orthoServiceInfo);
        try {
            // Eight random digits are appended, so project "p1" might yield "p1-04831977".
            String serviceId = projectId + "-" + RandomStringUtils.randomNumeric(8);
            doPublishService(imageXPublishServiceReq.serviceTypes, serviceId, orthoServiceInfo);
            // The remote publish call receives the service info filled in by doPublishService,
            // plus any empty entries for skipped types.
            imageXPublishServiceReq.serviceInfo = orthoServiceInfo;

            String url = imageProcessingProxyResource.getUrl("%s/%s.json%s", "projects/" + projectId + "/publish");
            String resultString = imageProcessingProxyResource.sendHttp(httpServletRequest, url, imageXPublishServiceReq, "POST");
            return Response.ok().entity(resultString).build();
        } finally {
            // The types left in the request are the ones this call marked as publishing.
            imageXPublishServiceReq.serviceTypes.forEach(type -> publishingKeys.remove(projectId + type.name()));
        }
    }

    /**
     * Round-trips the prepared service info through a JSON string so placeholders can be replaced
     * textually, then parses the result back into an OrthoFactoryPreparedServiceInfo.
     */
    protected void replaceHolder(HttpServletRequest httpServletRequest, ProjectSummary projectSummary) {
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        projectSummary.setOrthofactoryPreparedServiceInfo(JSON.toJavaObject(JSON.parseObject(placeholderUtils.replacePlaceholder(JSON.toJSONString(projectSummary.getOrthofactoryPreparedServiceInfo()), httpServletRequest)), OrthoFactoryPreparedServiceInfo.class));
    }


    /**
     * Builds one image-service parameter from the remote settings and publishes it once for each
     * requested type. It copies the REST data or image service part of each result into
     * orthoServiceInfo and returns that argument, not the last publish result. An empty type list
     * still fetches the settings but publishes nothing.
     */
    public OrthoFactoryPreparedServiceInfo doPublishService(List<DataServiceType> types, String serviceId, OrthoFactoryPreparedServiceInfo orthoServiceInfo) {
        OrthoFactoryPreparedServiceInfo orthoFactoryPreparedServiceInfo = null;
        // Underscores become hyphens, so "my_proj-123" becomes "my-proj-123".
        String patchServiceId = RegExUtils.replaceAll(serviceId, "_", "-");
        DataServiceParameter dataServiceParameter = new DataServiceParameter();
        dataServiceParameter.serviceType = DataServiceType.IMAGESERVICE;
        Map map = new HashMap<>();
        String settings = sendHttp(getImageprocessingUrl());
        JSONObject jsonSettings = JSON.parseObject(settings);


        // The blank check is evaluated first, so jsonSettings is read only when the settings
        // response has content. A missing datasourceConnectionInfo also aborts the publish.
        if (StringUtils.isBlank(settings) || jsonSettings.get("datasourceConnectionInfo") == null) {

            throw new HttpException(resourceManager.getMessage(IPortalResource.REMOTE_GET_IMAGEPROCESSING_SETTING_FAILED));
        }
        DatasourceConnectionInfo datasourceConnectionInfo = JSON.toJavaObject(jsonSettings.getJSONObject("datasourceConnectionInfo"), DatasourceConnectionInfo.class);
        //若影像处理设置中的数据源信息缺少字段，则设定默认值
        if (StringUtils.isBlank(datasourceConnectionInfo.driver)) {
            datasourceConnectionInfo.driver = "SQL Server";
        }
        if (StringUtils.isBlank(datasourceConnectionInfo.alias)) {
            datasourceConnectionInfo.alias = "imagedatasource";
        }
        if (datasourceConnectionInfo.engineType == null) {
            datasourceConnectionInfo.engineType = EngineType.POSTGIS;
        }

        // The connection info is serialized here and the map is serialized again below, so
        // serviceSetting holds the data source as a nested JSON string.
        map.put("dataSource", JSON.toJSONString(datasourceConnectionInfo));
        dataServiceParameter.serviceName = patchServiceId;
        dataServiceParameter.serviceID = patchServiceId;
        dataServiceParameter.serviceSetting = JSON.toJSONString(map);
        // A fresh parameter keeps any registerServiceType it already has and falls back to REST
        // otherwise.
        dataServiceParameter.registerServiceType = dataServiceParameter.registerServiceType != null ? dataServiceParameter.registerServiceType : DataServiceParameter.RegisterServiceType.REST;
        for (DataServiceType type : types) {

            // The same parameter is reused for every type. A null result stops the loop with an
            // HttpException, and the remaining types are not processed.
            orthoFactoryPreparedServiceInfo = dataPublisher.publish(Collections.singletonList(dataServiceParameter), type);
            if (orthoFactoryPreparedServiceInfo == null) {
                throw new HttpException(resourceManager.getMessage(IPortalResource.REGISTER_SERVICE_TO_ORTHOFACTORY_FAILED));
            }

            if (type == DataServiceType.RESTDATA) {

                orthoServiceInfo.setRestData(orthoFactoryPreparedServiceInfo.getRestData());
                // Appends the data source alias to the REST data id. With id "abc" and the default
                // alias, the id becomes "abcimagedatasource".
                orthoFactoryPreparedServiceInfo.getRestData().setId(orthoServiceInfo.getRestData().getId() + datasourceConnectionInfo.alias);
            }
            if (type == DataServiceType.IMAGESERVICE) {

                // Types other than RESTDATA and IMAGESERVICE are published but not recorded in
                // orthoServiceInfo.
                orthoServiceInfo.setImageService(orthoFactoryPreparedServiceInfo.getImageService());
            }
        }


        return orthoServiceInfo;
    }

    /**
     * Wraps the checked IOException in a RuntimeException so callers need no throws clause.
     */
    protected String sendHttp(String targetUrl) {
        try {
            return UrlTool.getResourceByUrl(targetUrl, "");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reserves a key for each requested type. When a key is already held, that type is removed
     * from the request's own list through the iterator. The list must therefore be mutable, and
     * the caller then publishes and releases only the types it owns.
     */
    protected void checkIsPupblishing(String projectId, ImageXPublishServiceReq imageXPublishServiceReq, OrthoFactoryPreparedServiceInfo orthoServiceInfo) {
        Iterator<DataServiceType> iterator = imageXPublishServiceReq.serviceTypes.iterator();
        while (iterator.hasNext()) {
            DataServiceType type = iterator.next();
            String key = projectId + type.name();
            if (!publishingKeys.add(key)) {
                if (type == DataServiceType.RESTDATA) {
                    orthoServiceInfo.setRestData(new PreparedServiceInfo());
                } else if (type == DataServiceType.IMAGESERVICE) {
                    orthoServiceInfo.setImageService(new PreparedServiceInfo());
                }
                iterator.remove();
            } else {
                publishingKeys.add(key);
            }
        }
    }

    private CombinedConfiguration createConfiguration() {
        CombinedConfiguration configuration = new CombinedConfiguration();
        configuration.addConfiguration(new EnvironmentConfiguration());
        configuration.addConfiguration(new SystemConfiguration());
        return configuration;
    }

    protected String encodeURLWithUTF8(String toBeEncoded) {
        return Tool.encodeURLWithUTF8(toBeEncoded);
    }

    /**
     * Picks the cloud-native or regular base URL from the proxy's flag and appends the settings
     * path with systemId=iPortal.
     */
    protected String getImageprocessingUrl() {
        if (imageProcessingProxyResource.cloudNative) {
            return imageProcessingProxyResource.icnServiceUrl + "/settings.json?systemId=iPortal";
        } else {
            return imageProcessingProxyResource.serviceUrl + "/settings.json?systemId=iPortal";
        }
    }
}
