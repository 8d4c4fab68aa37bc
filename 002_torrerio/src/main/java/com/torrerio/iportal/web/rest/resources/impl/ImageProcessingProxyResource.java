/*
 * Forwards portal requests to an image processing service and returns its JSON replies. The target
 * base URL is read from environment variables and JVM system properties: CLOUD_NATIVE chooses
 * between ICN_IMAGEPROCESSING_URL and IMAGEPROCESSING_URL, and the fixed servicePath is appended
 * to either one. Each endpoint builds a target URL with getUrl, fills in placeholders such as
 * {jobId}, and sends the call through sendHttp, which sets the JSON body and headers and turns any
 * failure or non-200 reply into a 500 HttpException. Task and plan endpoints add the current Shiro
 * user's principal as userName, and export streams the finished job's result file back as a zip.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.imagex.commontypes.CreateTaskParams;
import com.torrerio.iportal.imagex.commontypes.ImageProcessingTaskInfo;
import com.torrerio.iportal.imagex.commontypes.PostProjectReq;
import com.torrerio.iportal.web.components.ImageXComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.configuration2.CombinedConfiguration;
import org.apache.commons.configuration2.EnvironmentConfiguration;
import org.apache.commons.configuration2.SystemConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 影像处理资源代理
 */
@JaxrsResource
public class ImageProcessingProxyResource extends IportalDatasResourceBase {

	/**
	 * Supplies the localized messages used by the warning logger below.
	 */
	private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static final LocLogger imageProcessingLogger = LogUtil.getLocLogger(ImageProcessingProxyResource.class,
			resourceManager);

	/**
	 * Takes three arguments: base URL, resource path and query suffix; getUrl always passes an
	 * empty suffix, so "tasks" becomes base + "/tasks.json".
	 */
	protected static final String URI_IMAGE_PROCESSING_COMMON = "%s/%s.json%s";

    /**
     * Ends with "?" so that the caller can append the incoming query string directly.
     */
    protected static final String URI_GET_IMAGE_PROCESSING_COMMON = "%s/%s.json?%s";

	/**
	 * Two-argument formats like this one are filled with the base URL and an empty suffix, and the
	 * {…} placeholder is replaced afterwards with String.replace.
	 */
	protected static final String URI_JOBS = "%s/jobs/{jobId}.json%s";

	protected static final String URI_IMAGES = "%s/imageoperation/{datasetName}/images.json%s";

	protected static final String URI_COORDSYS_INFO = "%s/coordsys/{epsgCode}.json%s";

  // 获取任务列表

  protected static final String URI_TASKS = "%s/tasks.json?%s";
  /**
   * Like URI_TASKS, this format ends in "?" so that the query string and userName can follow it.
   */
  protected static final String URI_PLANS = "%s/plan.json?%s";
  protected static final String URI_COORDSYS_ALL = "%s/coordsys/items.json%s";

  protected static final String URI_COORDSYS_CUSTOMS = "%s/coordsys/customs.json%s";
  protected static final String URI_EXPORT = "%s/{jobId}/export.json%s";
  protected static final String URI_JOBS_CANCEL = "%s/jobs/{jobId}/cancel.json%s";
  /**
   * Set as the Referer header on every request that sendHttp builds.
   */
  protected static final String REFER_KEY = "Referer";
  protected static final String REFER_VALUE = "http://portal.example:8090/@_proxy";
  /**
   * Passed to UrlTool.getHttpClient for each forwarded call.
   */
  protected static final int TIMEOUT = 400000;

  /**
   * Evaluated when each instance is created, so the environment and system properties are read at
   * construction time.
   */
  CombinedConfiguration configuration = buildConfiguration();
  /**
   * When the setting is absent, CLOUD_NATIVE defaults to false, which selects serviceUrl.
   */
  boolean cloudNative = configuration.getBoolean("CLOUD_NATIVE", false);

