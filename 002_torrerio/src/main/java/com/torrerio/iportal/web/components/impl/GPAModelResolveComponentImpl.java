/*
 * Works out which tool ids a geoprocessing model uses by calling the geoprocessing REST service on
 * the first iserver-type monitor node that can publish services. resolve fetches the model's
 * config xml and the ids of tools under the models factory, then getAllTools posts the xml to
 * modelui.json and walks its processes. A process whose id is in the factory list is itself a
 * model, so its xml is fetched and resolved the same way. Each request method picks the node again
 * through selectNodeInfo, which throws HttpException when no node is usable. It then builds a URL
 * carrying either the node's manager token or, for cloud-native nodes, an access token from a
 * CloudUrlManager cached per node id.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.ResponseInfo;
import com.torrerio.iportal.web.components.GPAModelResolveComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.CloudUrlManager;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.util.EntityUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.stereotype.Service;

/**
 * 解析模型所使用的工具id集合
 *
 * <br>
 * 通过iServer的geoprocessing服务解析模型，返回模型中工具的id集合。
 * 
 */
@Service("gpaModelResolveComponent")
public class GPAModelResolveComponentImpl implements GPAModelResolveComponent{
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(GPAModelResolveComponentImpl.class, resourceManager);

    /**
     * Joined after the node address and iserver segment; with toolListPath it gives the path
     * /services/geoprocessing/restjsr/gp/v2/list.json.
     */
    private static final String geoprocessingRestPath = "/services/geoprocessing/restjsr/";
    /**
     * buildServiceUrl checks whether the node address already ends with this segment to decide
     * whether to append it.
     */
    private static final String iserverPathSegment     = "iserver";

    private static final String toolListPath     = "gp/v2/list";
    private static final String modelConfPath     = "gpmodeler/modelconf";
    private static final String modelUiPath = "gpmodeler/modelui.json";
    private static final String modelJsonObjectKey = "modelJsonObject";

    /**
     * Only tool groups whose factoryName equals this value are taken as models that getAllTools
     * recurses into.
     */
    private static final String modelsFactoryName = "sps.WorkflowProcessFactory.models";

    /**
     * One client is shared by every request this bean sends; it is set only in the constructors.
     */
    private HttpClient httpClient =null;

    private static final String jsonSuffix = ".json";

    /**
     * Caches one CloudUrlManager per node id; the ConcurrentHashMap lets computeIfAbsent create at
     * most one per id under concurrent calls.
     */
    Map<String, CloudUrlManager> cloudUrlManagers = new ConcurrentHashMap<>();

    /**
     * Uses the given client as is, with no timeout taken from settings.
     */
    public GPAModelResolveComponentImpl(HttpClient httpClient){
        this.httpClient = httpClient;
    }
    /**
     * Builds a client whose connect timeout comes from the portal settings, or 0 when they cannot
     * be read.
     */
    public GPAModelResolveComponentImpl(){
        this.httpClient = UrlTool.getHttpClient(getSearchConnectTimeout());
    }
    /**
     * Selecting the node first makes the call fail with HttpException before any request when no
     * node is usable. For modelId m1 the config path is gpmodeler/modelconf/m1.json. An empty set
     * comes back when that xml is invalid or the factory lists no tools.
     */
    @Override
    public Set<String> resolve(String modelId) {
        MonitorNodeInfo selectNodeInfo = selectNodeInfo();
        String xml = this.getModelConfigXml(modelConfPath + "/" + modelId + jsonSuffix);
        if(!isModelXmlValid(xml)){
            return new HashSet<>();
        }
        // These ids tell getAllTools which processes are nested models rather than plain tools.
        ArrayList<String> customToolIdList = getCustomToolIdList();
        if(CollectionUtils.isEmpty(customToolIdList)){
            return new HashSet<>();
        }

        return getAllTools(customToolIdList, xml);
    }
    /**
     * Any exception while reading the setting is logged at debug level and the timeout stays 0.
     */
    private static int getSearchConnectTimeout() {
        int defaultTimeout = 0;
        try {
            if(IportalSettingManager.getInstance() != null){
                defaultTimeout = IportalSettingManager.getInstance().getInnerRequestConfigSearchConnectTimeout();
            }
        }catch (Exception exception){
            logger.debug(exception.getMessage());
        }
        return defaultTimeout;
    }

    /**
     * 获取模型工厂（sps.WorkflowProcessFactory.models）下的工具id列表
     */
    @Override
    public ArrayList<String> getCustomToolIdList(){
        MonitorNodeInfo monitorNodeInfo = selectNodeInfo();
        String url = buildServiceUrl(monitorNodeInfo.address, getToken(monitorNodeInfo), geoprocessingRestPath + toolListPath + ".json");
        ResponseInfo toolList = sendRequest(url, null, "GET");
        if (toolList.isStatusOK() && toolList.responseEntity != null) {
            JSONArray jsonArray = JSON.parseArray(toolList.responseEntity);
            return parseCustomToolIds(jsonArray);
        }
        return new ArrayList<>();
    }

