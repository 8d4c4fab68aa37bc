/*
 * Fronts a remote geoprocessing server: most endpoints rewrite the incoming URL with
 * gpaProxyComponent.replaceIPortalGPAUrl, copy the request headers, forward the call with
 * proxyRequest, and write the remote status, headers and body back to the servlet response. Before
 * forwarding, endpoints gate the call by login (checkLogin, where getCurrentUser yields a "GUEST"
 * user for anonymous or CAS-realm subjects), by tool permission (gpaComponent.hasToolPermission),
 * by job ownership (hasPermissionGetJobInfo) or by model-library group ownership
 * (checkModelLibPermission). After a successful forward, several endpoints keep local records in
 * step: creating jobs and running models add GPAJob rows, publishing adds GPATool rows, and
 * unpublishing or deleting logs removes them. Catch-all GET and POST routes forward only paths
 * that isPublicUrl accepts, while the catch-all HEAD route forwards as a GET and copies back only
 * the status.
 */
package com.torrerio.iportal.gpa.rest.resources;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.gpa.commontypes.GPAJobSearchParameter;
import com.torrerio.iportal.gpa.commontypes.ParseRunModelParam;
import com.torrerio.iportal.gpa.component.GPAComponent;
import com.torrerio.iportal.gpa.component.GPAJobsComponent;
import com.torrerio.iportal.gpa.component.GPAProxyComponent;
import com.torrerio.iportal.gpa.component.GPAToolsComponent;
import com.torrerio.iportal.gpa.resource.GPAResource;
import com.torrerio.iportal.gpa.rest.JaxrsResource;
import com.torrerio.iportal.web.commontypes.GPAJob;
import com.torrerio.iportal.web.commontypes.GPATool;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.server.host.webapp.handlers.HttpResponse;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
@Produces({MediaType.APPLICATION_JSON})
public class IServerGPAResource {
    // JSON key read from the remote response in unPublishModel's callbacks; a true value is what
    // lets local tool records be deleted.
    public static final String SUCCEED = "succeed";
    // Query-string prefix, with its "=", so that indexOf lands on the start of the value; listJobs
    // parses the value after it and appendJobIds rewrites it.
    public static final String JOB_IDS = "jobIds=";
    // Resolves the GPAResource message keys used for every HttpException message here and for the
    // localized logger below.
    private static ResourceManager resourceManager = new ResourceManager(GPAResource.class);
    protected static LocLogger logger = new LocLoggerFactory(resourceManager).getLocLogger(IServerGPAResource.class);

    // Root group id for model libraries; a user's own groups sit under MODELS_GROUP_PREFIX plus
    // the user name, e.g. "sps.WorkflowProcessFactory.models.user1.roads".
    private static final String MODELS_GROUP = "sps.WorkflowProcessFactory.models";
    private static final String MODELS_GROUP_PREFIX = MODELS_GROUP + ".";

    // Request JSON key holding the portal data list; a non-empty array under it makes
    // hasIPortalData return true.
    private static final String IPORTAL_DATAS = "iportalDatas";

    // Used here for tool permission checks, tool list filtering, processing of portal data in run
    // parameters and server file path checks.
    @Autowired
    protected GPAComponent gpaComponent;

    // Rewrites incoming URLs to the remote server, copies request headers, reads request bodies
    // and performs the forwarded HTTP calls.
    @Autowired
    protected GPAProxyComponent gpaProxyComponent;

    // Local job records; listJobs pages through them and job creation or deletion keeps them in
    // step with the remote server.
    @Autowired
    protected GPAJobsComponent gpaJobsComponent;

    // Local tool records, written when a tool is published and removed when it is unpublished.
    @Autowired
    protected GPAToolsComponent gpaToolsComponent;

    /**
     * 获取工具列表，过滤掉当前用户无权限的工具
     *
     * @param request
     * @param response
     * @return 工具列表
     * @throws IOException
     */
    @Path("/gp/v2/list")
    @GET
    public Object getToolList(
            @Context HttpServletRequest request,
            @Context HttpServletResponse response) throws IOException {
        // The GET is forwarded with no body; only the URL is rewritten.
        String aimUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties header = gpaProxyComponent.getHeaders(request);
        HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                aimUrl,
                request.getMethod(),
                header,
                null);
        String entity = null;