  String servicePath = "/iserver/services/imageprocessing/restjsr";
  /**
   * Both base URLs get servicePath appended, and getUrl picks one of them according to
   * cloudNative.
   */
  String icnServiceUrl = configuration.getString("ICN_IMAGEPROCESSING_URL", "http://iserver-imageprocessing:8082") + servicePath;
  String serviceUrl = configuration.getString("IMAGEPROCESSING_URL", "http://localhost:10293") + servicePath;

  @Autowired
  ImageXComponent imageXComponent;

  @GET
  @Path("/icn")
  @Produces(MediaType.APPLICATION_JSON)
  @Logined
  public Boolean isIcnPortal(){

	  // Lets the client tell which of the two service bases is in use.
	  return cloudNative;
  }

	/**
	 * 转发 POST 请求到影像处理服务
	 */
	@POST
	@Path("/{resource: .*}")
	@Produces(MediaType.APPLICATION_JSON)
  @Logined
	public Response proxy(@Context HttpServletRequest request, Object params,
			@PathParam("resource") String resource) {

    // The captured path becomes the resource segment; for example "tasks/list" becomes base +
    // "/tasks/list.json". Routes with more literal characters, such as /tasks and /plan/create,
    // take precedence over this catch-all under JAX-RS matching.
    String url = getUrl(URI_IMAGE_PROCESSING_COMMON, resource);

    String result = sendHttp(request, url, params, HttpPost.METHOD_NAME);

    return Response.ok().entity(result).build();
	}

	/**
	 * 转发 GET 请求到影像处理服务
	 */
	@GET
	@Path("/{resource: .*}")
	@Produces(MediaType.APPLICATION_JSON)
  @Logined
	public Response proxyGET(@Context HttpServletRequest req, @PathParam("resource") String resource) {

    String url = getUrl(URI_GET_IMAGE_PROCESSING_COMMON, resource);

    // A missing query string becomes "", which leaves a trailing "?" on the URL.
    String url0 = url + StringUtils.defaultString(req.getQueryString());

    String result = sendHttp(req, url0, null,"GET");

    return Response.ok().entity(result).build();
  }

	/**
	 * 创建任务
	 */
	@POST
	@Path("/tasks")
	@Produces(MediaType.APPLICATION_JSON)
  @Logined
  public Response createTask(@Context HttpServletRequest request, @Context HttpServletResponse response, CreateTaskParams createTaskParams) {

    new PostProjectReq().setName(createTaskParams.taskAlias);

    // The user name is the principal of the Shiro subject bound to the current thread.
    String userName = getUserName();

    ImageProcessingTaskInfo imageProcessingTaskInfo = new ImageProcessingTaskInfo();

    // Only the name, type and alias are copied from the client; userName always comes from the
    // logged-in subject.
    imageProcessingTaskInfo.taskName = createTaskParams.taskName;
    imageProcessingTaskInfo.taskType = createTaskParams.taskType;
    imageProcessingTaskInfo.taskAlias = createTaskParams.taskAlias;
    imageProcessingTaskInfo.userName = userName;

    String url = getUrl(URI_IMAGE_PROCESSING_COMMON, "tasks");

    // JSON.toJSON turns the info object into a JSON tree, so sendHttp serializes it with
    // toJSONString.
    String result = sendHttp(request, url, JSON.toJSON(imageProcessingTaskInfo), HttpPost.METHOD_NAME);

    return Response.ok().entity(result).build();
  }

  @POST
  @Path("/plan/create")
  @Produces(MediaType.APPLICATION_JSON)
  @Logined
  public Response createPlan(@Context HttpServletRequest request, @Context HttpServletResponse response, Object params) {
    JSONObject jsonObject = null;
	try {
		// A body that is not a JSON object throws ClassCastException, which is logged here; a null
		// body casts to null. Either way the request ends with 400 below.
		jsonObject = (JSONObject) params;
	}catch (Exception e){
	  	imageProcessingLogger.warn("createPlan:{}",e.getLocalizedMessage());
	}
	if (jsonObject == null) {
	  return Response.status(HttpServletResponse.SC_BAD_REQUEST).entity("params should be a JSON object").build();
	}

	// Overwrites any userName the client sent, so plans are always created under the logged-in
	// user.
	jsonObject.put("userName", getUserName());
    String url = getUrl(URI_IMAGE_PROCESSING_COMMON, "plan/create");
    String result = sendHttp(request, url, jsonObject, HttpPost.METHOD_NAME);
    return Response.ok().entity(result).build();
  }