    /**
     * 解析工具列表 返回模型工厂下工具的id集合
     * @param jsonArray 工具列表
     */
    private ArrayList<String> parseCustomToolIds( JSONArray jsonArray ){
        ArrayList<String> customToolIds = new ArrayList<>();
        if(CollectionUtils.isEmpty(jsonArray)){
            return customToolIds;
        }
        for (int j = 0; j < jsonArray.size(); j++) {
            if(jsonArray.get(j) ==null
                    || !modelsFactoryName.equals(((JSONObject) jsonArray.get(j)).get("factoryName"))
                    || ((JSONObject) jsonArray.get(j)).get("list") == null){
                continue;
            }

            // The list value is an Object, so it is turned to text and parsed back to get a
            // JSONArray.
            JSONArray list = JSON.parseArray(((JSONObject) jsonArray.get(j)).get("list").toString());
            if(list == null){
                continue;
            }
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i) ==null || ((JSONObject) list.get(i)).getString("id") == null){
                    continue;
                }
                customToolIds.add(((JSONObject) list.get(i)).getString("id"));
            }
        }
        return customToolIds;
    }

    /**
     * 获取模型配置文件
     * @param modelConfigUrl  gpmodeler/modelconf/xxx.json
     */
    @Override
    public String getModelConfigXml(String modelConfigUrl){
        String modelXml = "";
        MonitorNodeInfo monitorNodeInfo = selectNodeInfo();
        String modelConfUrl = buildServiceUrl(monitorNodeInfo.address, getToken(monitorNodeInfo),
                geoprocessingRestPath + modelConfigUrl);
        ResponseInfo responseInfo = sendRequest(modelConfUrl, null, "GET");

        if(responseInfo.isStatusOK() && responseInfo.responseEntity != null){
            JSONObject modelJsonObject = null;
            try {
                modelJsonObject = JSON.parseObject(responseInfo.responseEntity);
            } catch (JSONException e) {
                logger.warn(resourceManager.getMessage(IPortalResource.PARAM_NOT_VALID_JSON, modelJsonObjectKey));
                return modelXml;
            }
            if(modelJsonObject != null){
                modelXml = modelJsonObject.getString("xml");
            }
        }
        return modelXml;
    }

    /**
     * 判断xml是否是模型配置
     * @param modelXml  模型xml
     */
    @Override
    public boolean isModelConfig(String  modelXml ){
        if(!isModelXmlValid(modelXml)){
            return false;
        }

        JSONObject data = new JSONObject();
        data.put("model", modelXml);
        MonitorNodeInfo monitorNodeInfo = selectNodeInfo();
        String url = buildServiceUrl(monitorNodeInfo.address, getToken(monitorNodeInfo), geoprocessingRestPath + modelUiPath);

        ResponseInfo responseInfo = sendRequest(url, data, "POST");
        if (responseInfo.isStatusOK() && responseInfo.responseEntity != null) {
            try {
                JSONObject modelObject =  JSON.parseObject(responseInfo.responseEntity);
                if (modelObject == null || !modelObject.containsKey("processes") || !modelObject.containsKey("connections") || !modelObject.containsKey("modelName")) {
                    return false;
                }
            } catch (JSONException e) {
                logger.warn(resourceManager.getMessage(IPortalResource.PARAM_NOT_VALID_JSON, modelJsonObjectKey));
                return false;
            }
            return true;
        }

        // 日志中不输出带令牌的查询参数
        logger.warn(resourceManager.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURC_GET_FAILED, responseInfo.responseEntity, StringUtils.substringBefore(url, "?")));
        return false;
    }

    /**
     * Takes the first node whose type is ISERVER and servicePublishable is set. If none matches,
     * an empty MonitorNodeInfo is checked instead, which fails, so HttpException with status 400
     * is thrown.
     */
    private MonitorNodeInfo selectNodeInfo() {
        MonitorNodeInfo nodeInfo = new MonitorNodeInfo();
        List<MonitorNodeInfo> monitorNodeInfos = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfos();
        if (monitorNodeInfos != null) {
            Optional<MonitorNodeInfo> monitorNodeInfoOptional = monitorNodeInfos.stream().filter(
                    monitorNodeInfo -> MonitorNodeInfo.ServerType.ISERVER ==  monitorNodeInfo.serverType && monitorNodeInfo.servicePublishable)
                    .findFirst();
            if (monitorNodeInfoOptional.isPresent()) {
                nodeInfo = monitorNodeInfoOptional.get();
            }
        }
        this.checkNodeInfo(nodeInfo);
        return nodeInfo;
    }

    @Override
    public Set<String> getAllTools(ArrayList<String> customToolIdList, String modelXml) {
    /*
     * 1.判断modelXml是否有效
     * 2.请求modelui.json解析其中的工具id
     * 3.判断id是否在自定义工具中
     * 4.若在，获取该工具的modelXml递归解析
     * 5.返回工具id集合
    */
        MonitorNodeInfo selectNodeInfo = selectNodeInfo();
        Set<String> resultSet = new HashSet<>();
        if(!isModelXmlValid(modelXml)){
            return resultSet;
        }

        JSONObject data = new JSONObject();
        data.put("model", modelXml);
        String url = buildServiceUrl(selectNodeInfo.address, getToken(selectNodeInfo), geoprocessingRestPath + modelUiPath);
        ResponseInfo responseInfo = sendRequest(url, data, "POST");
        if (responseInfo.isStatusOK() && responseInfo.responseEntity != null) {
            try {
                JSONObject modelJsonArray = JSON.parseObject(responseInfo.responseEntity);
                JSONObject taskJson = (JSONObject) modelJsonArray.get("processes");
                // An answer without processes, such as for XML that is not a model, has no tool ids.
                Set<Map.Entry<String, Object>> entrySet = taskJson == null ? new HashSet<>() : taskJson.entrySet();
                for (Map.Entry<String, Object> entry : entrySet) {
                    JSONObject process = (JSONObject) entry.getValue();
                    if(process != null && StringUtils.isNotEmpty(process.getString("id")) && customToolIdList.contains(process.getString("id"))){
                        Set<String> delxmlSet = getAllTools(customToolIdList, this.getModelConfigXml("gpmodeler/modelconf/" + process.getString("id") + ".json"));
                        resultSet.addAll(delxmlSet);
                    }else if(process != null){
                        resultSet.add(process.getString("id"));
                    }
                }
            } catch (JSONException e){
                logger.warn(resourceManager.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURC_GET_ALL_TOOL_IDS_FAILED) + e.getMessage());
            }
        }else{
            logger.warn(resourceManager.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURC_GET_ALL_TOOL_IDS_FAILED));
        }
        return resultSet;
    }

    /**
     * 判断是否为有效的模型配置xml
     */
    private static boolean isModelXmlValid(String modelXml) {
        boolean isModelValid = true;
        if (StringUtils.isEmpty(modelXml) || StringUtils.startsWith(modelXml, "{") || StringUtils.containsIgnoreCase(modelXml, "<!DOCTYPE HTML")) {
            isModelValid = false;
        }
        return isModelValid;
    }

    /**
     * If address A ends in iserver, the result is A + path + ?token=T. Otherwise it is A +
     * /iserver + path + ?jwt=T. An empty string comes back when any argument is empty.
     */
    private String buildServiceUrl(String gpUrl, String token, String path) {
        if(!StringUtils.isEmpty(gpUrl) && !StringUtils.isEmpty(token) && !StringUtils.isEmpty(path)){
            if(gpUrl.endsWith(iserverPathSegment)){
                return gpUrl + path + "?token=" +token;
            }
            return gpUrl + "/" + iserverPathSegment + path + "?jwt=" + token;
        }
        return "";
    }

    /**
     * Records the status code and the UTF-8 body. On IOException it logs the URL without its query
     * and returns a ResponseInfo whose fields were never set. The response is closed in every
     * case.
     */
    private ResponseInfo sendRequest(String url, Object bodyObject, String type) {
        HttpUriRequest httpUriRequest = UrlTool.createHttpUriRequest(url, bodyObject, type);
        HttpResponse httpResponse = null;
        ResponseInfo responseInfo = new ResponseInfo();
        // The same fixed Referer header goes with every request.
        httpUriRequest.addHeader("Referer", "http://www.gateway.example:8090/@_proxy");
        try {
            httpResponse = httpClient.execute(httpUriRequest);
            responseInfo.statusCode = httpResponse.getStatusLine().getStatusCode();
            responseInfo.responseEntity = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // 日志中不输出带令牌的查询参数
            logger.warn(resourceManager.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURC_GET_FAILED, e.getMessage(), StringUtils.substringBefore(url, "?")));
        } finally {
            HttpClientUtils.closeQuietly(httpResponse);
        }
        return responseInfo;
    }

    /**
     * The address must be present. Cloud-native nodes also need manager account and password, and
     * other nodes need a manager token; otherwise HttpException with status 400 is thrown.
     */
    protected void checkNodeInfo(MonitorNodeInfo monitorNodeInfo) {
        if (monitorNodeInfo==null
                || StringUtils.isBlank(monitorNodeInfo.address)
                ||(monitorNodeInfo.supportCloudNative ? StringUtils.isAnyBlank(monitorNodeInfo.managerAccount,monitorNodeInfo.managerPassword) : StringUtils.isBlank(monitorNodeInfo.managerToken))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.NO_GP_SERVER_AVAILABLE)) ;
        }
    }

    /**
     * Cloud-native nodes get a fresh access token through the cached manager; others use the
     * stored manager token.
     */
    public String getToken(MonitorNodeInfo monitorNodeInfo){
        return monitorNodeInfo.supportCloudNative ? getActiveAccessToken(monitorNodeInfo) : monitorNodeInfo.managerToken;
    }

    /**
     * The manager is created the first time a node id is seen and reused for later tokens.
     */
    public String getActiveAccessToken(MonitorNodeInfo monitorNodeInfo){
        return cloudUrlManagers.computeIfAbsent(monitorNodeInfo.id, s -> new CloudUrlManager(monitorNodeInfo)).getActiveAccessToken();
    }
}