        // The body is read before the status check because it serves as the filtered tool list on
        // success and as the error message on failure.
        String result = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        if (httpResponse.code == HttpServletResponse.SC_OK) {
            // Only an exact "format=false" parameter, compared case-insensitively, selects false:
            // "a=1&FORMAT=false" does, "format=falsey" does not; any other query, or none, passes
            // true.
            String queryString = request.getQueryString();
            if (StringUtils.isNotEmpty(queryString)
                    && Arrays.stream(queryString.split("&")).anyMatch(f -> "format=false".equalsIgnoreCase(f))) {
                entity = gpaComponent.filterUnauthorisedTools(result, getCurrentUser(), false);
            } else {
                entity = gpaComponent.filterUnauthorisedTools(result, getCurrentUser(), true);
            }
            // The remote headers and status go back with the filtered JSON instead of the raw
            // body.
            return writeResponseWithHeaders(response, httpResponse.headers, httpResponse.code, entity, httpResponse.characterEncoding);

        } else {
            // Every non-200 remote status is reported as 400, carrying the remote body as the
            // message.
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, result);
        }
    }

    /**
     * 获取作业列表，只返回当前用户的
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @Path("/gp/v2/jobs")
    @GET
    public Object getJobs(@Context HttpServletRequest request,
                          @Context HttpServletResponse response,
                          @QueryParam("page") Integer page) throws IOException {

        // A missing page falls back to the default currentPage of a fresh GPAJobSearchParameter; a
        // null tool id lists the user's jobs across all tools.
        return listJobs(request, response, null, page == null ? new GPAJobSearchParameter().currentPage : page);
    }

    // Copies the remote status, charset and every remote header onto the servlet response and
    // returns the remote body as a string, or null when the remote response had no entity.
    private Object writeHttpResponse(HttpServletResponse response, HttpResponse httpResponse) {
        response.setStatus(httpResponse.code);
        // JSON is set only when the remote side gave no content type; otherwise the copied headers
        // decide it.
        if (StringUtils.isEmpty(httpResponse.contentType)) {
            response.setContentType(ContentType.APPLICATION_JSON.getMimeType());
        }
        response.setCharacterEncoding(httpResponse.characterEncoding);
        httpResponse.headers.entrySet().stream().forEach(p -> response.addHeader(String.valueOf(p.getKey()), String.valueOf(p.getValue())));
        Object entity = null;
        if (httpResponse.entity != null) {
            entity = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        }
        return entity;
    }


    // Same role as writeHttpResponse, but the caller supplies the body, so endpoints can return a
    // rewritten or filtered entity. JSON is set as the content type when headers are null or lack
    // a "Content-Type" property; Properties lookups are case-sensitive, so a lower-case key does
    // not count.
    private Object writeResponseWithHeaders(HttpServletResponse response,
                                            Properties headers,
                                            int responseCode,
                                            String entity,
                                            String charset) {
        response.setStatus(responseCode);
        if (headers == null || StringUtils.isEmpty(headers.getProperty("Content-Type"))) {
            response.setContentType(ContentType.APPLICATION_JSON.getMimeType());
        }
        response.setCharacterEncoding(charset);

        // A null headers object is allowed and simply copies nothing.
        if (headers != null) {
            headers.entrySet().stream().forEach(p -> response.addHeader((String) p.getKey(), (String) p.getValue()));
        }
        return entity;
    }

    /**
     * 对于无法返回本地的response对象的返回多个了一个Response对象
     *
     * @param headers
     * @param code
     * @param entity
     * @param charset
     * @return
     */
    private Response buildResponse(Properties headers, int code, String entity, String charset) {
        // Used where the endpoint returns a JAX-RS Response instead of writing through the servlet
        // response; every remote header is copied onto the builder.
        Response.ResponseBuilder responseBuilder = Response.status(code);
        if (headers != null) {
            headers.forEach((key, value) -> {
                responseBuilder.header((String) key, value);
            });
        }

        // The media type is set to JSON after the copied headers, and the entity is the caller's
        // possibly rewritten body.
        responseBuilder.entity(entity).encoding(charset).type(MediaType.APPLICATION_JSON);
        return responseBuilder.build();
    }


    /**
     * 获取工具信息详情（和获取指定组的工具列表）  --- 获取指定工具的输入输出信息  --- 获取参数解析表
     *
     * @param request
     * @param response
     * @param group
     * @param name
     * @return
     * @throws IOException
     */
    @Path("/{s:(gp/v2|gpmodeler/help/process)}/{group}:{name}")
    @GET
    public Object getTool(@Context HttpServletRequest request,
                          @Context HttpServletResponse response,
                          @PathParam("group") String group,
                          @PathParam("name") String name) throws IOException {

        // READ permission on the tool id "group:name" is required; the path template serves both
        // the gp/v2 and the gpmodeler/help/process prefixes.
        return proxyWithPermission(request, response, group, name, IportalAuthorizeEntity.PermissionType.READ);
    }

    /**
     * 获取指定工具的作业列表
     */
    @Path("/gp/v2/{group}:{name}/jobs")
    @GET
    public Object getToolJobs(
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @PathParam("group") String group,
            @PathParam("name") String name,
            @QueryParam("page") Integer page) throws IOException {
        // The tool id uses the same "group:name" form that hasToolPermission and the job records
        // use.
        return listJobs(request, response, group + ":" + name, page == null ? new GPAJobSearchParameter().currentPage : page);
    }

    /**
     * 所有获取作业相关，都返回用户自己的内容（不论是否管理员）
     *
     * @param request
     * @param response
     * @param toolId
     * @param currentPage
     * @return
     * @throws IOException
     */
    private Object listJobs(HttpServletRequest request, HttpServletResponse response, String toolId, int currentPage) throws IOException {
        // The local job table decides what is listed: it gives the current user's jobs, 10 per
        // page, newest first, and the forwarded URL is then narrowed to exactly that page's job
        // ids, so the remote server returns details only for them. Jobs are filtered by user name
        // even for administrators.
        checkLogin();
        GPAJobSearchParameter searchParameter = new GPAJobSearchParameter();
        searchParameter.pageSize = 10;
        searchParameter.currentPage = currentPage;
        searchParameter.userName = getCurrentUser().name;
        searchParameter.orderBy = GPAJobSearchParameter.GPAJobOrderBy.CREATETIME;
        searchParameter.orderType = SearchParameter.OrderType.DESC;

        String splitJobIdsStr = "";
        String queryString = request.getQueryString();
        // Example: a query "page=2&jobIds=a,b&x=1" gives splitJobIdsStr "a,b" and limits the local
        // search to jobs a and b.
        if (queryString != null && queryString.contains(JOB_IDS)) {
            //jobIds参数的值截止到下一个&为止，多个jobId用逗号隔开
            splitJobIdsStr = queryString.substring(queryString.indexOf(JOB_IDS) + JOB_IDS.length()).split("&")[0];

            List<String> jobIds = Arrays.stream(splitJobIdsStr.split(",")).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(jobIds)) {
                searchParameter.jobIds = jobIds;
            }
        }
        // A tool id, when given, narrows the local search further.
        if (StringUtils.isNotEmpty(toolId)) {
            searchParameter.toolId = toolId;
        }
        Page<GPAJob> jobs = gpaJobsComponent.getJobs(searchParameter);
        // With no local jobs the remote server is not called at all; the reply is
        // {"totalPage":0,"jobs":[]} with status 200 in UTF-8.
        if (jobs.total == 0) {
            Map<String, Object> result = new HashMap<>();
            result.put("totalPage", 0);
            result.put("jobs", new ArrayList<>());
            return writeResponseWithHeaders(response, new Properties(), HttpServletResponse.SC_OK, JSON.toJSONString(result), StandardCharsets.UTF_8.name());
        } else {
            // Only the ids on the current local page are collected, so the remote call mirrors the
            // local paging.
            List<String> jobIds = new ArrayList<>();
            jobs.content.forEach(j -> jobIds.add(j.jobId));

            // splitJobIdsStr holds the exact original value, so appendJobIds can swap it for the
            // page's ids.
            String aimUrl = appendJobIds(gpaProxyComponent.replaceIPortalGPAUrl(request), splitJobIdsStr, jobIds);
            Properties header = gpaProxyComponent.getHeaders(request);
            HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                    aimUrl,
                    request.getMethod(),
                    header,
                    null);
            String result = null;
            if (httpResponse.entity != null) {
                result = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
            }
            // The remote JSON is given the local paging figures, because the remote server only
            // saw the selected ids and cannot page by itself.
            JSONObject jsonObject = JSON.parseObject(result);
            jsonObject.put("totalPage", jobs.totalPage);
            jsonObject.put("currentPage", jobs.currentPage);
            return writeResponseWithHeaders(response, httpResponse.headers, httpResponse.code, JSON.toJSONString(jsonObject), httpResponse.characterEncoding);
        }


    }

    // If the URL already carries "jobIds=", the exact text "jobIds=" + splitJobIdsStr is replaced
    // with the new comma-joined list; otherwise the list is appended with "?" or "&" as the URL
    // requires. Example: a URL ending in "jobs?page=2" with ids [j1, j2] ends in
    // "jobs?page=2&jobIds=j1,j2".
    protected String appendJobIds(String aimUrl, String splitJobIdsStr, List<String> jobIds) {
        if (aimUrl.contains(IServerGPAResource.JOB_IDS)) {
            aimUrl = aimUrl.replace(IServerGPAResource.JOB_IDS + splitJobIdsStr, IServerGPAResource.JOB_IDS + String.join(",", jobIds));
        } else {
            aimUrl = aimUrl + (aimUrl.contains("?") ? "&" : "?") + IServerGPAResource.JOB_IDS + String.join(",", jobIds);
        }
        return aimUrl;
    }

    /**
     * 创建工具作业类
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @Path("/gp/v2/{group}:{name}/jobs")
    @POST
    public Response createToolJobs(@Context HttpServletRequest request, @Context HttpServletResponse response,
                                   @PathParam("group") String group,
                                   @PathParam("name") String name) throws IOException {
        // Order matters: login first, then READ permission on the tool, then a non-empty body;
        // each failure stops the call before anything is forwarded.
        checkLogin();
        User user = getCurrentUser();
        String toolId = group + ":" + name;
        if (!gpaComponent.hasToolPermission(toolId, IportalAuthorizeEntity.PermissionType.READ, user)) {
            throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        String aimUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties header = gpaProxyComponent.getHeaders(request);

        String requestEntity = gpaProxyComponent.getRequestEntity(request);
        if (StringUtils.isEmpty(requestEntity)) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, resourceManager.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
        }

        JSONObject params = JSON.parseObject(requestEntity);
        // Decided from the raw body before it is reshaped below.
        boolean hasIPortalData = hasIPortalData(requestEntity);
        ParseRunModelParam parseRunModelParam = new ParseRunModelParam();
        parseRunModelParam.runModelParam = params;
        List<Map<String, Object>> newIPortalDatas = new ArrayList<>();
        if (hasIPortalData) {
            //映射为之前通过工具执行的格式
            JSONObject newRunModelParam = new JSONObject();
            newRunModelParam.put("iportalDatas", params.getJSONArray("iportalDatas"));
            newRunModelParam.put("id", toolId);
            newRunModelParam.put("params", params.get("parameter"));

            parseRunModelParam.userName = user.name;
            parseRunModelParam.runModelParam = newRunModelParam;
            parseRunModelParam.runModelOriginalParam = JSON.parseObject(requestEntity);

            // The processed result replaces parseRunModelParam, so later steps read its
            // runModelParam and newDataItems.
            parseRunModelParam = gpaComponent.processNewToolJobIPortalData(parseRunModelParam);
            Map<String, Object> entity = new HashMap<>();
            entity.put("parameter", parseRunModelParam.runModelParam.get("params"));
            // The forwarded body is rebuilt as {"parameter": processed params}; other top-level
            // fields of the original body are not forwarded on this branch.
            requestEntity = JSON.toJSONString(entity);

            //添加新的数据的信息到返回中
            newIPortalDatas = toNewDataItemMaps(parseRunModelParam);
        } else {
            //检查服务器文件权限
            gpaComponent.checkIServerFilePathInParam(parseRunModelParam);
        }

        HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                aimUrl,
                request.getMethod(),
                header,
                requestEntity);
        String entity = null;
        if (httpResponse.entity != null) {
            entity = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        }

        // A job is recorded only on 201 Created; its id is read from the "jobID" field of the
        // remote body and its creation time is local epoch milliseconds.
        if (httpResponse.code == HttpServletResponse.SC_CREATED) {
            GPAJob job = new GPAJob();
            JSONObject jsonObject = JSON.parseObject(entity);
            job.jobId = jsonObject.getString("jobID");
            job.userName = user.name;
            job.createTime = System.currentTimeMillis();
            job.toolId = toolId;
            gpaJobsComponent.addJob(job);
            if (hasIPortalData) {
                // The job id is known only now, after the remote call, so it is attached here.
                parseRunModelParam.jobId = job.jobId;

                // Only on the portal-data branch is the response body rewritten, adding the new
                // data items under "newIportalDatas".
                jsonObject.put("newIportalDatas", newIPortalDatas);

                entity = JSON.toJSONString(jsonObject);
            }

            // Returns a built Response, so this endpoint does not write through the servlet
            // response.
            return buildResponse(httpResponse.headers, httpResponse.code, entity, httpResponse.characterEncoding);
        } else {
            // Every status other than 201 is reported as 400 with the remote body as the message.
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, entity);
        }
    }

    // True when the "iportalDatas" array is present and non-empty, or when the raw text contains
    // "iportalDataProvider" anywhere. Example: {"iportalDatas":[]} with no such text gives false.
    // The body is parsed again on every call.
    private boolean hasIPortalData(String requestEntity) {
        return CollectionUtils.isNotEmpty(JSON.parseObject(requestEntity).getJSONArray(IPORTAL_DATAS))
                || requestEntity.contains("iportalDataProvider");
    }

    /**
     * 获取指定作业信息，需要检验权限,且无需处理返回值
     */
    @Path("/gp/v2/{group}:{name}/jobs/{jobId}")
    @GET
    public Object getToolJobMessage(@Context HttpServletRequest request,
                                    @Context HttpServletResponse response,
                                    @PathParam("group") String group,
                                    @PathParam("name") String name,
                                    @PathParam("jobId") String jobId) throws IOException {

        // Access rests on the job id alone; group and name only shape the forwarded path.
        return proxyWithConsumer(request, response, jobId, null);
    }

    /**
     * 取消指定作业或获取其结果
     *
     * @param request
     * @param response
     * @param group
     * @param name
     * @param jobId
     * @return
     * @throws IOException
     */
    @Path("/gp/v2/{group}:{name}/jobs/{jobId}/{s:(cancel|results)}")
    @GET
    public Object cancelJob(@Context HttpServletRequest request,
                            @Context HttpServletResponse response,
                            @PathParam("group") String group,
                            @PathParam("name") String name,
                            @PathParam("jobId") String jobId,
                            @PathParam("s") String s) throws IOException {

        // The cancel and results suffixes are forwarded the same way after the same job ownership
        // check.
        return proxyWithConsumer(request, response, jobId, null);
    }

    /**
     * 取消指定作业
     *
     * @param request
     * @param response
     * @param jobId
     * @return
     * @throws IOException
     */
    @Path("/gp/v2/jobs/{jobId}/cancel")
    @GET
    public Object cancelJobById(@Context HttpServletRequest request,
                                @Context HttpServletResponse response,
                                @PathParam("jobId") String jobId) throws IOException {

        // Same ownership check and pass-through as the tool-scoped cancel route.
        return proxyWithConsumer(request, response, jobId, null);
    }

    @Path("/gpmodeler/runmodel")
    @POST
    public String runModel(@Context HttpServletRequest request,
                           @Context HttpServletResponse response) throws IOException {

        // The user is resolved before checkLogin, but checkLogin rejects the GUEST user before any
        // forwarding.
        User user = getCurrentUser();
        checkLogin();
        String aimUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties header = gpaProxyComponent.getHeaders(request);
        String requestEntity = gpaProxyComponent.getRequestEntity(request);

        JSONObject body = JSON.parseObject(requestEntity);
        // A missing getModel flag counts as false; when true, the request only fetches model data,
        // so it is passed through untouched with no job record and no file processing.
        if (body.getBoolean("getModel") == null ? false : body.getBoolean("getModel")) {
            //获取数据的不处理文件
            HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                    aimUrl,
                    request.getMethod(),
                    header,
                    requestEntity);
            response.setStatus(httpResponse.code);
            response.setCharacterEncoding(httpResponse.characterEncoding);
            httpResponse.headers.entrySet().forEach(pair -> response.addHeader(String.valueOf(pair.getKey()), String.valueOf(pair.getValue())));
            return IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        }

        // The job is recorded before forwarding, with the body's modelName as its id and no tool
        // id, so it stays recorded even when a later step fails.
        GPAJob job = new GPAJob();
        job.jobId = body.getString("modelName");
        job.userName = user.name;
        job.createTime = System.currentTimeMillis();
        gpaJobsComponent.addJob(job);

        //处理iportal组件的数据
        ParseRunModelParam parseIportalDataParam;

        boolean hasIPortalData = hasIPortalData(requestEntity);

        // Pre-filled with the job id and user so the finally block below has a usable argument
        // even when there is no portal data or when processing throws.
        parseIportalDataParam = new ParseRunModelParam();
        parseIportalDataParam.jobId = job.jobId;
        parseIportalDataParam.userName = user.name;

        List<Map<String, Object>> newIPortalDatas = new ArrayList<>();

        ParseRunModelParam parseRunModelParam = new ParseRunModelParam();
        parseRunModelParam.runModelOriginalParam = JSON.parseObject(requestEntity);
        // Parsed twice so that runModelParam can be changed while runModelOriginalParam keeps the
        // body as sent.
        parseRunModelParam.runModelParam = JSON.parseObject(requestEntity);

        try {
            if (hasIPortalData) {
                parseRunModelParam.jobId = job.jobId;
                parseRunModelParam.userName = user.name;

                // The processed parameters become the new forwarded body, and the returned object
                // replaces the pre-filled one used in the finally block.
                parseIportalDataParam = gpaComponent.processIPortalData(parseRunModelParam);

                requestEntity = parseIportalDataParam.runModelParam.toJSONString();

                //添加新的数据的信息到返回中
                newIPortalDatas = toNewDataItemMaps(parseIportalDataParam);
            } else {
                //检查服务器文件权限
                gpaComponent.checkIServerFilePathInParam(parseRunModelParam);
            }

            // The remote response is neither read nor returned; the caller only gets the new data
            // item list built here.
            gpaProxyComponent.proxyRequest(
                    aimUrl,
                    request.getMethod(),
                    header,
                    requestEntity);
        } finally {
            // Runs whether forwarding succeeded or threw; when it threw, the exception still
            // propagates after this call.
            gpaComponent.checkJobStatus(parseIportalDataParam);
        }
        // The reply is {"newIportalDatas":[...]}, with an empty list when no portal data was
        // processed.
        response.setContentType(ContentType.APPLICATION_JSON.getMimeType());

        Map<String, Object> result = new HashMap<>();
        result.put("newIportalDatas", newIPortalDatas);

        return JSON.toJSONString(result);
    }

    // Projects each new data item to a map holding only id, type and fileName, in list order.
    private List<Map<String, Object>> toNewDataItemMaps(ParseRunModelParam parseIportalDataParam) {
        return parseIportalDataParam.newDataItems.stream().map(x -> {
            Map<String, Object> pair = new HashMap<>();
            pair.put("id", x.id);
            pair.put("type", x.type);
            pair.put("fileName", x.fileName);
            return pair;
        }).collect(Collectors.toList());
    }

    /**
     * 获取作业信息，需要校验权限
     */
    @Path("/{s:(gpmodeler/runstatus|gpmodeler/jobs|gp/v2/jobs)}/{jobId}")
    @GET
    public Object getJobStatus(@Context HttpServletRequest request,
                               @Context HttpServletResponse response,
                               @PathParam("jobId") String jobId) throws IOException {

        // One handler serves three path prefixes; each requires ownership of the job, as
        // proxyWithConsumer checks.
        return proxyWithConsumer(request, response, jobId, null);
    }

    /**
     * 获取模型任务消息，判断权限，处理必要的返回值
     *
     * @param request
     * @param response
     * @param jobId
     * @param afterExecute
     * @return
     * @throws IOException
     */
    private Object proxyWithConsumer(@Context HttpServletRequest request,
                                     @Context HttpServletResponse response,
                                     @PathParam("jobId") String jobId, Consumer<HttpResponse> afterExecute) throws IOException {
        // The job must pass gpaComponent.hasJobDeletePermission even for reads, so the owner or an
        // administrator is required. The optional consumer can inspect the raw remote response
        // before its body is read and written back.
        User user = getCurrentUser();
        checkLogin();
        //判断权限
        hasPermissionGetJobInfo(Arrays.asList(jobId), user);

        String targetUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties headers = gpaProxyComponent.getHeaders(request);
        HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                targetUrl,
                request.getMethod(),
                headers,
                null);

        // The consumer runs before writeHttpResponse reads the entity stream.
        if (afterExecute != null) {
            afterExecute.accept(httpResponse);
        }

        return writeHttpResponse(response, httpResponse);

    }

    /**
     * 只有管理员或者指定用户（根据资源的需要）有权限执行的情况
     *
     * @param request        请求
     * @param response       响应
     * @param group          组名
     * @param name           资源名
     * @param permissionType 权限的类型
     * @return
     * @throws IOException
     */
    private Object proxyWithPermission(HttpServletRequest request,
                                       HttpServletResponse response,
                                       String group,
                                       String name,
                                       IportalAuthorizeEntity.PermissionType permissionType) throws IOException {
        // Shared gate for tool-scoped routes: login, then the requested permission type on
        // "group:name", then a plain pass-through proxy. The same "not exist or no permission"
        // message covers both a missing tool and a denied one.
        User user = getCurrentUser();

        checkLogin();
        String toolId = group + ":" + name;
        if (!gpaComponent.hasToolPermission(toolId, permissionType, user)) {
            throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        return proxy(request, response);
    }

    private Object proxyModelLibrary(@Context HttpServletRequest request,
                                     @Context HttpServletResponse response,
                                     @PathParam("group") String group) throws IOException {

        // Only the owner of the model-library group may pass; the name segment plays no part.
        if (!checkModelLibPermission(group)) {
            throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        return proxy(request, response);
    }

    /**
     * 检查目标路径是否都是用户自己的路径.
     *
     * @param group 路径
     * @return {@link true} 是用户自己的路径
     * {@link false} 是非用户自己的路径
     */
    protected boolean checkModelLibPermission(String group) {
        // A model-library group belongs to a user when it starts with MODELS_GROUP_PREFIX and its
        // next dot-separated segment is that user's name. Example:
        // "sps.WorkflowProcessFactory.models.user1.roads" loses the prefix to give "user1.roads",
        // its first segment is "user1", so only user1 passes. GUEST or a blank group returns false
        // at once; a group without the prefix fails the startsWith test.
        User currentUser = getCurrentUser();
        if ("GUEST".equals(currentUser.name) || StringUtils.isBlank(group)) {
            return false;
        }
        //检查权限：根据group路径判断，只能对用户自己的组进行操作
        String userNameFromPath = group.replace(MODELS_GROUP_PREFIX, "").split("\\.")[0];
        checkLogin();
        return group.startsWith(MODELS_GROUP_PREFIX) && currentUser.name.equals(userNameFromPath);
    }

    /**
     * 传入requestEntity，改写body并代理http请求.
     *
     * @param request       http请求
     * @param requestEntity 用户需要改写的json文件字符串（不可改可传null）
     * @return 返回代理的http请求回应
     * @throws IOException io错误
     */
    protected HttpResponse rewriteBodyProxy(@Context HttpServletRequest request, String requestEntity) throws IOException {
        // When the caller passes a blank body, the request body is read only for POST and PUT;
        // other methods forward a null body.
        String targetUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties headers = gpaProxyComponent.getHeaders(request);

        if (StringUtils.isBlank(requestEntity) && StringUtils.equalsAny(request.getMethod(), HttpPost.METHOD_NAME, HttpPut.METHOD_NAME)) {
            requestEntity = gpaProxyComponent.getRequestEntity(request);
        }

        return gpaProxyComponent.proxyRequest(targetUrl,
                request.getMethod(),
                headers,
                requestEntity);
    }

    /**
     * 代理http请求.
     *
     * @param request  http请求
     * @param response http相应
     * @return 返回代理的http请求回应
     * @throws IOException io错误
     */
    protected Object proxy(HttpServletRequest request,
                           HttpServletResponse response) throws IOException {
        // Pass-through with the original body, written back with writeHttpResponse.
        HttpResponse httpResponse = rewriteBodyProxy(request, null);
        return writeHttpResponse(response, httpResponse);
    }


    @Path("/gpmodeler/modelconf/{group}:{name}")
    @GET
    public Object getModelConfig(@Context HttpServletRequest request,
                                 @Context HttpServletResponse response,
                                 @PathParam("group") String group,
                                 @PathParam("name") String name) throws IOException {
        // Reading a model configuration needs READWRITE, not READ.
        return proxyWithPermission(request, response, group, name, IportalAuthorizeEntity.PermissionType.READWRITE);
    }

    @Path("/gpmodeler/list/{group}:{name}/metadata")
    @GET
    public Object getMetadata(@Context HttpServletRequest request,
                              @Context HttpServletResponse response,
                              @PathParam("group") String group,
                              @PathParam("name") String name) throws IOException {

        // Reading metadata needs READ; updating it below needs READWRITE.
        return proxyWithPermission(request, response, group, name, IportalAuthorizeEntity.PermissionType.READ);
    }

    @Path("/gpmodeler/list/{group}:{name}/metadata")
    @PUT
    public Object updateMetadata(@Context HttpServletRequest request,
                                 @Context HttpServletResponse response,
                                 @PathParam("group") String group,
                                 @PathParam("name") String name) throws IOException {
        return proxyWithPermission(request, response, group, name, IportalAuthorizeEntity.PermissionType.READWRITE);
    }

    @Path("/gpmodeler/list/{group}:{name}/property/security")
    @GET
    public Object getModelLibPropertySecurity(@Context HttpServletRequest request,
                                              @Context HttpServletResponse response,
                                              @PathParam("group") String group,
                                              @PathParam("name") String name) throws IOException {
        // Restricted to the owner of the group, like the other property routes.
        checkLogin();
        return proxyModelLibrary(request, response, group);
    }

    @Path("/gpmodeler/list/{group}:{name}/property")
    @GET
    public Object getModelLibProperty(@Context HttpServletRequest request,
                                      @Context HttpServletResponse response,
                                      @PathParam("group") String group,
                                      @PathParam("name") String name) throws IOException {
        // Owner-only read of library properties.
        return proxyModelLibrary(request, response, group);
    }

    @Path("/gpmodeler/list/{group}:{name}/property")
    @PUT
    public Object updateModelLibProperty(@Context HttpServletRequest request,
                                         @Context HttpServletResponse response,
                                         @PathParam("group") String group,
                                         @PathParam("name") String name) throws IOException {
        // The ownership check runs before the body is read, and the body is then passed in
        // explicitly so rewriteBodyProxy forwards it without reading the request again.
        if (!checkModelLibPermission(group)) {
            throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        String requestEntity = gpaProxyComponent.getRequestEntity(request);
        HttpResponse httpResponse = rewriteBodyProxy(request, requestEntity);

        return writeHttpResponse(response, httpResponse);
    }

    @Path("/gpmodeler/list/{group}:{name}")
    @GET
    public Object getModelLibrary(@Context HttpServletRequest request,
                                  @Context HttpServletResponse response,
                                  @PathParam("group") String group,
                                  @PathParam("name") String name) throws IOException {

        // Owner-only listing of a model library group.
        return proxyModelLibrary(request, response, group);
    }

    /**
     * 发布模型库文件，成功后为模型库下的工具添加记录
     *
     * @param request
     * @param response
     * @param modelLibraryFile
     * @param fileDisposition
     * @param parentId
     * @return
     * @throws IOException
     */
    @Path("/gpmodeler/list")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @POST
    public Object publishModelLibrary(@Context HttpServletRequest request,
                                      @Context HttpServletResponse response,
                                      @FormDataParam("modelLibraryFile") InputStream modelLibraryFile,
                                      @FormDataParam("modelLibraryFile") FormDataContentDisposition fileDisposition,
                                      @FormDataParam("parentId") String parentId) throws IOException {

        // The upload is placed under a parent that belongs to the current user. With user "user1":
        // an empty parentId becomes "sps.WorkflowProcessFactory.models:user1"; ids already under
        // "...models.user1." or "...models.user1:" are kept;
        // "sps.WorkflowProcessFactory.models:roads" becomes
        // "sps.WorkflowProcessFactory.models.user1:roads"; any id not starting with MODELS_GROUP
        // is refused with 401.
        User user = getCurrentUser();
        checkLogin();
        String aimUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties header = gpaProxyComponent.getHeaders(request);

        String aimParentId;
        if (StringUtils.isEmpty(parentId)) {
            aimParentId = MODELS_GROUP + ":" + user.name;
        } else if (parentId.startsWith(MODELS_GROUP_PREFIX + user.name + ".")
                || parentId.startsWith(MODELS_GROUP_PREFIX + user.name + ":")) {
            aimParentId = parentId;
        } else if (!parentId.startsWith(MODELS_GROUP)) {
            throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        } else {
            //仍然为之前的格式
            aimParentId = parentId.replaceFirst(MODELS_GROUP, MODELS_GROUP_PREFIX + user.name);
        }

        // The file stream and its content disposition are both needed; otherwise the call fails
        // with 400 naming modelLibraryFile.
        if (modelLibraryFile != null && fileDisposition != null) {
            Map<String, String> stringStringMap = new HashMap<>();
            stringStringMap.put("parentId", aimParentId);

            // The multipart body is rebuilt from the parsed form parts, carrying the normalised
            // parentId instead of the one the client sent.
            HttpUriRequest httpUriRequest = buildPostFormDataRequest(aimUrl,
                    header,
                    modelLibraryFile,
                    fileDisposition,
                    stringStringMap);

            // Runs only after a 200 publish: it registers every tool under the parent for the
            // user, and if that fails it logs a warning and unpublishes the library again; the
            // remote body is returned unchanged either way.
            Function<String, String> callBack = (result) -> {
                JSONObject jsonObject = JSON.parseObject(result);
                String modelLibraryId = jsonObject.getString("id");
                //为模型库下的工具添加记录，失败则撤销发布
                if (!gpaComponent.addAllToolByGroup(aimParentId, modelLibraryId, user.name)) {
                    logger.warn("Add TOOL FAILED.");
                    gpaComponent.unpublishModelTool(modelLibraryId);
                }
                return result;
            };

            //执行代理，仅针对成功的进行处理。
            HttpResponse httpResponse = gpaProxyComponent.proxyRequest(httpUriRequest);
            String entity = null;
            if (httpResponse.entity != null) {
                entity = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
            }
            // Non-200 responses are passed back as they are, with no local records.
            if (httpResponse.code == HttpServletResponse.SC_OK) {
                entity = callBack.apply(entity);
            }

            return writeResponseWithHeaders(response,
                    httpResponse.headers,
                    httpResponse.code,
                    entity,
                    httpResponse.characterEncoding);
        } else {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, resourceManager.getMessage(GPAResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "modelLibraryFile"));
        }
    }

    /**
     * 发布工具，并根据返回的processName记录工具信息
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @Path("/gpmodeler/list")
    @Consumes(MediaType.APPLICATION_JSON)
    @POST
    public Object publishTool(@Context HttpServletRequest request,
                              @Context HttpServletResponse response) throws IOException {
        // The namespace is prefixed with the user name and "/", e.g. "roads" becomes
        // "user1/roads", so published tools land in the user's own space.
        User user = getCurrentUser();
        checkLogin();
        String aimUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties header = gpaProxyComponent.getHeaders(request);
        String requestStr = gpaProxyComponent.getRequestEntity(request);

        JSONObject requestJson = JSON.parseObject(requestStr);
        String namespace = requestJson.getString("namespace");
        requestJson.put("namespace", user.name + "/" + namespace);
        requestStr = requestJson.toJSONString();

        String finalRequestStr = requestStr;
        HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                aimUrl,
                request.getMethod(),
                header,
                finalRequestStr);

        // Runs on every remote response whatever its status. A body that fails to parse is
        // returned as-is; otherwise "processName" becomes the tool id, and when no local tool has
        // that id a record is added. Example:
        // "sps.WorkflowProcessFactory.models.user1.roads:buffer" gives modelGroup "user1.roads"
        // and modelName "buffer".
        Function<String, String> callBack = entity -> {
            //对模型进行处理
            GPATool gpaTool = new GPATool();
            try {
                JSONObject jsonObject = JSON.parseObject(entity);
                String processName = jsonObject.getString("processName");
                gpaTool.toolId = processName;
            } catch (com.alibaba.fastjson.JSONException e) {
                return entity;
            }
            if (StringUtils.isNotEmpty(gpaTool.toolId) && gpaToolsComponent.getTool(gpaTool.toolId) == null) {
                String[] split = gpaTool.toolId.split(":");
                gpaTool.modelGroup = split[0].replace(MODELS_GROUP_PREFIX, "");
                gpaTool.modelName = split[1];
                gpaTool.userName = user.name;
                gpaToolsComponent.addTool(gpaTool);
            }
            return entity;
        };
        String responseEntity = null;
        if (httpResponse.entity != null) {
            responseEntity = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        }
        responseEntity = callBack.apply(responseEntity);
        return writeResponseWithHeaders(response,
                httpResponse.headers,
                httpResponse.code,
                responseEntity,
                httpResponse.characterEncoding);
    }

    @Path("/gpmodeler/modelconf/{group}:{name}")
    @POST
    public Object updateModelConf(@Context HttpServletRequest request,
                                  @Context HttpServletResponse response,
                                  @PathParam("group") String group,
                                  @PathParam("name") String name) throws IOException {

        // Changing a model configuration needs DELETE permission on "group:name"; the body is then
        // forwarded as received.
        checkLogin();
        String toolId = group + ":" + name;
        if (!gpaComponent.hasToolPermission(toolId, IportalAuthorizeEntity.PermissionType.DELETE, getCurrentUser())) {
            throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        String aimUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties header = gpaProxyComponent.getHeaders(request);
        String requestEntity = gpaProxyComponent.getRequestEntity(request);
        HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                aimUrl,
                request.getMethod(),
                header,
                requestEntity);
        String entity = null;
        if (httpResponse.entity != null) {
            entity = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        }
        return writeResponseWithHeaders(response,
                httpResponse.headers,
                httpResponse.code,
                entity,
                httpResponse.characterEncoding);
    }


    @Path("/gpmodeler/list/property")
    @POST
    public Object getModelLibProperty(@Context HttpServletRequest request,
                                      @Context HttpServletResponse response) throws IOException {
        // Any logged-in user may post here; there is no group ownership check.
        checkLogin();
        return proxy(request, response);
    }

    /**
     * 取消发布模型工具或模型组，成功后删除对应的工具记录
     *
     * @param request       请求
     * @param response      响应
     * @param group         组名或用户名
     * @param groupOrName   模型组名或模型名
     * @return  代理返回的内容
     * @throws IOException  读写字节流错误
     */
    @Path("/gpmodeler/list/{group}:{groupOrName}")
    @DELETE
    public Object unPublishModel(@Context HttpServletRequest request,
                                 @Context HttpServletResponse response,
                                 @PathParam("group") String group,
                                 @PathParam("groupOrName") String groupOrName) throws IOException {

        // The path either names one tool or a model group. The tool id is MODELS_GROUP_PREFIX +
        // group + ":" + groupOrName; when group already starts with the prefix, or no local tool
        // has that id, the target is taken as the group "group.groupOrName" and needs ownership.
        // Otherwise the single tool needs DELETE permission. Example: group
        // "sps.WorkflowProcessFactory.models.user1" with "roads" targets the group
        // "...models.user1.roads", owned by user1.
        checkLogin();
        User user = getCurrentUser();
        Function<String, String> callBack;
        String toolId = MODELS_GROUP_PREFIX + group + ":" + groupOrName;
        //找不到groupOrName 但是有group当成用户名，不然判定是个模型组

        if (group.startsWith(MODELS_GROUP_PREFIX) || gpaToolsComponent.getTool(toolId) == null) {
            String modelGroup = group + "." + groupOrName;
            if (!checkModelLibPermission(modelGroup)) {
                throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
            }

            // Deletes the local tool records of the whole group only when the remote JSON reports
            // succeed as true; a body that fails to parse is logged and returned unchanged.
            callBack = response1 -> {
                try {
                    JSONObject jsonObject = JSON.parseObject(response1);
                    if (jsonObject.getBooleanValue(SUCCEED)) {
                        gpaToolsComponent.deleteToolsByGroup(modelGroup, user.name);
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    logger.warn(resourceManager.getMessage(GPAResource.FAILED_TO_DELETE_RESOURCE, "modelLibrary") + e.getMessage(), e);
                }
                return response1;
            };
        } else {
            if (!gpaComponent.hasToolPermission(toolId, IportalAuthorizeEntity.PermissionType.DELETE, user)) {
                throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
            }

            // Deletes only the single tool record, again only when the remote JSON reports succeed
            // as true.
            callBack = response1 -> {
                try {
                    JSONObject jsonObject = JSON.parseObject(response1);
                    if (jsonObject.getBooleanValue(SUCCEED)) {
                        gpaToolsComponent.deleteToolsByToolIds(Collections.singletonList(toolId), user);
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    logger.warn(resourceManager.getMessage(GPAResource.FAILED_TO_DELETE_RESOURCE, "GPA modelTool") + e.getMessage(), e);
                }
                return response1;
            };
        }

        String aimUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties header = gpaProxyComponent.getHeaders(request);
        HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                aimUrl,
                request.getMethod(),
                header,
                null);

        String entity = null;
        if (httpResponse.entity != null) {
            entity = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        }
        // The callback runs whatever the remote status, so a failed unpublish leaves local records
        // in place only through the succeed flag.
        entity = callBack.apply(entity);
        return writeResponseWithHeaders(response,
                httpResponse.headers,
                httpResponse.code,
                entity,
                httpResponse.characterEncoding);
    }

    @Path("/gpmodeler/logs/{jobId}")
    @GET
    public Object getJobLogs(@Context HttpServletRequest request,
                             @Context HttpServletResponse response,
                             @PathParam("jobId") String jobId) throws IOException {
        // Log reads need ownership of the job, checked in proxyWithConsumer.
        return proxyWithConsumer(request, response, jobId, null);
    }

    @Path("/gpmodeler/logs/{jobIds}")
    @DELETE
    public Object batchDeleteJobs(@Context HttpServletRequest request,
                                  @Context HttpServletResponse response,
                                  @PathParam("jobIds") String jobIds) throws IOException {
        // jobIds is a comma-separated list, e.g. "a,b" gives [a, b]; the whole list passes one
        // permission check, and the URL is forwarded unchanged.
        checkLogin();
        if (StringUtils.isEmpty(jobIds)) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, resourceManager.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        List<String> jobIdList = Arrays.stream(jobIds.split(",")).collect(Collectors.toList());
        User user = getCurrentUser();
        hasPermissionGetJobInfo(jobIdList, user);

        String aimUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties header = gpaProxyComponent.getHeaders(request);

        HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                aimUrl,
                request.getMethod(),
                header,
                null);

        String entity = null;
        if (httpResponse.entity != null) {
            entity = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        }

        // Local job records are removed only when the remote deletion returned 200; any other
        // status becomes 400 with the remote body.
        if (httpResponse.code == HttpServletResponse.SC_OK) {
            //删除对应的作业信息
            gpaJobsComponent.deleteJob(jobIdList, user);
            return writeResponseWithHeaders(response,
                    httpResponse.headers,
                    httpResponse.code,
                    entity,
                    httpResponse.characterEncoding);
        } else {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, entity);
        }
    }

    @Path("/{path:.*}")
    @GET
    public Object proxyGet(@Context HttpServletRequest request,
                           @Context HttpServletResponse response,
                           @PathParam("path") String path) throws IOException {
        // JAX-RS prefers the more specific templates above, so this catch-all gets only paths none
        // of them match; of those, only the GET patterns in isPublicUrl are forwarded, and others
        // get 401.
        if (!isPublicUrl(request.getPathInfo(), request.getMethod())) {
            throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        String aimUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties header = gpaProxyComponent.getHeaders(request);
        HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                aimUrl,
                request.getMethod(),
                header,
                null);
        return writeHttpResponse(response, httpResponse);
    }

    @Path("/{path:.*}")
    @HEAD
    public void proxyHead(@Context HttpServletRequest request,
                          @Context HttpServletResponse response,
                          @PathParam("path") String path) throws IOException {

        // The request is forwarded as a GET, and only the remote status is copied back; no headers
        // or body are written.
        String aimUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);

        Properties header = gpaProxyComponent.getHeaders(request);
        HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                aimUrl,
                HttpGet.METHOD_NAME,
                header,
                null);
        response.setStatus(httpResponse.code);
    }

    @Path("/{path:.*}")
    @POST
    public Object proxyPost(@Context HttpServletRequest request,
                            @Context HttpServletResponse response,
                            @PathParam("path") String path) throws IOException {
        // Only the POST patterns listed in isPublicUrl are forwarded; the body is forwarded as
        // received and the remote reply as returned.
        if (!isPublicUrl(request.getPathInfo(), request.getMethod())) {
            throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        String aimUrl = gpaProxyComponent.replaceIPortalGPAUrl(request);
        Properties header = gpaProxyComponent.getHeaders(request);
        String requestEntity = gpaProxyComponent.getRequestEntity(request);
        HttpResponse httpResponse = gpaProxyComponent.proxyRequest(
                aimUrl,
                request.getMethod(),
                header,
                requestEntity);

        String entity = null;
        if (httpResponse.entity != null) {
            entity = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        }
        return writeResponseWithHeaders(response,
                httpResponse.headers,
                httpResponse.code,
                entity,
                httpResponse.characterEncoding);
    }

    /**
     * 只有管理员或者是作业所属用户，才能进行此操作
     *
     * @param jobIds
     * @param user
     */
    public void hasPermissionGetJobInfo(List<String> jobIds, User user) {
        // Used for reads and deletes alike: the whole list must pass
        // gpaComponent.hasJobDeletePermission, otherwise the call fails with 401.
        if (!gpaComponent.hasJobDeletePermission(jobIds, user)) {
            throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
    }

    // The "GUEST" name from getCurrentUser marks an anonymous caller, so any request without a
    // resolved user is refused with 401.
    public void checkLogin() {
        User currentUser = getCurrentUser();
        if ("GUEST".equals(currentUser.name)) {
            throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED, resourceManager.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
    }

    /**
     * 可以匿名访问的地址。即无需权限验证
     *
     * @param url
     * @param httpMethod
     * @return
     */

    protected boolean isPublicUrl(String url, String httpMethod) {
        // Each pattern must match the whole path, as String.matches requires. Example:
        // "/gpa/restjsr/triggers.json" matches for GET; the same path sent by POST does not. HEAD
        // is accepted for any path and other methods for none. The lists are rebuilt on every
        // call.
        List<String> getPublicResource = new ArrayList<>();
        getPublicResource.add("/gpa/restjsr/gpmodeler/envsettings.?(json|rjson)");
        getPublicResource.add("/gpa/restjsr/gpmodeler/filters/.*.?(json|rjson)");
        getPublicResource.add("/gpa/restjsr/gpmodeler/independentvars.?(json|rjson)");
        getPublicResource.add("/gpa/restjsr/triggers.?(json|rjson)");

        List<String> postPublicResource = new ArrayList<>();
        postPublicResource.add("/gpa/restjsr/gpmodeler/availableinputs.?(json|rjson)");
        postPublicResource.add("/gpa/restjsr/gpmodeler/inlineparams.?(json|rjson)");
        postPublicResource.add("/gpa/restjsr/gpmodeler/modelui.?(json|rjson)");

        List<String> checkUrl;
        if ("GET".equalsIgnoreCase(httpMethod)) {
            checkUrl = getPublicResource;
        } else if ("POST".equalsIgnoreCase(httpMethod)) {
            checkUrl = postPublicResource;
        } else if ("HEAD".equalsIgnoreCase(httpMethod)) {
            return true;
        } else {
            return false;
        }

        for (String s : checkUrl) {
            if (url.matches(s)) {
                return true;
            }
        }
        return false;
    }

    // Resolves the user from the Shiro subject bound to the current thread and looks the principal
    // up through Manager. A subject whose principals include the "casRealm" realm, a missing
    // subject or principal, or an unknown user all yield a new User named "GUEST", so callers
    // never get null.
    private User getCurrentUser() {
        User currentUser = null;
        //获取用户信息
        Subject subject = ThreadContext.getSubject();
        if (subject != null && subject.getPrincipal() != null) {
            String userName = subject.getPrincipal().toString();
            if (subject.getPrincipals().getRealmNames().contains("casRealm")) {
                currentUser = null;
            } else {
                currentUser = Manager.getInstance().getUser(userName);
            }
        }
        if (currentUser == null) {
            currentUser = new User();
            currentUser.name = "GUEST";
        }
        return currentUser;
    }

    /**
     * 构建post请求的FormData
     *
     * @param aimUrl
     * @param header
     * @param modelLibraryFile
     * @param fileDisposition
     * @param stringStringMap
     * @return
     */
    protected HttpUriRequest buildPostFormDataRequest(
            String aimUrl,
            Properties header,
            InputStream modelLibraryFile,
            FormDataContentDisposition fileDisposition,
            Map<String, String> stringStringMap) {
        // Builds a browser-compatible UTF-8 multipart POST: the file part uses the disposition's
        // field name and file name as an octet stream, and each map entry becomes a UTF-8 text
        // part.
        HttpUriRequest httpUriRequest = null;
        HttpPost post = new HttpPost(aimUrl);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(StandardCharsets.UTF_8);
        builder.addBinaryBody(fileDisposition.getName(),
                modelLibraryFile,
                ContentType.APPLICATION_OCTET_STREAM,
                fileDisposition.getFileName());

        if (!stringStringMap.isEmpty()) {
            for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
                builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.MULTIPART_FORM_DATA.withCharset(StandardCharsets.UTF_8));
            }
        }
        // httpUriRequest and post are the same object, so setting the entity below still affects
        // what is returned.
        httpUriRequest = post;
        HttpEntity entity = builder.build();
        post.setEntity(entity);

        // Every request header is copied except Content-Type, compared case-insensitively, because
        // the multipart entity supplies its own content type with its boundary.
        header.forEach((key, value) -> {
            if (!"Content-Type".equalsIgnoreCase((String) key)) {
                post.addHeader((String) key, (String) value);
            }
        });
        return httpUriRequest;
    }

}