  @GET
  @Path("/coordsys/{epsgCode}")
  @Produces(MediaType.APPLICATION_JSON)
  @Logined
  public Response coordsysInfo(@Context HttpServletRequest request, @PathParam("epsgCode") String epsgCode, @QueryParam("nodeName") String nodeName) {

    String url = getUrl(URI_COORDSYS_INFO, null);
    // The EPSG code from the path replaces the placeholder left in the formatted URL.
    url = url.replace("{epsgCode}", epsgCode);
	if(StringUtils.isNotBlank(nodeName)){
		url = url + "?nodeName=" +  nodeName;
	}
	String result = sendHttp(request, url, null,"GET");
    // The reply is parsed into a JSONObject, so the response body is a JSON object rather than the
    // raw string.
    JSONObject jobj = JSONObject.parseObject(result);
    return Response.ok().entity(jobj).build();
  }

  @GET
  @Path("/tasks")
  @Produces(MediaType.APPLICATION_JSON)
  @Logined
  public Response getTasks(@Context HttpServletRequest request) {

    String url = getUrl(URI_TASKS, null);
    String userName = getUserName();
    // For example, query "page=1" and user "u1" give "…tasks.json?page=1&userName=u1"; with no
    // query string the URL becomes "…tasks.json?&userName=u1".
    String url0 = url + StringUtils.defaultString(request.getQueryString()) + "&userName=" + userName;
    String result = sendHttp(request,url0, null ,"GET");
    JSONObject jobj = JSONObject.parseObject(result);
    return Response.ok().entity(jobj).build();
  }

  @GET
  @Path("/plan")
  @Produces(MediaType.APPLICATION_JSON)
  @Logined
  public Response getPlans(@Context HttpServletRequest request) {

    String url = getUrl(URI_PLANS, null);
    String userName = getUserName();
    String url0 = url + StringUtils.defaultString(request.getQueryString()) + "&userName=" + userName;
    String result = sendHttp(request,url0, null ,"GET");
    JSONObject jobj = JSONObject.parseObject(result);
    return Response.ok().entity(jobj).build();
  }


  @Path("/tasks/batchDelete")
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @Logined
  public Response batchDelete(@Context HttpServletRequest request, List<Integer> ids) {

    // A null or empty id list returns 400 without calling the service.
    if (CollectionUtils.isEmpty(ids)) {
      return Response.status(HttpServletResponse.SC_BAD_REQUEST).entity("ids should not be empty").build();
    }
    String url = getUrl(URI_IMAGE_PROCESSING_COMMON, "tasks/batchDelete");
    // A list is not a JSONObject, so sendHttp serializes it with JSON.toJSONString; for example
    // [3, 5] becomes "[3,5]".
    String result = sendHttp(request, url, ids, HttpPost.METHOD_NAME);

    return Response.ok().entity(result).build();

  }

	@GET
	@Path("/coordsys/items")
	@Produces(MediaType.APPLICATION_JSON)
    @Logined
	public Response items(@Context HttpServletRequest request, @QueryParam("key") String key) {
		String url = getUrl(URI_COORDSYS_ALL, null);

		if (StringUtils.isNotBlank(key)) {
			// Without a key the URL is sent with no query, since the format's suffix is empty.
			url = url + "?key=" + key;
		}
		imageProcessingLogger.warn("proxy url :{}", url);
		String result = sendHttp(request, url, null, "GET");
		JSONObject jobj = JSONObject.parseObject(result);

		return Response.ok().entity(jobj).build();
	}

