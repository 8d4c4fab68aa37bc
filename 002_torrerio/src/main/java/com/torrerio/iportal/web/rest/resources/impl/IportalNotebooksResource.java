/*
 * Serves the notebook list over REST: paged search, creation after content, name and quota checks,
 * batch deletion, and batch share-setting updates. Requests for a single notebook go to one shared
 * IportalNotebookResource. It also manages each user's token on a data-science server. GET
 * /usertoken returns the stored token, and if that is blank it creates the remote user and issues
 * a new token. POST /usertoken/refresh always does both steps. DELETE /usertoken checks that the
 * caller may act on every name, deletes the stored tokens, then removes the remote users. Every
 * remote call looks up the server address and admin token, checks that the address responds, and
 * sends "token <apiToken>" in the Authorization header through the HttpClient built by the
 * constructors.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.NotebookSearchParameter;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.NotebookComponent;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.WebAppEditableCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.util.EntityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalNotebooksResource extends IportalJaxrsResourceBase {
    
    /**
     * Supplies the localized messages used in this class's HttpException errors.
     */
    private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);
    private static final OperationResourceManager operationManager = new OperationResourceManager(IPortalResource.class.getName());

    /**
     * Writes operation-log entries, and only after an operation succeeds.
     */
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalNotebooksResource.class,operationManager);
    private static final LocLogger logger = LogUtil.getLocLogger(IportalServicesResource.class, IportalNotebooksResource.resourceManager);

    @Autowired
    NotebookComponent notebookComponent;
    @Autowired
    IportalResourceComponent resourceComponent;
    @Autowired
    DepartmentComponent departmentComponent;

    /**
     * The same instance handles every /{id} sub-request and also validates content in
     * createNotebook; the initializer gives a usable instance when no injection happens.
     */
    @Autowired
    private IportalNotebookResource iportalNotebookResource = new IportalNotebookResource();
    private static final String TOKEN_KEY = "token";
    private static final String SPACE = " ";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String NOTEBOOK_CONTENT_PARAM = "notebook.content";

    // 用于工作台http请求的httpclient
    HttpClient httpClient = null;

    public IportalNotebooksResource() {
        initHttpClient();
    }

    /**
     * Lets callers pass components directly instead of autowiring; departmentComponent is not set
     * here.
     */
    IportalNotebooksResource(NotebookComponent componentParam, IportalResourceComponent resourceComponent,
                             ResourceQuotaComponent resourceQuotaComponent) {
        this.notebookComponent = componentParam;
        this.resourceComponent = resourceComponent;
        this.resourceQuotaComponent = resourceQuotaComponent;
        initHttpClient();
    }

    private void initHttpClient() {
        // Used only when the setting manager has no instance; otherwise the configured
        // data-science connect timeout replaces it.
        int connectTimeout = 10000;
        if(null != IportalSettingManager.getInstance()){
            connectTimeout = IportalSettingManager.getInstance().getInnerRequestConfigDataScienceConnectTimeout();
        }
        this.httpClient = UrlTool.getHttpClient(connectTimeout);
    }
    
    /**
     * Builds the search from URL parameters; absent values default to page 1, 10 per page,
     * createStart/createEnd -1 and isNotInDir false.
     */
    @GET
    public Page<Notebook> getNotebooks(@Context HttpServletRequest httpRequest) {
        NotebookSearchParameter parameter = new NotebookSearchParameter();
        Map<String, String> params = getUrlParameters(httpRequest);
        parameter.currentPage = UrlTool.parseParamValue("currentPage", params, Integer.class, 1);
        parameter.pageSize = UrlTool.parseParamValue("pageSize", params, Integer.class, 10);
        parameter.keywords = UrlTool.parseStringArrayParamValue("keywords", params, null);
        parameter.filterFields = UrlTool.parseParamValue("filterFields", params, NotebookSearchParameter.FilterField[].class, null);
        //检索字段后期可能会增加，使用字符串传参，枚举获取
        parameter.orderBy = EnumUtils.getEnum(NotebookSearchParameter.OrderBy.class, StringUtils.upperCase(params.get("orderBy")));
        parameter.userNames = UrlTool.parseStringArrayParamValue("userNames", params, null);
        parameter.createStart = UrlTool.parseParamValue("createStart", params, Long.class, -1L);
        parameter.createEnd = UrlTool.parseParamValue("createEnd", params, Long.class, -1L);
        parameter.dirIds = UrlTool.parseParamValue("dirIds", params, Integer[].class, null);
        parameter.isNotInDir = UrlTool.parseParamValue("isNotInDir", params, Boolean.class, false);
        SearchParameter.OrderType orderTypeType = EnumUtils.getEnum(SearchParameter.OrderType.class, StringUtils.upperCase(params.get("orderType")));
        // Keeps the parameter's own default order type when orderType is missing or does not match
        // a constant.
        parameter.orderType = null == orderTypeType ? parameter.orderType : orderTypeType;
        // A request for notebooks in given folders and also for notebooks in no folder is
        // contradictory, e.g. dirIds=3 with isNotInDir=true, so it is rejected with 400.
        if (null != parameter.dirIds && parameter.dirIds.length > 0 && null != parameter.isNotInDir && parameter.isNotInDir) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage(IPortalResource.IPORTALRESOURCE_DIRIDS_AND_ISNOTINDIR_EXIST_AT_SAME_TIME));
        }
        // The current user is set only for the query and is cleared before the parameter is echoed
        // back in the page, so it is not serialized into the response.
        parameter.currentUser = getCurrentUser();
        Page<Notebook> page = notebookComponent.getCanManagedNotebooks(parameter);
        parameter.currentUser =null;
        page.setSearchParameter(parameter);
        return page;
    }

    @POST
    @Logined
    @WebAppEditableCheck(PortalAppType.NOTEBOOK)
    public MethodResult createNotebook(@Context HttpServletRequest httpRequest, Notebook notebook) {
        // 检测内容
        if (!iportalNotebookResource.checkContent(notebook.content)) {
            // Content is checked before the name length and the quota, so nothing is counted or
            // written for invalid content.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, NOTEBOOK_CONTENT_PARAM));
        }
        IportalResourceUtil.checkResourceNameLength(notebook.name);
        User user = getCurrentUser();
        // Asks whether one more notebook fits in the user's quota; if not, the request fails with
        // 403.
        if (!checkUserQuotaBeforeAddResource(user.name, QuotaType.NOTEBOOK, 1)) {
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, resourceManager.getMessage(IPortalResource.IPORTAL_RESOURCE_QUOTA_USED_UP));
        }
        // The owner and both timestamps are set by the server and overwrite any values sent by the
        // client.
        notebook.userName = user.name;
        notebook.createTime = System.currentTimeMillis();
        notebook.updateTime = System.currentTimeMillis();
        // The public permission is added first, if configured for the notebook app, and then the
        // owner's default permission on top of it.
        notebook.authorizeSetting = IportalPermissionUtils.addAppPublicPermissionIfConfig(notebook.authorizeSetting, PortalAppType.NOTEBOOK);
        //为用户添加默认权限
        notebook.authorizeSetting = IportalPermissionUtils.addDefaultPermission(notebook.authorizeSetting, notebook.userName);
        if (notebook.tags != null) {
            // Removes the picked tag from the client's tags, so creation cannot set it.
            notebook.tags.remove("SYSTEM_TAG_PICKED");
        }
        MethodResult methodResult = new MethodResult();
        // 写入数据
        methodResult.setSucceed(notebookComponent.addNotebook(notebook));
        if (methodResult.isSucceed()) {
            // Reads notebook.id after a successful addNotebook, which relies on addNotebook
            // filling in the id; the location is the request's resource URL with the id appended
            // directly.
            methodResult.setNewResourceID(notebook.id.toString());
            String referReferURL = getResourceURL(httpRequest);
            methodResult.setNewResourceLocation(referReferURL + methodResult.getNewResourceID());
            operationLogger.info(operationManager.getMessage(IPortalResource.IPORTAL_NOTEBOOKS_RESOURCE_POST, methodResult.getNewResourceID())
                    + UrlTool.getOpeLogPostfix(httpRequest));

            // Records an EDIT of the new notebook for the owner, together with the request's
            // Referer header.
            OperatedResourceUtil.recordOperatedResource(notebook.userName, httpRequest.getHeader("Referer"),
                    ResourceEntity.ResourceType.NOTEBOOK, notebook.id, OperationType.EDIT);
        }
        return methodResult;
    }

    @DELETE
    @Logined
    public MethodResult deleteNotebooks(@Context HttpServletRequest httpRequest) {
        // A null or empty id list is rejected before any deletion; on success the ids are logged
        // comma-joined, e.g. [4, 7] becomes "4,7".
        List<Integer> notebookids = UrlTool.buildIdsList(httpRequest);
        if (CollectionUtils.isEmpty(notebookids)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "ids"));
        }
        MethodResult methodResult = new MethodResult();
        User user = getCurrentUser();
        methodResult.setSucceed(notebookComponent.deleteNotebooks(user, notebookids));
        if (methodResult.isSucceed()) {
            operationLogger.info(operationManager.getMessage(IPortalResource.IPORTAL_NOTEBOOKS_RESOURCE_DELETE,
                    StringUtils.join(notebookids, ",")) + UrlTool.getOpeLogPostfix(httpRequest));
        }
        return methodResult;
    }

    @PUT
    @Path("/sharesetting")
    @Logined
    public MethodResult updateNootbooksShareSettings(@Context HttpServletRequest httpRequest,
                                                     IportalAuthorizeSetting iportalAuthorizeSetting) {
        // 权限的批量更新检测
        IportalResourceUtil.batchUpdateCheckParameter(iportalAuthorizeSetting);

        boolean succeed = resourceComponent.updateShareSettings(ResourceEntity.ResourceType.NOTEBOOK, iportalAuthorizeSetting.ids,
                iportalAuthorizeSetting.entities, getCurrentUser());
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(succeed);

        if (methodResult.isSucceed()) {
            operationLogger.info(operationManager.getMessage(IPortalResource.IPORTAL_NOTEBOOKS_RESOURCE_SHARESETTING_PUT,
                    StringUtils.join(iportalAuthorizeSetting.ids, ",")) + UrlTool.getOpeLogPostfix(httpRequest));
        }
        return methodResult;
    }

    /** 转发交给具体获取数据方法处理 */
    @Path("/{id}")
    public IportalNotebookResource getNotebookResource() {
        // Sub-resource locator: the same injected instance serves every id.
        return iportalNotebookResource;
    }


    /**
     * token存在于数据库中，如果token获取为空，需要尝试做创建用户操作
     * @param httpRequest
     * @return
     */
    @GET
    @Path("/usertoken")
    @Logined
    public String getNotebookUsertoken(@Context HttpServletRequest httpRequest) {
        String userName = getCurrentUserName();
        String token = notebookComponent.getUserToken(userName);
        try {
            //数据科学的usertoken返回为空的情况下，尝试做一次创建操作
            if (StringUtils.isBlank(token) && createNotebookUser(userName)) {
                token = createUserToken(userName);
                if (StringUtils.isNotBlank(token)) {
                    operationLogger.info(operationManager.getMessage(IPortalResource.IPORTAL_NOTEBOOK_USERTOKEN_CREATE, userName) + UrlTool.getOpeLogPostfix(httpRequest));
                }
            }
        } catch (IOException e) {
            // Network failures from the remote calls are reported to the client as 400 with the
            // IOException message.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        // Also reached when user creation returned false, so the caller never receives a blank
        // token.
        if(StringUtils.isBlank(token)){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "failed to fetch user token");
        }
        return token;
    }

    /**
     * 创建或刷新token
     * @param httpRequest
     * @return
     */
    @POST
    @Path("/usertoken/refresh")
    @Logined
    public MethodResult refreshNotebookUsertoken(@Context HttpServletRequest httpRequest) {
        // Unlike the GET, this ignores any stored token and always issues a new one.
        String userName = getCurrentUserName();
        MethodResult methodResult = new MethodResult();
        try {
            // If user creation returns false or the new token is blank, succeed is never set to
            // true and no token is attached.
            if (createNotebookUser(userName)) {
                String token = createUserToken(userName);
                if (StringUtils.isNotBlank(token)) {
                    methodResult.setSucceed(true);
                    Map<String, Object> customResult = new HashMap<>();
                    customResult.put(TOKEN_KEY, token);
                    methodResult.setCustomResult(customResult);
                    operationLogger.info(operationManager.getMessage(IPortalResource.IPORTAL_NOTEBOOK_USERTOKEN_UPDATE, userName) + UrlTool.getOpeLogPostfix(httpRequest));
                }
            }
        } catch (IOException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return methodResult;
    }
    /** 
    * @Title: deleteUserToken 
    * @Description: 批量删除usertokens 接口
    * @param httpRequest
    * @return MethodResult
    */
    @DELETE
    @Path("/usertoken")
    @Logined
    public MethodResult deleteUserToken(@Context HttpServletRequest httpRequest) {
        // Expects a JSON array of names, e.g. ["u1","u2"]; a missing or blank value is rejected
        // with 400.
        String paramUserNames = httpRequest.getParameter("userNames");
        if (StringUtils.isBlank(paramUserNames)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "userNames"));
        }
        List<String> userNames = JsonConverter.parseJsonToList(paramUserNames, String.class);
        //非法用户检测，针对部门用户
        User currentUser = getCurrentUser();
        // Every name is checked before anything is deleted, and the first unauthorized name aborts
        // the whole request with 401.
        userNames.forEach(userName -> {
            if (!canDeleteUserToken(currentUser, userName)) {
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
            }
        });
        MethodResult methodResult = new MethodResult();
        // Remote users are removed only after the stored tokens are deleted successfully.
        methodResult.setSucceed(notebookComponent.deleteUserTokens(currentUser, userNames));
        if (methodResult.isSucceed()) {
            userNames.forEach(userName -> {
                // 删除 user 失败时最多尝试 3 次
                boolean deleted = false;
                // Each user gets up to three attempts; IOException and HttpException (such as an
                // offline server) are ignored, so a remote failure does not change the returned
                // result.
                for (int i = 0; !deleted && i < 3; i++) {
                    try {
                        deleted = deleteNotebookUser(userName);
                    } catch (IOException | HttpException e) {}
                }
            });
            operationLogger.info(operationManager.getMessage(IPortalResource.IPORTAL_NOTEBOOK_USERTOKEN_DELETE, StringUtils.join(userNames, ",")) + UrlTool.getOpeLogPostfix(httpRequest));
        }
        return methodResult;
    }

    /** 调用数据科学接口为指定用户颁发一个token，并保存到数据库中 */
    private String createUserToken(String userName) throws IOException {
        // Throws 400 if the address is set but does not respond.
        String dataScienceServerUrl = MonitorNodesInfoUtils.getInstance().getDataScienceServerAddress();
        checkDataScienceServerActive(dataScienceServerUrl);
        // 获取apiToken
        String apiToken = MonitorNodesInfoUtils.getInstance().getDataScineceServerAdminToken(dataScienceServerUrl);
        // 请求工作台为指定用户创建token
        HttpUriRequest request = UrlTool.createHttpUriRequest(dataScienceServerUrl + "/hub/api/users/" + userName.toLowerCase() + "/tokens", "", "POST");
        request.setHeader(AUTHORIZATION_HEADER, "token" + SPACE + apiToken);
        HttpResponse response = null;
        try {
            response = httpClient.execute(request);
            String responseStr = EntityUtils.toString(response.getEntity());
            // Treats 200 and 201 as success and reads the token from the "token" key of the JSON
            // body; a blank token or any other status ends with null.
            if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 201) {
                // 构建返回值map，使用json方式转换数据
                Map<String, String> resultMap = (Map<String, String>) JsonConverter.parseJson(responseStr, Map.class);
                String usertoken = resultMap.get(TOKEN_KEY);
                if (StringUtils.isNotBlank(usertoken)) {
                    //创建可用的token，更新缓存或者插入数据库中
                    notebookComponent.insertOrUpddateUsertoken(userName,usertoken);
                    return usertoken;
                }
            } else {
                logger.info("Create token of user {} failed. Response status code is {}. Response entity is {}.", userName,response.getStatusLine().getStatusCode(), responseStr);
            }
        } finally {
            // Releases the response even when reading it throws; the response is null if execute
            // itself failed.
            HttpClientUtils.closeQuietly(response);
        }
        return null;
    }

    // 在数据科学服务中创建用户，已存在时同样返回true
    public boolean createNotebookUser(String userName) throws IOException {
        // 获取数据科学服务地址，服务离线时抛出异常
        String dataScienceServerUrl = MonitorNodesInfoUtils.getInstance().getDataScienceServerAddress();
        // Throws 400 if the address is set but does not respond; a blank address skips this check
        // and leads to false below.
        checkDataScienceServerActive(dataScienceServerUrl);
        // 获取apiToken
        String apiToken = MonitorNodesInfoUtils.getInstance().getDataScineceServerAdminToken(dataScienceServerUrl);
        // 如果地址或apiToken为空，则直接返回false
        if (StringUtils.isNotBlank(dataScienceServerUrl) && StringUtils.isNotBlank(apiToken)) {
            // The JSON body is built by string concatenation with the lowercased name, e.g. "U1"
            // gives {"admin":false,"usernames":["u1"]}.
            String body = "{\"admin\":false,\"usernames\":[\"" + userName.toLowerCase() + "\"]}";
            HttpUriRequest request = UrlTool.createHttpUriRequest(dataScienceServerUrl + "/hub/api/users", body, "POST");
            request.setHeader(AUTHORIZATION_HEADER, "token" + SPACE + apiToken);
            HttpResponse response = null;
            try {
                response = httpClient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                // 201 means the user was created and 409 that it already exists; both count as
                // success.
                if (statusCode == 201 || statusCode == 409) {
                    return true;
                }
                String responseStr = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                logger.info("Create notebook user {} failed. Response status code is {}. Response entity is {}.", userName,
                    response.getStatusLine().getStatusCode(), responseStr);
            } finally {
                HttpClientUtils.closeQuietly(response);
            }
        }
        return false;
    }
    
    private void checkDataScienceServerActive(String dataScineceMonitorUrl) {
        // A blank address is not checked here; each caller decides what to do with it.
        if (StringUtils.isBlank(dataScineceMonitorUrl)) {
            return;
        }
        // The server counts as online when the address answers with 200 or 302.
        if (!UrlTool.checkUrlActive(dataScineceMonitorUrl, null, new int[]{200, 302})) {
            //数据科学服务离线时抛出异常
            throw new HttpException( Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATA_SCIENCE_SERVER_IS_OFFLINE));
        }
    }

    // 用于在删除usertoken的时候使用
    public boolean deleteNotebookUser(String userName) throws IOException {
        // 获取数据科学服务地址，服务离线时抛出异常
        String dataScienceServerUrl = MonitorNodesInfoUtils.getInstance().getDataScienceServerAddress();
        // Throws 400 if the address is set but does not respond; a blank address or token leads to
        // false.
        checkDataScienceServerActive(dataScienceServerUrl);
        // 获取apiToken
        String apiToken = MonitorNodesInfoUtils.getInstance().getDataScineceServerAdminToken(dataScienceServerUrl);
        // 如果地址或apiToken为空，则直接返回false
        if (StringUtils.isNotBlank(dataScienceServerUrl) && StringUtils.isNotBlank(apiToken)) {
            // 返回的用户名与待删除用户相同时不删除
            HttpUriRequest request = UrlTool.createHttpUriRequest(dataScienceServerUrl + "/hub/api/user", "", "GET");
            request.setHeader(AUTHORIZATION_HEADER, "token" + SPACE + apiToken);
            HttpResponse response = null;
            try {
                response = httpClient.execute(request);
                if (response.getStatusLine().getStatusCode() == 200) {
                    Map<String, String> resultMap = (Map<String, String>) JsonConverter.parseJson(
                            EntityUtils.toString(response.getEntity()), Map.class);
                    String deleteUserName = resultMap.get("name");
                    if (deleteUserName.equals(userName.toLowerCase())) {
                        return false;
                    }
                }
            } finally {
                HttpClientUtils.closeQuietly(response);
            }
            // 删除指定用户，用户不存在时也视为成功
            request = UrlTool.createHttpUriRequest(dataScienceServerUrl + "/hub/api/users/"
                    + URLEncoder.encode(userName.toLowerCase(), StandardCharsets.UTF_8.name()).replace("+", "%20"), "", "DELETE");
            request.setHeader(AUTHORIZATION_HEADER, "token" + SPACE + apiToken);
            try {
                response = httpClient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                // 204 means the user was deleted and 404 that it was already absent; both count as
                // success, and any other status returns false.
                if (statusCode == 204 || statusCode == 404) {
                    return true;
                }
            } finally {
                HttpClientUtils.closeQuietly(response);
            }
        }
        return false;
    }
    
    /** 
    * @Title: canDeleteUserToken 
    * @Description: 允许删除的用户判断规则
    * @param currentUser
    * @param deleteUserName
    * @return boolean
    */
    private boolean canDeleteUserToken(User currentUser, String deleteUserName) {
        // The ADMIN role always passes. Other callers need the notebook-management permission, and
        // while department management is enabled the target name must also be one of the users the
        // caller can manage.
        Subject subject = ThreadContext.getSubject();
        if (subject.hasRole("ADMIN")) {
            return true;
        }
        boolean departmentEnable = false;
        // Department management counts as disabled when the settings or the department section are
        // missing.
        if (settingManager != null && settingManager.getIportalSetting() != null && settingManager.getIportalSetting().departmentSetting != null) {
            departmentEnable = settingManager.getIportalSetting().departmentSetting.enable;
        }
        return subject.isPermitted("portal:user:createUpdateDeleteNotebooks") && //角色拥有notebook权限
                (!departmentEnable || IportalManagerUtil.getCanManagedUserNames(departmentComponent, currentUser.name).contains(deleteUserName)); //开启部门管理时，只能删除指定用户的usertoken
    }

}