  @GET
  @Path("/coordsys/customs")
  @Produces(MediaType.APPLICATION_JSON)
  @Logined
  public Response customs(@Context HttpServletRequest request, @QueryParam("limit") Integer limit ) {

    String url = getUrl(URI_COORDSYS_CUSTOMS, null);
    if(limit!=null) {
      url = url + "?limit="+ limit;
    }
    imageProcessingLogger.warn("proxy url :{}",url);
    String result = sendHttp(request, url, null,"GET");
    // JSONObject.parse accepts a JSON array as well as an object, unlike parseObject in the other
    // handlers.
    Object jobj = JSONObject.parse(result);

    return Response.ok().entity(jobj).build();
  }


	@GET
	@Path("/jobs/{jobId}")
	@Produces(MediaType.APPLICATION_JSON)
  @Logined
	public Response jobs(@Context HttpServletRequest request, @PathParam("jobId") String jobId) {

    String url = getUrl(URI_JOBS, null);
    url = url.replace("{jobId}", jobId);

    String result = sendHttp(request, url, null,"GET");

    JSONObject jobj = JSONObject.parseObject(result);

    return Response.ok().entity(jobj).build();
  }

	@GET
	@Path("/imageoperation/{datasetName}/images")
	@Produces(MediaType.APPLICATION_JSON)
  @Logined
	public Response images(@Context HttpServletRequest request, @PathParam("datasetName") String datasetName) {

    String url = getUrl(URI_IMAGES, null);
    url = url.replace("{datasetName}", datasetName);

    String result = sendHttp(request, url, null,"GET");

    JSONObject jobj = JSONObject.parseObject(result);

    return Response.ok().entity(jobj).build();
  }

  /**
   * 导出指定任务的结果数据
   */
  @GET
  @Path("/{jobId}/export")
  @Produces(MediaType.APPLICATION_JSON)
  @Logined
  public Response export(@PathParam("jobId") String jobId, @Context HttpServletResponse response) throws UnsupportedEncodingException {
	  // rtn becomes the response body and is filled in only on the failure paths.
	  MethodResult rtn = new MethodResult();
    String url = getUrl(URI_EXPORT, null);
    url = url.replace("{jobId}", jobId);
	  // No incoming request is passed, so no Accept-Language header is forwarded.
	  String result = sendHttp(null, url, null,"GET");
	  JSONObject jobj = JSONObject.parseObject(result);
	  // The service's reply is read as a MethodResult whose customResult holds the path of the
	  // result file, which this server then opens as a local file.
	  MethodResult succeedResult = JSONObject.toJavaObject(jobj, MethodResult.class);
    if(succeedResult.isSucceed()) {
      // to download image processing result
      String filePath = (String) succeedResult.getCustomResult();
      // set header
      response.setContentType("application/zip");
      response.setCharacterEncoding("utf-8");

      File file = new File(filePath);
      String fileName = file.getName();
      // The file name is URL-encoded; for example "a b.zip" is sent as "a+b.zip".
      response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "utf-8"));
      try (FileInputStream fileInputStream = new FileInputStream(file);
           OutputStream stream = response.getOutputStream()) {
        // The file is copied into the servlet output stream, and try-with-resources closes both
        // streams.
        IOUtils.copy(fileInputStream, stream);
      } catch (Exception ex) {
        // Any failure while opening or copying the file is recorded in rtn as a 500 error.
        handleExportError(response, rtn, ex);
      }

	  return Response.ok().entity(rtn).build();
    } else {
      rtn.setSucceed(false);
      rtn.setError(new HttpError(500, "imageprocessing export failed."));
      return Response.ok().entity(rtn).build();
    }
  }

  private void handleExportError(HttpServletResponse response, MethodResult rtn, Exception ex) {
	  // Resets the response and marks rtn failed with the exception's message and code 500.
	  response.setContentType(MediaType.APPLICATION_JSON);
	  response.reset();
	  rtn.setSucceed(false);
	  rtn.setError(new HttpError(500, ex.getMessage()));
  }

  /**
   * 取消作业
   */
  @POST
  @Path("/jobs/{jobId}/cancel")
  @Produces(MediaType.APPLICATION_JSON)
  @Logined
  public Response cancel(@Context HttpServletRequest request, @PathParam("jobId") String jobId) {
    String url = getUrl(URI_JOBS_CANCEL, null);
    url = url.replace("{jobId}", jobId);
    // POST with null params builds a POST request that has no body.
    String result = sendHttp(request, url, null,"POST");

    JSONObject jobj = JSONObject.parseObject(result);

    return Response.ok().entity(jobj).build();
  }

    /**
     * The query suffix is always empty. With a path, the three-argument format is used; with null,
     * the two-argument one. For example, URI_JOBS with null gives base + "/jobs/{jobId}.json".
     */
    protected String getUrl(final String format, final String pathRegex) {
		String query = "";

		String url;

    if (cloudNative) {
      url = icnServiceUrl;
    } else {
      url = serviceUrl;
    }

		if (pathRegex != null) {
			return String.format(format, url, pathRegex, query);
		}

    return String.format(format, url, query);
  }

  protected String sendHttp(HttpServletRequest request, String url, Object params, String method) {

    url = Tool.encodeURLWithUTF8(url);

    String result = "";
    HttpRequestBase request1 = null;

    // The POST and PUT names both take this branch, which builds a POST request with a JSON
    // content type.
    if (HttpPost.METHOD_NAME.equals(method) || HttpPut.METHOD_NAME.equals(method)) {
      request1 = new HttpPost(url);
      request1.setHeader("Content-Type", "application/json; charset=UTF-8");
      if (params != null) {
        // A JSONObject is serialized as it is; any other object goes through JSON.toJSONString.
        if(params instanceof JSONObject) {
          JSONObject paramsObject = (JSONObject) params;
          ((HttpEntityEnclosingRequestBase) request1).setEntity(new StringEntity(paramsObject.toJSONString(), "UTF-8"));
        }else{
          ((HttpEntityEnclosingRequestBase) request1).setEntity(new StringEntity(JSON.toJSONString(params), "UTF-8"));
        }
      }
    } else if (HttpGet.METHOD_NAME.equals(method)) {
      request1 = new HttpGet(url);
    }

    // The headers are set only when one of the branches above has built a request.
    if (request1 != null) {
      // 设置内部接口Referer
      request1.setHeader(REFER_KEY, REFER_VALUE);
        if (request != null) {
            // Forwards the caller's Accept-Language so that the service can localize its replies.
            request1.setHeader("Accept-Language", request.getHeader("Accept-Language"));
        }
    }

    HttpClient client = UrlTool.getHttpClient(TIMEOUT);
    HttpResponse response = null;
    try {
      response = client.execute(request1);
      result = EntityUtils.toString(response.getEntity(), "UTF8");
      // For a non-200 status, the reply body becomes the error message. The catch below rethrows
      // it as a new 500 HttpException that carries the same message.
      if (!Objects.equals(HttpStatus.SC_OK, response.getStatusLine().getStatusCode())) {
        throw new HttpException(Status.SERVER_ERROR_INTERNAL, result);
      }
    } catch (Exception e) {
      throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
    } finally {
      // The client and the response are closed quietly in every case, including after an
      // exception.
      HttpClientUtils.closeQuietly(client);
      HttpClientUtils.closeQuietly(response);
    }
    return result;
  }

  /**
   * Combines the process environment variables with the JVM system properties into one source for
   * the settings read above.
   */
  private CombinedConfiguration buildConfiguration() {
    CombinedConfiguration result = new CombinedConfiguration();
    result.addConfiguration(new EnvironmentConfiguration());
    result.addConfiguration(new SystemConfiguration());
    return result;
  }

    protected String getUserName() {
        // Requires a Shiro subject with a principal bound to the current thread.
        return ThreadContext.getSubject().getPrincipal().toString();
    }
}
