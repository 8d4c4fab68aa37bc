/*
 * Prepares GPA tool and workflow-model runs before they are sent to a remote processing server,
 * and finishes them after that server calls back. Tool listings are filtered by the caller's
 * permissions, and run parameters are rewritten so that portal data references become file paths,
 * new data items or commands carrying scoped JWT access tokens. Along the way the code rejects
 * sensitive tools, disallowed file paths and data that is not ready, then waits until local-file
 * inputs are copied into the shared directory. Every remote call goes through proxyGetText or
 * proxyPostText, with addresses taken from getServerNodeInfo. A per-thread random user name is set
 * while process parameters are rewritten and embedded in access tokens, and the completion
 * callback reads it back from the caller's token to drop that structured-data database user.
 */
package com.torrerio.iportal.gpa.component.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.collect.Maps;
import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.gpa.commontypes.GPACallbackParam;
import com.torrerio.iportal.gpa.commontypes.IportalData;
import com.torrerio.iportal.gpa.commontypes.IportalDataProviderEnum;
import com.torrerio.iportal.gpa.commontypes.ParseRunModelParam;
import com.torrerio.iportal.gpa.commontypes.TaskResult;
import com.torrerio.iportal.gpa.commontypes.ToolExecutionResult;
import com.torrerio.iportal.gpa.component.GPAComponent;
import com.torrerio.iportal.gpa.component.GPAConfigComponent;
import com.torrerio.iportal.gpa.component.GPADataComponent;
import com.torrerio.iportal.gpa.component.GPAJobsComponent;
import com.torrerio.iportal.gpa.component.GPAProxyComponent;
import com.torrerio.iportal.gpa.component.GPASDComponent;
import com.torrerio.iportal.gpa.component.GPASensitiveToolsComponent;
import com.torrerio.iportal.gpa.component.GPASharedDirComponent;
import com.torrerio.iportal.gpa.component.GPAToolsComponent;
import com.torrerio.iportal.gpa.resource.GPAResource;
import com.torrerio.iportal.gpa.utils.GPATools;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataInSharedDir;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.GPAJob;
import com.torrerio.iportal.web.commontypes.GPATool;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.SharedDirPathMapping;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.host.webapp.handlers.HttpResponse;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.JwtUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("gpaComponent")
public class GPAComponentImpl implements GPAComponent{
    /**
     * Name of the database context that getSdComponent looks up for the structured-data component;
     * if the lookup fails, it is reported as IllegalStateException.
     */
    public static final String IPORTAL_STRUCTURED_DATA_CONTEXT_NAME = "structureddata_storage_context";
    /**
     * User name that getCurrentUser falls back to when no usable principal exists; guests get no
     * personally added tools, cannot delete jobs, and receive empty access tokens.
     */
    public static final String GUEST = "GUEST";

    /**
     * factoryName value that marks the workflow-model entry in a tool listing; every comparison
     * with it ignores case.
     */
    private final static String WORKFLOW_MODELS_FACTORY = "sps.WorkflowProcessFactory.models";
    /**
     * Prefix shared by workflow-model tool ids; addAllToolByGroup strips it before splitting the
     * rest into group and model name at the colon.
     */
    private final static String WORKFLOW_MODELS_FACTORY_PREFIX = "sps.WorkflowProcessFactory.models.";
    private static final String FACTORY_NAME_KEY = "factoryName";

    private static final String INPUTS_KEY = "inputs";
    private static final String IPORTAL_DATAS_KEY = "iportalDatas";
    private static final String IS_COLLECTION_KEY = "isCollection";
    private static final String JSON_PATH_KEY = "jsonPath";
    /**
     * 60 * 60 * 4 = 14400 seconds, i.e. four hours; used as the lifetime of both kinds of JWT
     * built here.
     */
    private static final float TOKEN_EXPIRATION_SECONDS = 60 * 60 * 4f;
    /**
     * Commands are texts such as "--a=1 --b=2 -c=3": SEPARATOR splits long options, SUB_SEPARATOR
     * splits short options inside one long segment, and PART_SEPARATOR divides a key from its
     * value (see resolveParams).
     */
    public static final String SEPARATOR = " --";
    public static final String PART_SEPARATOR = "=";
    public static final String SUB_SEPARATOR = " -";
    /**
     * Path placeholders checked by checkPathPermissionInParams: paths containing the first two are
     * always rejected, and paths starting with SHARED_DIR are allowed only inside the caller's
     * personal directory.
     */
    public static final String FILE_MANAGER_WORK_DIR = "${fileManagerWorkDir}";
    public static final String UPLOAD_DIR = "${uploadDir}";
    public static final String SHARED_DIR = "${SHARED_DIR}";
    /**
     * Claim name under which buildAccessTokenClaims stores the per-thread random database user;
     * getRandomUserFromAccessToken reads the same claim back in the callback.
     */
    public static final String STRUCTUREDDATA_RANDOM_USER = "structureddataRandomUser";
    public static final String METHODS = "methods";

    /**
     * Input data types that checkFilePath inspects in addition to plain java.lang.String inputs;
     * DATASOURCE_DATA_TYPES below plays the same role.
     */
    private static List<String> DATASET_DATA_TYPES = Arrays.asList(
            "com.torrerio.data.Dataset",
            "com.torrerio.data.DatasetGrid",
            "com.torrerio.data.DatasetImage",
            "com.torrerio.data.DatasetMosaic",
            "com.torrerio.data.DatasetVector"
    );

    private static List<String> DATASOURCE_DATA_TYPES = Arrays.asList(
            "com.torrerio.data.Datasource"
    );


    private static final char SLASH_CHAR = '/';
    private static final char BACKSLASH_CHAR = '\\';
    public static final String DATA_TYPE = "dataType";
    public static final String SUPPORT_DATA_TYPE = "supportDataType";
    public static final String PROVIDER_TYPE = "providerType";
    public static final String DATASET = "dataset";
    /**
     * Supplies the localized texts for every HttpException and log message raised through
     * GPAResource keys.
     */
    private static TypedResourceManager<GPAResource> RESOURCE_MANAGER = new TypedResourceManager(GPAResource.class);
    static final LocLogger LOGGER = LogUtil.getLocLogger(GPAComponentImpl.class, RESOURCE_MANAGER);
    @Autowired
    private GPAConfigComponent gpaConfigComponent;
    @Autowired
    private GPAJobsComponent gpaJobsComponent;
    @Autowired
    private GPAToolsComponent gpaToolsComponent;
    @Autowired
    private GPAProxyComponent gpaProxyComponent;
    @Autowired
    private GPADataComponent gpaDataComponent;
    @Autowired
    private GPASensitiveToolsComponent gpaSensitiveToolsComponent;
    @Autowired
    private GPASharedDirComponent gpaSharedDirComponent;

    /**
     * Holds a random lowercased user name only while replacePortalDataInProcesses runs, and is
     * cleared in its finally block. Tokens built outside that window, from
     * replacePortalDataInVariable or setProcessInputValues, read null here, so their random-user
     * claim is null.
     */
    ThreadLocal<String> randomUserHolder = new ThreadLocal<>();

    /**
     * Array-format listing: entries are split into the workflow-model factory and all others. The
     * others pass through unchanged, while the workflow-model list is cut down to system model ids
     * plus the user's own tools and appended last, so that entry moves to the end of the output.
     */
    private String filterToolArray(JSONArray toolListArray, User user) {
        Optional<Object> optionalJSONObject = toolListArray.stream().filter(obj -> {
            JSONObject jsonObject = (JSONObject) obj;
            return WORKFLOW_MODELS_FACTORY.equalsIgnoreCase(jsonObject.getString(FACTORY_NAME_KEY));
        }).findAny();
        // If several entries carry the workflow factory name, findAny keeps one of them; the next
        // filter drops all of them, so only that one is re-added.
        JSONObject workflowModelsJson = null;
        if (optionalJSONObject.isPresent()) {
            workflowModelsJson = (JSONObject) optionalJSONObject.get();
        }

        // Entries whose factoryName is missing compare unequal and therefore land here unchanged.
        List<Object> otherFactory = toolListArray.stream().filter(obj -> {
            JSONObject jsonObject = (JSONObject) obj;
            return !WORKFLOW_MODELS_FACTORY.equalsIgnoreCase(jsonObject.getString(FACTORY_NAME_KEY));
        }).collect(Collectors.toList());

        // getSystemModelToolIds builds a new mutable list on each call, so adding the user's tool
        // ids here does not leak into other calls.
        List<String> filteredModelTools = getSystemModelToolIds();

        // Guests see only the fixed system models; signed-in users also see tools recorded for
        // their name.
        if (!GUEST.equals(user.name)) {
            List<GPATool> gpaTools = gpaToolsComponent.selectAllGPAToolsByUserName(user.name);
            List<String> userToolIds = new ArrayList<>();
            for (GPATool gpaTool : gpaTools) {
                userToolIds.add(gpaTool.toolId);
            }
            filteredModelTools.addAll(userToolIds);
        }

        if (workflowModelsJson != null) {
            // The "list" value is read as text and parsed again, and the filtered copy then
            // replaces it; without the put below, the unfiltered list would be returned.
            JSONArray modelsArray = JSON.parseArray(workflowModelsJson.getString("list"));
            List<Object> modelsArrayFiltered = modelsArray.stream().filter(object -> {
                JSONObject jsonObject = (JSONObject) object;
                return filteredModelTools.contains(jsonObject.getString("id"));
            }).collect(Collectors.toList());

            workflowModelsJson.put("list", modelsArrayFiltered);
            otherFactory.add(workflowModelsJson);
        }

        return JSON.toJSONString(otherFactory);
    }

    /**
     * Tree-format listing: the root object maps factory names to subtrees. When no workflow-model
     * subtree exists, the input is returned as text without changes.
     */
    private String filterToolTree(JSONObject toolListJson, User user) {
        JSONObject workflowModelsJson = toolListJson.getJSONObject(WORKFLOW_MODELS_FACTORY);
        if (workflowModelsJson == null) {
            return toolListJson.toJSONString();
        }
        List<String> filteredModelTools = getSystemModelToolIds();

        if (!GUEST.equals(user.name)) {
            List<GPATool> gpaTools = gpaToolsComponent.selectAllGPAToolsByUserName(user.name);
            gpaTools.forEach(modelTool -> filteredModelTools.add(modelTool.toolId));
        }

        // pruneToolTree returns null when no authorized leaf remains, in which case the factory
        // key is left mapped to null.
        JSONObject filteredWorkflowModelsJson = pruneToolTree(workflowModelsJson, filteredModelTools);
        toolListJson.put(WORKFLOW_MODELS_FACTORY, filteredWorkflowModelsJson);

        return toolListJson.toJSONString();
    }

    /**
     * 根据有权限的工具id列表将工具树过滤掉无权限的工具
     */
    private JSONObject pruneToolTree(JSONObject toolTreeJson, List<String> filteredModelTools) {
        // Keeps a leaf only if its id is in the allowed list, and an inner node only if at least
        // one child survives; surviving children replace the node's children array in place.
        // Example: node A with leaves x (allowed) and y (not allowed) comes back as A with
        // children [x]. Every node must carry isLeaf.
        if (toolTreeJson.getBoolean("isLeaf")) {
            return filteredModelTools.contains(toolTreeJson.getString("id")) ? toolTreeJson : null;
        } else {
            JSONArray children = toolTreeJson.getJSONArray("children");
            List<JSONObject> filteredChildren = new ArrayList<>();
            for (Object child : children) {
                JSONObject childJson = (JSONObject) child;
                JSONObject filteredChildJson = pruneToolTree(childJson, filteredModelTools);
                if (filteredChildJson != null) {
                    filteredChildren.add(filteredChildJson);
                }
            }
            if (filteredChildren.size() > 0) {
                toolTreeJson.put("children", filteredChildren);
                return toolTreeJson;
            } else {
                return null;
            }
        }
    }

    /**
     * 过滤掉无权限的工具
     *
     * @param format true: 数组格式, false: 树格式
     * @return 过滤后的工具列表
     */
    @Override
    public String filterUnauthorisedTools(String toolListJson, User user, boolean format) {
        // Both branches parse the text again and re-serialize it, so the caller always receives a
        // fresh JSON string.
        if (format) {
            return filterToolArray(JSON.parseArray(toolListJson), user);
        } else {
            return filterToolTree(JSON.parseObject(toolListJson), user);
        }
    }

    @Override
    public boolean hasToolPermission(String toolID, IportalAuthorizeEntity.PermissionType permissionType, User user) {
        // Owners of a recorded tool get any permission. Anyone else gets non-DELETE permissions
        // only if the id is among the system models or the non-workflow tools the server lists.
        // Example: a system model id with READ gives true, and with DELETE gives false unless the
        // user owns a record for it.
        GPATool gpaTool = gpaToolsComponent.getTool(toolID);
        // Assumes stored tool records carry a non-null userName.
        if (gpaTool != null && gpaTool.userName.equals(user.name)) {
            return true;
        } else if (!IportalAuthorizeEntity.PermissionType.DELETE.equals(permissionType)) {
            return isAvailableTool(toolID);
        }
        return false;
    }

    @Override
    public boolean hasJobDeletePermission(List<String> jobIds, User user) {
        // Guests, null users and empty id lists never get delete permission.
        if (user == null || GUEST.equals(user.name) || CollectionUtils.isEmpty(jobIds)) {
            return false;
        }
        // Every returned job must exist and belong to the caller; one missing or foreign job
        // refuses the whole batch.
        List<GPAJob> jobs = gpaJobsComponent.getJob(jobIds);
        for (GPAJob job : jobs) {
            if (job == null || !user.name.equals(job.userName)) {
                return false;
            }
        }
        // An empty lookup result is refused, so a request whose ids all match nothing is not
        // treated as permitted.
        return CollectionUtils.isNotEmpty(jobs);
    }

    @Override
    public List<String> getSensitiveTools() {
        // Passing through a HashSet removes duplicate ids, and the original order is not kept.
        Set<String> sensitiveToolSet = new HashSet<>(gpaSensitiveToolsComponent.getSensitiveTools());
        return new ArrayList<>(sensitiveToolSet);
    }

    private boolean isAvailableTool(String toolId) {
        return listAvailableToolIds(true).contains(toolId);
    }

    /**
     * Collects the ids of every tool in the server listing except the workflow-model factory,
     * optionally preceded by the fixed system model ids. A failed request, unparsable text or null
     * parse result ends early with only what was added so far. Callers treat a tool missing from
     * this list as something whose sub-processes must be inspected.
     */
    private List<String> listAvailableToolIds(boolean includeSysModel) {
        List<String> toolIdList = new ArrayList<>();
        if (includeSysModel) {
            toolIdList.addAll(getSystemModelToolIds());
        }

        JSONArray toolList;
        try {
            // Requests the array format; proxyGetText gives an empty string instead of an error
            // for non-200 replies.
            toolList = JSON.parseArray(getIserverTools(true));
        } catch (IOException | JSONException e) {
            return toolIdList;
        }
        if (toolList == null) {
            return toolIdList;
        }

        List<Object> tools = toolList.stream().filter(obj -> {
            JSONObject jsonObject = (JSONObject) obj;
            return !WORKFLOW_MODELS_FACTORY.equalsIgnoreCase(jsonObject.getString(FACTORY_NAME_KEY));
        }).collect(Collectors.toList());

        // Each non-workflow entry is expected to hold a "list" array whose elements carry a string
        // "id".
        tools.forEach(obj -> {
            ((JSONObject) obj).getJSONArray("list").stream().forEach(toolObj -> {
                String toolId = (String) ((JSONObject) toolObj).get("id");
                toolIdList.add(toolId);
            });
        });

        return toolIdList;
    }

    /**
     * Builds the listing URL from the configured server node and returns the body text, or an
     * empty string when the reply is not 200.
     */
    public String getIserverTools(boolean format) throws IOException {
        MonitorNodeInfo gpaServerNodeInfo = getServerNodeInfo();
        String requestURL = GPATools.getToolsUrl(gpaServerNodeInfo.address, gpaServerNodeInfo.managerToken, gpaServerNodeInfo.supportCloudNative, format);
        Properties properties = new Properties();
        return proxyGetText(requestURL, properties);
    }

    @Override
    public List<String> getSystemModelToolIds() {
        List<String> toolIdList = new ArrayList<>();
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "batchimportof1to250000dlgdata:batchimportof1to250000dlgdata");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "dualevaluationmodel:assessmentofthecurrentstatusofterritorialspatialdevelopmentandprotection-arablelandholdings");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "dualevaluationmodel:dualevaluation-agriculturalphotothermalconditionsevaluationmodel");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "dualevaluationmodel:dualevaluation-agriculturalwaterresourcesevaluationmodel");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "dualevaluationmodel:evaluationofthecurrentsituationofterritorialspatialdevelopmentandprotection-constructionland");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "landusechangedetection:landusechangedetection");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "multi-processtilegeneration:multi-processgenerationofrastertiles_globalprofilingscheme");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "multi-processtilegeneration:multi-processgenerationofrastertiles_localprofilingscheme");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "multi-processtilegeneration:multi-processvectortilegenerationscheme");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "productionofgriddata_rasterdata:aggregatethematicattributestokilometergrid");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "productionofgriddata_rasterdata:constructionofbasickilometergriddata");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "productionofgriddata_topographicdata:globalterrainsuitabilityanalysis");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "readgdbwriteouttodsfdirectory:readgdbwriteouttodsfdirectory");
        toolIdList.add(WORKFLOW_MODELS_FACTORY_PREFIX + "topographicsuitabilityanalysis:topographicsuitabilityanalysis");
        return toolIdList;
    }

    /**
     * 将运行模型参数中的 iPortal 数据替换为真实输入
     *
     * @param parseRunModelParam 运行模型参数
     * @return 处理后的运行模型参数
     */
    @Override
    public ParseRunModelParam processNewToolJobIPortalData(ParseRunModelParam parseRunModelParam) {
        // Legacy iportalDatas references must become command strings first; otherwise the id
        // collection below would not see them.
        upgradeInputParamToVersion1120(parseRunModelParam);
        JSONObject runModel = parseRunModelParam.runModelParam;
        String toolId = runModel.getString("id");
        String toolInfo;
        // A failed fetch and an empty tool description both end in the same 400 response.
        try {
            toolInfo = fetchToolInfo(toolId);
        } catch (IOException e) {
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        if (StringUtils.isEmpty(toolInfo)) {
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        // Permissions are checked against the user name carried in the parameter, not against the
        // session subject.
        User user = new User();
        user.name = parseRunModelParam.userName;

        List<Integer> portalDataIds = new ArrayList<>();
        // Only the tool's top-level params are scanned here, and repeated ids are reduced to one
        // before the permission check.
        collectDataIdsFromParams(portalDataIds, runModel.getJSONObject("params"));
        portalDataIds = portalDataIds.stream().distinct().collect(Collectors.toList());
        // Every referenced data item must grant DELETE to the user; if a single one does not, the
        // request fails with 401.
        if (CollectionUtils.isNotEmpty(portalDataIds) && !gpaDataComponent.hasPermission(portalDataIds, user, IportalDataAuthorizeEntity.DataPermissionType.DELETE)) {
            throw new HttpException(401, RESOURCE_MANAGER.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        JSONObject parsedToolInfo = JSON.parseObject(toolInfo);
        // Checks the tool against the sensitive list and rewrites each declared input in place
        // inside runModelParam.
        parseRunModelParam = setProcessInputValues(parseRunModelParam, parsedToolInfo, getContainsPlaceHolderPersonalSharedDir(user.name));
        // The same file path may be recorded once per input value, so duplicates are removed here.
        parseRunModelParam.filePath = parseRunModelParam.filePath.stream().distinct().collect(Collectors.toList());
        // runModel is the object that setRealInputValue edited through JSONPath.set, so this
        // assignment keeps those edits.
        parseRunModelParam.runModelParam = runModel;
        List<DataItem> dataItemList = gpaDataComponent.getDataItemsByIds(portalDataIds);
        // Rejects null entries, items still publishing, and items whose status is not OK.
        checkDataItemsReady(dataItemList);

        // The shared-directory mapping is required as soon as any existing or newly created item
        // is local-file data, but only the existing items are handed to importDataToSharedDir.
        boolean noDataToImportToSharedDir = !(dataItemList.stream().anyMatch(dataItem -> isLocalFileDataItem(dataItem)) || parseRunModelParam.newDataItems.stream().anyMatch(dataItem -> isLocalFileDataItem(dataItem)));
        if (!noDataToImportToSharedDir) {
            SharedDirPathMapping pathMapping = gpaSharedDirComponent.getSharedDirPathMapping();
            checkSharedDirPathMapping(pathMapping);
            importDataToSharedDir(dataItemList, pathMapping);
        }

        return parseRunModelParam;
    }

    /**
     * Blocks the tool if it is sensitive, or if it is not directly available and one of its
     * sub-processes, found recursively, is sensitive. Each declared input present under $.params
     * is then rewritten by setRealInputValue. Each input must declare isCollection, because
     * setRealInputValue unboxes it.
     */
    private ParseRunModelParam setProcessInputValues(ParseRunModelParam parseRunModelParam, JSONObject uiToolInfo, String currentUserPersonalSharedDir) {
        JSONArray inputs = uiToolInfo.getJSONArray(INPUTS_KEY);
        List<JSONObject> inputList = inputs.toJavaList(JSONObject.class);

        List<String> availableToolIds = listAvailableToolIds(false);
        List<String> sensitiveTools = getSensitiveTools();
        String toolId = uiToolInfo.getString("id");
        // Example: a workflow model is never in availableToolIds, because the workflow factory is
        // skipped there, so its description is fetched and its processes are walked by
        // hasSensitiveDependency.
        if (sensitiveTools.contains(toolId) || (!availableToolIds.contains(toolId) && hasSensitiveDependency(toolId, availableToolIds, sensitiveTools))) {
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        for (JSONObject inputObj : inputList) {
            String jsonPath = "$.params['" + inputObj.getString("id") + "']";
            Object paramObj = JSONPath.eval(parseRunModelParam.runModelParam, jsonPath);
            // Inputs the caller did not supply are skipped; unlike replacePortalDataInProcesses,
            // blank strings still go through.
            if (paramObj == null) {
                continue;
            }
            Boolean isCollection = inputObj.getBoolean("isCollection");
            Map<String, Object> parameters = new HashMap<>();
            parameters.put(IS_COLLECTION_KEY, isCollection);
            parameters.put(JSON_PATH_KEY, jsonPath);
            parameters.put("meta", inputObj.getJSONObject("meta"));
            parameters.put("dataType", inputObj.get("dataType"));
            parameters.put("paramValueObj", paramObj);
            setRealInputValue(parseRunModelParam, parameters, currentUserPersonalSharedDir);
        }
        return parseRunModelParam;
    }

    /**
     * 将运行模型参数中的 iPortal 数据替换为真实输入
     *
     * @param parseRunModelParam 运行模型参数
     * @return 处理后的运行模型参数
     */
    @Override
    public ParseRunModelParam processIPortalData(ParseRunModelParam parseRunModelParam) {
        // Workflow-model path: the run parameters are turned into model XML and then into UI JSON
        // by two server round trips, and that UI JSON supplies each input's type, meta and
        // collection flag.
        upgradeInputParamToVersion1120(parseRunModelParam);
        JSONObject runModelParam = parseRunModelParam.runModelParam;
        String modelUIInfo = convertToModelUi(runModelParam.toJSONString());

        if (StringUtils.isEmpty(modelUIInfo)) {
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
        }

        // Ids are gathered from both the variable data items and every process's params, without
        // duplicates.
        List<Integer> portalDataIds = collectDataIds(runModelParam);
        User user = new User();
        user.name = parseRunModelParam.userName;
        if (CollectionUtils.isNotEmpty(portalDataIds) && !gpaDataComponent.hasPermission(portalDataIds, user, IportalDataAuthorizeEntity.DataPermissionType.DELETE)) {
            throw new HttpException(401, RESOURCE_MANAGER.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        List<DataItem> dataItemList = gpaDataComponent.getDataItemsByIds(portalDataIds);
        checkDataItemsReady(dataItemList);

        JSONObject modelUIDataItems = JSON.parseObject(modelUIInfo).getJSONObject("dataItems");
        JSONObject modelUIProcesses = JSON.parseObject(modelUIInfo).getJSONObject("processes");
        // The personal directory placeholder limits which shared-directory paths String inputs may
        // use.
        String currentUserPersonalSharedDir = getContainsPlaceHolderPersonalSharedDir(user.name);

        // Variables are optional; processes are not, because replacePortalDataInProcesses iterates
        // them directly.
        if (modelUIDataItems != null) {
            parseRunModelParam = replacePortalDataInVariable(parseRunModelParam, modelUIDataItems, currentUserPersonalSharedDir);
        }

        // Variables are rewritten before processes, so the tokens built for variables are created
        // before the random user holder is set.
        parseRunModelParam = replacePortalDataInProcesses(parseRunModelParam, modelUIProcesses, currentUserPersonalSharedDir);
        parseRunModelParam.runModelParam = runModelParam;
        boolean noDataToImportToSharedDir = !(dataItemList.stream().anyMatch(dataItem -> isLocalFileDataItem(dataItem)) || parseRunModelParam.newDataItems.stream().anyMatch(dataItem -> isLocalFileDataItem(dataItem)));
        if (!noDataToImportToSharedDir) {
            SharedDirPathMapping pathMapping = gpaSharedDirComponent.getSharedDirPathMapping();
            checkSharedDirPathMapping(pathMapping);
            importDataToSharedDir(dataItemList, pathMapping);
        }

        return parseRunModelParam;
    }

    /**
     * Example: a user id of "7" gives "${SHARED_DIR}/personalDir/7"; a null id gives
     * ".../personalDir/null" through string concatenation.
     */
    protected String getContainsPlaceHolderPersonalSharedDir(String userName) {
        String userId = gpaSharedDirComponent.getUserIdByName(userName);
        return SHARED_DIR + "/personalDir/" + userId;
    }

    /**
     * Uses a deep scan for every "dataItem" under dataItems and every "params" under processes,
     * then merges both and removes duplicates.
     */
    private List<Integer> collectDataIds(JSONObject runModelParam) {
        List<Integer> dataIdsInVariable = collectDataIdsByPath(runModelParam.getJSONObject("dataItems"), "$..dataItem");
        List<Integer> dataIdsInProcesses = collectDataIdsByPath(runModelParam.getJSONObject("processes"), "$..params");
        dataIdsInProcesses.addAll(dataIdsInVariable);
        return dataIdsInProcesses.stream().distinct().collect(Collectors.toList());
    }

    private List<Integer> collectDataIdsByPath(JSONObject jsonObject, String jsonPath) {
        Object parameters = JSONPath.eval(jsonObject, jsonPath, true);
        List<Integer> dataIds = new ArrayList<>();

        if (parameters == null) {
            return dataIds;
        }

        // Integer.parseInt in addDataIdFromCommand throws NumberFormatException for non-numeric
        // ids; here it becomes a 400, but the direct call in processNewToolJobIPortalData does not
        // convert it.
        try {
            for (JSONObject object : (List<JSONObject>) parameters) {
                collectDataIdsFromParams(dataIds, object);
            }
        } catch (NumberFormatException e) {
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
        }

        return dataIds;
    }

    /**
     * Looks only at string values containing "iportalDataProvider" and at arrays of such strings;
     * nested objects and other types are ignored, and ids are appended even if already present.
     */
    private void collectDataIdsFromParams(List<Integer> dataIds, JSONObject parameters) {
        if (parameters == null) {
            return;
        }
        Set<Map.Entry<String, Object>> entrySet = parameters.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            Object inputParams = entry.getValue();
            if (inputParams == null) {
                continue;
            }
            if (inputParams instanceof String && ((String) inputParams).contains("iportalDataProvider")) {
                addDataIdFromCommand(dataIds, (String) inputParams);
            } else if (inputParams instanceof JSONArray) {
                for (Object inputParam : (JSONArray) inputParams) {
                    if (inputParam instanceof String && ((String) inputParam).contains("iportalDataProvider")) {
                        addDataIdFromCommand(dataIds, (String) inputParam);
                    }
                }
            }
        }
    }

    /**
     * Example: "--iportalDataProvider=PORTAL_DATA --iportalDataId=12" adds 12, while a command
     * carrying only iportalNewDataName adds nothing.
     */
    private void addDataIdFromCommand(List<Integer> dataIds, String command) {
        Map<String, String> paramMap = resolveParams(command);
        if (StringUtils.isNotBlank(paramMap.get("iportalDataId"))) {
            dataIds.add(Integer.parseInt(paramMap.get("iportalDataId")));
        }
    }

    /**
     * Walks the segments from right to left, so a segment with no "=" is glued back onto the
     * option before it. Example: "--p=X --name=a --b" yields p to X and name to "a --b". Because
     * later puts overwrite earlier ones and the leftmost item is put last, the leftmost occurrence
     * of a repeated key wins.
     */
    public static Map<String, String> resolveParams(String command) {
        Map<String, String> paramMap = new HashMap<>();
        if (StringUtils.isBlank(command)) {
            return paramMap;
        }
        List<String> splitItems = new ArrayList<>();
        String[] split = command.split(SEPARATOR);
        StringBuilder tmpString = new StringBuilder();
        for (int i = split.length - 1; i > -1; i--) {
            String tmp = split[i];
            if (!tmp.contains(PART_SEPARATOR)) {
                tmpString.insert(0, SEPARATOR + tmp);
            } else {
                // Inside a segment that has "=", short options are split the same way. Example:
                // "--path=/a -f=x" yields path to "/a" and f to "x", while "--path=/a -b" keeps
                // "/a -b" as one value.
                String[] subSplit = tmp.split(SUB_SEPARATOR);
                for (int j = subSplit.length - 1; j > -1; j--) {
                    String subTmp = subSplit[j];
                    if (!subTmp.contains(PART_SEPARATOR)) {
                        tmpString.insert(0, SUB_SEPARATOR + subTmp);
                    } else {
                        String foreachItem = subTmp + tmpString;
                        splitItems.add(foreachItem);
                        tmpString = new StringBuilder();
                    }
                }
            }
        }

        splitItems.forEach(item -> putResolvedParam(item, paramMap));

        return paramMap;
    }

    /**
     * Splits at the first "=", so "k=a=b" maps k to "a=b"; text beginning with "=" is ignored, and
     * one or two leading dashes are stripped from the key.
     */
    private static void putResolvedParam(String param, Map<String, String> paramMap) {
        int splitIndex = param.indexOf(PART_SEPARATOR);
        if (splitIndex > 0) {
            String key = param.substring(0, splitIndex).trim();
            String value = param.substring(splitIndex + 1).trim();
            if (key.startsWith("--")) {
                key = key.substring(2);
            } else if (key.startsWith("-")) {
                key = key.substring(1);
            }

            paramMap.put(key, value);
        }
    }

    /**
     * 兼容升级iServer 11.2.0之前版本输入参数
     * @param parseRunModelParam RunModel输入参数
     */
    protected void upgradeInputParamToVersion1120(ParseRunModelParam parseRunModelParam) {
        // Each legacy entry's refId is replaced as plain text across the whole serialized JSON,
        // keys included. Example: refId "r1" with dataId 5 and dbType POSTGIS becomes
        // "--webGPAExtensionProtocolVersion=1.0.0 --iportalDataProvider=PORTAL_DATA
        // --iportalDataId=5 --dbType=POSTGIS". A dataId of 0 means new data named by
        // metaInfo.fileName.
        JSONObject runModelParam = parseRunModelParam.runModelParam;
        if (runModelParam.getJSONArray(IPORTAL_DATAS_KEY) == null) {
            return;
        }
        List<IportalData> iportalDataList = runModelParam.getJSONArray(IPORTAL_DATAS_KEY).toJavaList(IportalData.class);
        String newModelStrInfo = JSON.toJSONString(runModelParam);
        for (IportalData iportalData : iportalDataList) {
            String newData = "";
            if (iportalData.dataId.intValue() == 0) {
                newData = "--webGPAExtensionProtocolVersion=1.0.0 --iportalDataProvider=PORTAL_DATA --iportalNewDataName=" + iportalData.metaInfo.fileName;
            } else {
                newData = "--webGPAExtensionProtocolVersion=1.0.0 --iportalDataProvider=PORTAL_DATA --iportalDataId=" + iportalData.dataId;
                if (iportalData.dbType != null) {
                    newData += " --dbType=" + iportalData.dbType;
                }
            }
            if (iportalData.providerType != null) {
                newData += " --providerType=" + iportalData.providerType;
            }
            newModelStrInfo = newModelStrInfo.replace(iportalData.refId, newData);
        }
        // A new object replaces runModelParam, so callers must read the field again after this
        // call, as both process methods do.
        runModelParam = JSON.parseObject(newModelStrInfo);
        runModelParam.remove(IPORTAL_DATAS_KEY);
        parseRunModelParam.runModelParam = runModelParam;
    }

    protected void checkSharedDirPathMapping(SharedDirPathMapping pathMapping) {
        // Both the mapping's portal-side path and its server-side path must be non-blank;
        // otherwise the request fails with 400.
        if (pathMapping == null || org.apache.commons.lang3.StringUtils.isAnyBlank(pathMapping.getiPortalPath(), pathMapping.getiServerPath())) {
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.NO_SHARED_DIR));
        }
    }

    /**
     * Unlike isImportableDataItem, IMAGESERVICE counts as local here, so such an item can make the
     * mapping check run but is never imported.
     */
    private boolean isLocalFileDataItem(DataItem dataItem) {
        return dataItem != null && !DataItem.DataItemType.STRUCTUREDDATA.equals(dataItem.type) && !DataItem.DataItemType.HDFS.equals(dataItem.type) && !DataItem.DataItemType.HBASE.equals(dataItem.type) && !isDBDataItemType(dataItem.type);
    }

    /**
     * Only MYSQL, POSTGIS and POSTGRESQL count as database-backed types.
     */
    protected boolean isDBDataItemType(DataItem.DataItemType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
            case MYSQL:
            case POSTGIS:
            case POSTGRESQL:
                return true;
            default:
        }
        return false;
    }

    /**
     * The path to check is the first non-blank of iportalFilePath, iportalNewDataName, server and
     * path, else the whole value. ":memory:" is allowed. Upload and work-dir placeholders are
     * rejected, shared-dir paths must lie inside the personal directory without "..", and absolute
     * paths are rejected.
     */
    protected void checkPathPermissionInParams(String value, String currentUserPersonalSharedDir) {
        if (StringUtils.isBlank(value)) {
            return;
        }
        Map<String, String> paramMap = resolveParams(value);
        String path = StringUtils.firstNonBlank(paramMap.get("iportalFilePath"), paramMap.get("iportalNewDataName"), paramMap.get("server"), paramMap.get("path"), value);

        if (":memory:".equals(path)) {
            return;
        }
        if (StringUtils.containsAny(path, UPLOAD_DIR, FILE_MANAGER_WORK_DIR)) {
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.USE_LOCAL_FILE_ERROR));
        }

        // A "/" is appended to both sides so that "${SHARED_DIR}/personalDir/12" does not count as
        // inside "${SHARED_DIR}/personalDir/1".
        if (path.startsWith(SHARED_DIR) && (StringUtils.isBlank(currentUserPersonalSharedDir) || !(FilenameUtils.separatorsToUnix(path) + "/").startsWith(currentUserPersonalSharedDir + "/") || path.contains(".."))) {
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.USE_LOCAL_FILE_ERROR));
        }

        // Placeholder paths such as "${SHARED_DIR}/personalDir/7/a.udb" are relative to File, so
        // they pass this last test.
        if (new File(FilenameUtils.normalize(path)).isAbsolute()) {
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.USE_LOCAL_FILE_ERROR));
        }
    }

    /**
     * 替换在变量数据项 modelUIInfo.dataItems 中的 ipotralData 信息
     * @param modelUIDataItems model UI 中的数据项
     * @param personalDirPrefix 个人共享目录前缀
     */
    protected ParseRunModelParam replacePortalDataInVariable(ParseRunModelParam parseRunModelParam, JSONObject modelUIDataItems, String personalDirPrefix) {
        // For each variable whose dataItem has dataProperty.meta and a value, that value is
        // rewritten at $.dataItems.<key>.dataItem.value; the key is joined into the path with
        // dots, not brackets.
        Set<Map.Entry<String, Object>> entrySet = modelUIDataItems.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String entryKey = entry.getKey();
            String jsonPath = "$.dataItems." + entryKey + ".dataItem.value";
            JSONObject dataItem = ((JSONObject) entry.getValue()).getJSONObject("dataItem");
            Object meta = JSONPath.eval(dataItem, "$.dataProperty.meta");
            Object paramValueObj = dataItem.get("value");

            if (meta != null && paramValueObj != null) {
                JSONObject metaObj = (JSONObject) meta;
                // getBoolean is unboxed into a primitive here, so each dataItem must carry
                // isCollection.
                boolean isCollection = dataItem.getBoolean(IS_COLLECTION_KEY);
                Map<String, Object> inputMap = new HashMap<>();
                inputMap.put(IS_COLLECTION_KEY, isCollection);
                inputMap.put(JSON_PATH_KEY, jsonPath);
                inputMap.put("meta", metaObj);
                inputMap.put("dataType", dataItem.getString("dataItemClassName"));
                inputMap.put("paramValueObj", paramValueObj);
                setRealInputValue(parseRunModelParam, inputMap, personalDirPrefix);
            }
        }
        return parseRunModelParam;
    }

    /**
     * 找到真实的输入，并将item中的iportalData替换为真实输入
     * @param parseRunModelParam 运行模型传入参数
     * @param inputMap 数据项信息
     * @param personalDirPrefix 个人共享目录前缀
     */
    protected void setRealInputValue(ParseRunModelParam parseRunModelParam, Map<String, Object> inputMap, String personalDirPrefix) {
        // Core rewrite: String-typed values are path-checked, and only values carrying
        // "iportalDataProvider" are rewritten. Values without the marker are not added to
        // realValueList, so a mixed collection is written back with only its rewritten values;
        // when nothing is rewritten, the parameter stays untouched.
        Object paramValueObj = inputMap.get("paramValueObj");
        Object dataType = inputMap.getOrDefault("dataType", "");
        boolean isCollection = (boolean) inputMap.get(IS_COLLECTION_KEY);
        String jsonPath = (String) inputMap.get(JSON_PATH_KEY);

        List<String> valueList = parseParamValueToList(paramValueObj, isCollection);
        List<String> realValueList = new ArrayList<>();
        for (String inputValue : valueList) {
            // The path check applies only when the declared type is exactly java.lang.String.
            if (dataType instanceof String && String.class.getName().equals(dataType)) {
                checkPathPermissionInParams(inputValue, personalDirPrefix);
            }
            if (!inputValue.contains("iportalDataProvider")) {
                continue;
            }
            Map<String, String> paramMap = resolveParams(inputValue);
            // Stale accessToken and iportalRootUrl parts are removed so that only the freshly
            // generated ones are appended.
            String realData = removeParamsFromCommand(inputValue, paramMap, Arrays.asList("accessToken", "iportalRootUrl"));

            // New-data case. Example: "--iportalDataProvider=PORTAL_DATA
            // --iportalNewDataName=out.shp" creates an SHP item named "out.zip" owned by the user
            // with status CREATED. Its id, and for structured data a dataset table name, are then
            // added, followed by a token scoped to that id.
            if (StringUtils.isNotBlank(paramMap.get("iportalNewDataName")) && IportalDataProviderEnum.PORTAL_DATA.name().equals(paramMap.get("iportalDataProvider"))) {
                DataItem dataItem = createDataItem(paramMap.get("iportalNewDataName"), parseRunModelParam.userName, paramMap.get("iportalNewDataType"));
                parseRunModelParam.newDataItems.add(dataItem);
                // If the command had no iportalDataId, the text searched for ends in "=null" and
                // removes nothing.
                realData = removeParamsFromCommand(realData, paramMap, Collections.singletonList("iportalDataId"));
                realData += " --iportalDataId=" + dataItem.id;
                if (dataItem.type == DataItem.DataItemType.STRUCTUREDDATA) {
                    realData += " --" + DATASET + "=" + GPATools.resolveTableName(dataItem.fileName, dataItem.id.toString());
                }

                realData = buildCommandWithAccessToken(realData, dataItem.id);
                realValueList.add(realData);
            } else if (StringUtils.isNotBlank(paramMap.get("iportalDataId"))) {
                realData = buildCommandWithAccessToken(realData, Integer.parseInt(paramMap.get("iportalDataId")));
                realValueList.add(realData);
            } else if (StringUtils.isNotBlank(paramMap.get("iportalFilePath"))) {
                String filePath = paramMap.get("iportalFilePath");
                String unixFilePath = FilenameUtils.separatorsToUnix(filePath);
                if (unixFilePath.endsWith("/")) {
                    String lastFilePath = filePath;
                    // separatorsToUnix only swaps characters, so using filePath.length() on
                    // unixFilePath cuts exactly the trailing slash.
                    filePath = unixFilePath.substring(0, filePath.length()-1);
                    realData = realData.replace("--iportalFilePath=" + lastFilePath, "--iportalFilePath=" + filePath);
                }
                parseRunModelParam.filePath.add(filePath);
                realValueList.add(appendCheckAccessToken(realData, filePath));
            }
        }

        // Collections are written back as a JSON array text, and single inputs as the first
        // rewritten value.
        if (CollectionUtils.isNotEmpty(realValueList)) {
            String value = isCollection ? JSON.toJSONString(realValueList) : realValueList.get(0);
            JSONPath.set(parseRunModelParam.runModelParam, jsonPath, value);
        }
    }

    /**
     * Finds the first "--"-delimited segment containing "iportalDataId=", e.g. "iportalDataId=8 "
     * in "--iportalDataId=8 --x=y", and trims it to 8. Non-numeric or negative ids give a 400, and
     * a token plus root URL are appended for valid ones.
     */
    protected String appendGetDataStorageInfoParams(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return filePath;
        }
        Optional<String> portalDataIdStr = Arrays.stream(filePath.split("--")).filter(item -> item.contains("iportalDataId" + PART_SEPARATOR)).findFirst();
        if (portalDataIdStr.isPresent()) {
            String id = StringUtils.trim(portalDataIdStr.get().replace("iportalDataId" + PART_SEPARATOR, ""));
            Integer dataId;
            try {
                dataId = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
            }
            if (dataId < 0) {
                throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
            }

            filePath = buildCommandWithAccessToken(filePath, dataId);
        }
        return filePath;
    }

    /**
     * Removes every occurrence of "--key=value" using the value as resolveParams returned it;
     * surrounding spaces stay, so doubled spaces can remain in the command.
     */
    private String removeParamsFromCommand(String command, Map<String, String> paramMap, List<String> keys) {
        String tmpItem = command;
        for (String key : keys) {
            tmpItem = tmpItem.replace((SEPARATOR + key + "=" + paramMap.get(key)).trim(), "");
        }
        return tmpItem;
    }

    /**
     * 替换在处理过程 modelUIInfo.processes 中的 ipotralData 信息
     * @param modelUIProcesses model UI 中的处理过程
     * @param personalDirPrefix 个人共享目录前缀
     */
    protected ParseRunModelParam replacePortalDataInProcesses(ParseRunModelParam parseRunModelParam, JSONObject modelUIProcesses, String personalDirPrefix) {
        // The holder is set for the whole loop and cleared in finally even when a sensitive tool
        // aborts the call, so a reused thread does not carry the name into later requests.
        try {
            // Example: six random letters "QxZbTr" give "structureddatarandomuserqxzbtr".
            randomUserHolder.set((STRUCTUREDDATA_RANDOM_USER + RandomStringUtils.randomAlphabetic(6)).toLowerCase());
            List<String> availableToolIds = listAvailableToolIds(false);
            List<String> sensitiveTools = getSensitiveTools();
            Set<Map.Entry<String, Object>> entrySet = modelUIProcesses.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                JSONObject process = (JSONObject) entry.getValue();
                String toolId = process.getString("id");
                // Same sensitivity rule as setProcessInputValues, applied to each process of the
                // model.
                if (sensitiveTools.contains(toolId) || (!availableToolIds.contains(toolId) && hasSensitiveDependency(toolId, availableToolIds, sensitiveTools))) {
                    throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
                }
                // inputs may be a single object or an array; both are returned as a list.
                List<JSONObject> inputList = getProcessInputs(process);
                for (JSONObject inputObj : inputList) {
                    // Produces paths like $['processes']['p1']['params']['in'], so ids containing
                    // dots stay one path segment.
                    String jsonPath = buildProcessParamPath(entry.getKey(), inputObj.getString("id"));
                    Object paramObj = JSONPath.eval(parseRunModelParam.runModelParam, jsonPath);
                    // Missing and blank values are skipped, since there is nothing to rewrite in
                    // them.
                    if (paramObj == null || (paramObj instanceof String && StringUtils.isBlank((String) paramObj))) {
                        continue;
                    }
                    Boolean isCollection = inputObj.getBoolean("isCollection");
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put(IS_COLLECTION_KEY, isCollection);
                    parameters.put(JSON_PATH_KEY, jsonPath);
                    parameters.put("meta", inputObj.getJSONObject("meta"));
                    parameters.put("dataType", inputObj.get("dataType"));
                    parameters.put("paramValueObj", paramObj);

                    setRealInputValue(parseRunModelParam, parameters, personalDirPrefix);
                }
            }
            return parseRunModelParam;
        } finally {
            randomUserHolder.remove();
        }
    }

    /**
     * 将接收到的string或collection解析成list
     * @param inputValueObj string或collection类型input
     * @param isCollection 是否是集合类型
     * @return 返回解析后的list
     */
    protected List<String> parseParamValueToList(Object inputValueObj, boolean isCollection) {
        // A collection may arrive as a JSONArray or as JSON array text, e.g. "[\"a\",\"b\"]" gives
        // [a, b]; a non-collection must already be a String. Any type mismatch becomes a 400 with
        // MODEL_PARAM_TYPE_MISMATCH.
        List<String> inputValueList = new ArrayList<>();
        try {
            if (isCollection) {
                inputValueList = inputValueObj instanceof JSONArray ? ((JSONArray) inputValueObj).toJavaList(String.class) : JSON.parseArray((String) inputValueObj, String.class);
            } else {
                inputValueList.add((String) inputValueObj);
            }
        } catch (ClassCastException | JSONException e) {
            LOGGER.debug("Run model param type mismatch.", e);
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.MODEL_PARAM_TYPE_MISMATCH));
        }

        return inputValueList;
    }

    /**
     * A failure in either remote call becomes IllegalArgumentException rather than HttpException.
     */
    private String convertToModelUi(String modelToConvert) {
        try {
            String modelXml = fetchModelXml(JSON.parseObject(modelToConvert));
            return fetchModelUi(modelXml);
        } catch (IOException e) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL), e);
        }
    }

    /**
     * Null entries are rejected as illegal iportalDatas. Data that is publishing, or whose status
     * is anything other than OK, is reported as publishing or updating.
     */
    private void checkDataItemsReady(List<DataItem> dataItems) {
        if (CollectionUtils.isNotEmpty(dataItems)) {
            for (DataItem dataItem : dataItems) {
                if (dataItem == null) {
                    throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(GPAResource.ALLRESOURCE_PARAM_IS_ILLEGAL, IPORTAL_DATAS_KEY));
                }
                boolean serviceUnavailable = DataItem.ServiceStatus.PUBLISHING.equals(dataItem.serviceStatus) || !StoredItemInfo.Status.OK.equals(dataItem.status);
                if (serviceUnavailable) {
                    throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(GPAResource.DATA_IS_PUBLISHING_OR_UPDATING));
                }
            }
        }
    }

    /**
     * The type comes from the explicit name, where valueOf throws for unknown names, or else from
     * the extension. Zippable types are renamed, e.g. "roads.shp" becomes SHP named "roads.zip",
     * while "t.csv" keeps its name. The owner gets DELETE, and callers read dataItem.id right
     * after this returns.
     */
    public DataItem createDataItem(String fileName, String userName, String type) {
        DataItem dataItem = new DataItem();
        dataItem.type = StringUtils.isNotBlank(type) ? DataItem.DataItemType.valueOf(type) : getDataTypeByExtension(fileName);
        dataItem.fileName = isZippableType(dataItem.type) ? FilenameUtils.getBaseName(fileName) + ".zip" : fileName;
        dataItem.status = StoredItemInfo.Status.CREATED;
        dataItem.userName = userName;
        dataItem.serviceStatus = DataItem.ServiceStatus.DOES_NOT_INVOLVE;
        dataItem.size = 0L;
        dataItem.storageId = "storageId";
        dataItem.createTime = System.currentTimeMillis();
        dataItem.lastModfiedTime = dataItem.createTime;
        dataItem.authorizeSetting = new ArrayList<>();
        IportalDataAuthorizeEntity authorizeEntity = new IportalDataAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, userName, IportalDataAuthorizeEntity.DataPermissionType.DELETE);
        dataItem.authorizeSetting.add(authorizeEntity);

        if (!gpaDataComponent.createDataItem(dataItem)) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(GPAResource.CREATE_DATA_ITEM_FAILED, dataItem.fileName));
        }
        return dataItem;
    }

    /**
     * Types listed here keep their file name; every other type, SHP, UDB, WORKSPACE and UNKNOWN
     * included, gets a .zip name.
     */
    private boolean isZippableType(DataItem.DataItemType dataType) {
        switch (dataType) {
            case HDFS:
            case STRUCTUREDDATA:
            case EXCEL:
            case CSV:
            case IMAGESERVICE:
            case GEOJSON:
            case HBASE:
            case JSON:
            case IMAGE:
            case PHOTOS:
                return false;
            default:
                return true;
        }
    }

    /**
     * The extension is lowercased before matching, so "A.SHP" is SHP; a name with no extension
     * gives "" and thus UNKNOWN.
     */
    protected DataItem.DataItemType getDataTypeByExtension(String fileName) {
        String ext = FilenameUtils.getExtension(fileName).toLowerCase();

        DataItem.DataItemType dataType = null;

        switch (ext) {
            case "shp":
                dataType = DataItem.DataItemType.SHP;
                break;
            case "xls":
            case "xlsx":
                dataType = DataItem.DataItemType.EXCEL;
                break;
            case "json":
                dataType = DataItem.DataItemType.JSON;
                break;
            case "udb":
            case "udbx":
                dataType = DataItem.DataItemType.UDB;
                break;
            case "csv":
                dataType = DataItem.DataItemType.CSV;
                break;
            case "smwu":
            case "sxwu":
                dataType = DataItem.DataItemType.WORKSPACE;
                break;
            case "geojson":
                dataType = DataItem.DataItemType.GEOJSON;
                break;
            default:
                dataType = DataItem.DataItemType.UNKNOWN;
        }
        return dataType;
    }

    /**
     * 将数据导入到iPortal共享目录
     *
     * @param dataItemList      模型的输入
     * @param sharedDirPathMapping 共享目录
     */
    protected void importDataToSharedDir(List<DataItem> dataItemList, SharedDirPathMapping sharedDirPathMapping) {
        // Keeps only importable items with status OK, then polls every 3 seconds until each has a
        // shared-dir record with status OK and an existing file. The loop ends only then or on
        // interrupt, which restores the thread's interrupt flag.
        dataItemList = dataItemList.stream()
                .filter(dataItem -> isImportableDataItem(dataItem))
                .filter(dataItem -> StoredItemInfo.Status.OK.equals(dataItem.status))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(dataItemList)) {
            return;
        }
        checkSharedDirPathMapping(sharedDirPathMapping);
        List<DataItem> remainDataItemList = checkDataStatus(dataItemList, sharedDirPathMapping, true);
        try {
            while (remainDataItemList.size() > 0) {
                Thread.sleep(3 * 1000);
                // startSync stays true on every poll, so items still without a record, or whose
                // copied file has vanished, get their import requested again each round.
                remainDataItemList = checkDataStatus(dataItemList, sharedDirPathMapping, true);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean isImportableDataItem(DataItem dataItem) {
        return !DataItem.DataItemType.STRUCTUREDDATA.equals(dataItem.type)
                && !DataItem.DataItemType.HDFS.equals(dataItem.type)
                && !DataItem.DataItemType.HBASE.equals(dataItem.type)
                && !DataItem.DataItemType.IMAGESERVICE.equals(dataItem.type)
                && !isDBDataItemType(dataItem.type);
    }

    /**
     * 检查处理共享目录中数据导入状态
     *
     * @param dataItemList      数据项
     * @param sharedDirPathMapping 共享目录
     * @return 还未完成导入的数据项
     */
    protected List<DataItem> checkDataStatus(List<DataItem> dataItemList, SharedDirPathMapping sharedDirPathMapping, boolean startSync) {
        // Returns the items not yet usable: those with no record (an import is started), those
        // whose OK record points to a missing file (the record is deleted and the import
        // restarted), and those with any other status.
        List<DataItem> remainDataItemList = new ArrayList<>();
        for (DataItem dataItem : dataItemList) {
            DataInSharedDir dataInSharedDir = gpaSharedDirComponent.getDataInSharedDir(dataItem.id);
            if (dataInSharedDir == null) {
                if (startSync) {
                    gpaSharedDirComponent.asyncImportToSharedDirectory(dataItem);
                }
                remainDataItemList.add(dataItem);
            } else if (StoredItemInfo.Status.OK.equals(dataInSharedDir.status)) {
                // The portal path and the stored relative path are concatenated directly, so the
                // separator must come from one of them.
                if (!new File(sharedDirPathMapping.getiPortalPath() + dataInSharedDir.filePath).exists()) {
                    gpaSharedDirComponent.deleteDataInSharedDir(dataItem.id);
                    if (startSync) {
                        gpaSharedDirComponent.asyncImportToSharedDirectory(dataItem);
                    }
                    remainDataItemList.add(dataItem);
                }
            } else {
                remainDataItemList.add(dataItem);
            }
        }
        return remainDataItemList;
    }

    /**
     * 检查任务状态
     * 如果不存在对应的任务，就删除任务和新建数据
     *
     * @param parseRunModelParam 模型执行参数
     */
    @Override
    public void checkJobStatus(ParseRunModelParam parseRunModelParam) {
        // If the server does not know the job, the local job record and every data item created
        // for it are removed.
        User user = new User();
        user.name = parseRunModelParam.userName;
        if (!gpaProxyComponent.selectJobExistsFromIServer(parseRunModelParam.jobId)) {
            LOGGER.warn("Create GPA job failed.");
            gpaJobsComponent.deleteJob(Arrays.asList(parseRunModelParam.jobId), user);
            deleteNewData(parseRunModelParam.newDataItems);
        }
    }

    /**
     * Only items still in status CREATED are removed: structured data through the structured-data
     * component by string id, and everything else through gpaDataComponent.
     */
    protected void deleteNewData(List<DataItem> dataItemList) {
        if (dataItemList == null || CollectionUtils.isEmpty(dataItemList)) {
            return;
        }
        Set<String> sdDataIds = new HashSet<>();
        Set<Integer> dataIds = new HashSet<>();
        for (DataItem dataItem : dataItemList) {
            if (!StoredItemInfo.Status.CREATED.equals(dataItem.status)) {
                continue;
            }
            if (DataItem.DataItemType.STRUCTUREDDATA.equals(dataItem.type)) {
                sdDataIds.add(dataItem.id.toString());
            } else if (!DataItem.DataItemType.STRUCTUREDDATA.equals(dataItem.type)) {
                dataIds.add(dataItem.id);
            }
        }
        if (CollectionUtils.isNotEmpty(sdDataIds)) {
            getSdComponent().deleteDatas(sdDataIds.stream().collect(Collectors.toList()));
        }
        if (CollectionUtils.isNotEmpty(dataIds)) {
            gpaDataComponent.deleteDataItems(dataIds.stream().collect(Collectors.toList()));
        }
    }

    private String buildProcessParamPath(String processId, String parameterId) {
        StringBuilder stringBuilder = new StringBuilder("$['processes']['");
        stringBuilder.append(processId);
        stringBuilder.append("']['params']['").append(parameterId).append("']");
        return stringBuilder.toString();
    }

    private List<JSONObject> getProcessInputs(JSONObject process) {
        // A single input object is wrapped so callers can always iterate a list.
        return process.get(INPUTS_KEY) instanceof JSONArray ? process.getJSONArray(INPUTS_KEY).toJavaList(JSONObject.class) : Arrays.asList(process.getJSONObject(INPUTS_KEY));
    }

    /**
     * 构造数据所需的命令行参数
     */
    protected String buildRealDataParam(DataItem dataItem, JSONObject meta, IportalData.ProviderType providerType, IportalData.DBType dbType) {
        // With no meta the result is "", and with no dbType the file-path rules apply. HDFS and
        // HBASE give "". Structured data gets a database connection string for PGGIS, POSTGIS or
        // POSTGRESQL and otherwise an IllegalArgumentException. UDB and all other types get a file
        // path plus providerType and dbType.
        if (meta == null) {
            return "";
        }
        if (dbType == null) {
            return buildFilePath(dataItem, meta);
        }
        switch (dataItem.type) {
            case HDFS:
            case HBASE:
                return "";
            case STRUCTUREDDATA:
                DatasourceConnectionInfo sdpgConnectionInfo = getSdComponent().getSDPGConnectionInfo();
                CommonDataMetaInfo simpleDataMetaInfo = getSdComponent().getSimpleDataMetaInfo(dataItem.id.toString());
                if (IportalData.DBType.PGGIS.equals(dbType) || IportalData.DBType.POSTGIS.equals(dbType) || IportalData.DBType.POSTGRESQL.equals(dbType)) {
                    return buildConnectionInfo(meta, sdpgConnectionInfo, simpleDataMetaInfo, providerType, dbType);
                }
                throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
            case UDB:
                // computeIfPresent only replaces keys that already exist, and it changes the
                // caller's meta object in place.
                meta.computeIfPresent(SUPPORT_DATA_TYPE, (dataType, supportDataType) -> {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add("udb");
                    jsonArray.add("udbx");
                    return jsonArray;
                });
                meta.computeIfPresent("supportFileType", (key, value) -> "file");
                String filePath = appendFilePath(dataItem, meta);
                String dbTypeStr = "udb";
                // Example: a resolved path ending in "roads.udbx" gives --dbType=udbx; any other
                // extension keeps udb.
                if (FilenameUtils.getExtension(filePath).equalsIgnoreCase("udbx")) {
                    dbTypeStr = "udbx";
                }
                filePath += " --" + PROVIDER_TYPE + "=" + providerType + " --dbType=" + dbTypeStr;
                return filePath;
            default:
        }
        return appendFilePath(dataItem, meta) + " --" + PROVIDER_TYPE + "=" + providerType + " --dbType=" + dbType;
    }

    /**
     * Example for id 5: " --iportalDataId=5 --iportalDataProvider=PORTAL_DATA
     * --accessToken=<token> --iportalRootUrl=<root>", with a leading space.
     */
    protected String buildIportalDataCommand(Integer portalDataId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" --").append("iportalDataId").append(PART_SEPARATOR).append(portalDataId).append(" --").append("iportalDataProvider").append(PART_SEPARATOR).append(IportalDataProviderEnum.PORTAL_DATA.name());
        return buildCommandWithAccessToken(stringBuilder.toString(), portalDataId);
    }

    /**
     * The token is appended before the root URL; a blank root URL makes the whole call throw
     * IllegalStateException.
     */
    private String buildCommandWithAccessToken(String command, Integer portalDataId) {
        String token = generateAccessToken(portalDataId);
        StringBuilder newInfo = new StringBuilder(command);
        appendAccessToken(newInfo, token);
        appendRootUrl(newInfo);
        return newInfo.toString();
    }

    private void appendAccessToken(StringBuilder newInfo, String token) {
        newInfo.append(" --").append("accessToken").append(PART_SEPARATOR).append(token);
    }

    private void appendRootUrl(StringBuilder newInfo) {
        newInfo.append(" --").append("iportalRootUrl").append(PART_SEPARATOR).append(getIPortalRootUrl());
    }

    private String appendCheckAccessToken(String realValue, String filePath) {
        // Unlike buildCommandWithAccessToken, this token grants GET on one file-system path
        // instead of on data item URLs.
        String token = generateCheckAccessDirPermissionToken(filePath);
        StringBuilder newInfo = new StringBuilder(realValue);
        appendAccessToken(newInfo, token);
        appendRootUrl(newInfo);
        return newInfo.toString();
    }

    private String getIPortalRootUrl() {
        // Node information is fetched again on each call, so configuration changes apply
        // immediately.
        MonitorNodeInfo gpaServerNodeInfo = getServerNodeInfo();
        if (StringUtils.isBlank(gpaServerNodeInfo.iPortalRootUrl)) {
            throw new IllegalStateException("iPortalRootUrl is empty.");
        }
        return gpaServerNodeInfo.iPortalRootUrl;
    }

    /**
     * Guests get an empty token, which leaves "--accessToken=" with no value. The single
     * resource_access key is the URL path of the root plus "/tree-resource-catalog/file-system/"
     * plus the unpadded URL-safe Base64 of the path. Example: root path "/portal" and file "a/b"
     * give "/portal/tree-resource-catalog/file-system/YS9i".
     */
    protected String generateCheckAccessDirPermissionToken(String path) {
        User user = getCurrentUser();
        if (GUEST.equals(user.name)) {
            return "";
        }
        String userId = gpaSharedDirComponent.getUserIdByName(user.name);
        Map<String, Object> resourceAccess = Maps.newHashMap();
        URL resourceURL;

        try {
            String encodedPath = new String(Base64.encodeBase64URLSafe(path.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            StringBuilder builder = new StringBuilder(getIPortalRootUrl()).append("/tree-resource-catalog/file-system/").append(encodedPath);
            resourceURL = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new HttpException(400, "Iserver access to the url of iportal is invalid.");
        }
        Map<String, List<String>> methodMap = new HashMap<>();
        methodMap.put(METHODS, Arrays.asList("GET"));
        resourceAccess.put(resourceURL.getPath(), methodMap);

        Map<String, Object> claims = Maps.newHashMap();
        claims.put("resource_access", resourceAccess);
        claims.put("userId", userId);
        // The serialized shared-dir mapping travels inside the token next to the user id.
        claims.put("sharedDirPathMapping", JSON.toJSONString(gpaSharedDirComponent.getSharedDirPathMapping()));

        String jwt = JwtUtil.generateJWT(user.name, TOKEN_EXPIRATION_SECONDS, claims);

        return GPATools.encodeJWT(jwt);
    }

    protected String generateAccessToken(Integer portalDataId) {
        User user = getCurrentUser();
        // Guests and negative ids get an empty token instead of a JWT.
        if (GUEST.equals(user.name) || portalDataId < 0) {
            return "";
        }

        Map<String, Object> claims = buildAccessTokenClaims(portalDataId);

        String jwt = JwtUtil.generateJWT(user.name, TOKEN_EXPIRATION_SECONDS, claims);

        return GPATools.encodeJWT(jwt);
    }

    /**
     * Grants access on six paths under /web/datas/<id> and the callback endpoint: GET for the
     * data, storage info and structured data, POST for the callback and spatialization, PUT for
     * the table. Keys are URL paths only, and the random-user claim is null outside
     * replacePortalDataInProcesses.
     */
    private Map<String, Object> buildAccessTokenClaims(Integer portalDataId) {
        URL storageInfoURL;
        URL callBackURL;
        URL structuredDataURL;
        URL dataResourceURL;
        URL tableURL;
        URL spatializationURL;

        try {
            String dataResourcePath = getIPortalRootUrl() + "/web/datas/" + portalDataId;
            storageInfoURL = new URL(dataResourcePath + "/storageinfo");
            callBackURL = new URL(getIPortalRootUrl() + "/gpa/web-gpa-extension/callback");
            structuredDataURL = new URL(dataResourcePath + "/structureddata");
            dataResourceURL = new URL(dataResourcePath);
            tableURL = new URL(dataResourcePath + "/structureddata/table");
            spatializationURL = new URL(dataResourcePath + "/structureddata/spatialization");
        } catch (MalformedURLException e) {
            throw new HttpException(400, "Iserver access to the url of iportal is invalid.");
        }
        Map<String, Object> getMethodMap = new HashMap<String, Object>();
        getMethodMap.put(METHODS, Collections.singletonList("GET"));
        Map<String, Object> postMethodMap = new HashMap<String, Object>();
        postMethodMap.put(METHODS, Collections.singletonList("POST"));
        Map<String, Object> putMethodMap = new HashMap<String, Object>();
        putMethodMap.put(METHODS, Collections.singletonList("PUT"));

        Map<String, Object> resourceAccess = Maps.newHashMap();
        resourceAccess.put(storageInfoURL.getPath(), getMethodMap);
        resourceAccess.put(callBackURL.getPath(), postMethodMap);
        resourceAccess.put(structuredDataURL.getPath(), getMethodMap);
        resourceAccess.put(dataResourceURL.getPath(), getMethodMap);
        resourceAccess.put(spatializationURL.getPath(), postMethodMap);
        resourceAccess.put(tableURL.getPath(), putMethodMap);

        Map<String, Object> claims = Maps.newHashMap();
        claims.put("resource_access", resourceAccess);
        claims.put(STRUCTUREDDATA_RANDOM_USER, randomUserHolder.get());
        return claims;
    }

    /**
     * The caller is read from the Shiro subject of this thread. Principals from casRealm, a
     * missing subject, and names the security manager does not know all become a GUEST user.
     */
    private User getCurrentUser() {
        User user = null;
        Subject subject = ThreadContext.getSubject();

        if (subject != null && subject.getPrincipal() != null) {
            String userName = subject.getPrincipal().toString();
            if (subject.getPrincipals().getRealmNames().contains("casRealm")) {
                user = null;
            } else {
                user = Manager.getInstance().getUser(userName);
            }
        }
        if (user == null) {
            user = new User();
            user.name = GUEST;
        }
        return user;
    }


    /**
     * 查询数据文件路径
     * @param dataItem 数据项
     * @return 返回构造的命令行参数
     */
    protected String buildFilePath(DataItem dataItem, JSONObject meta) {
        // A file path is produced when supportFileSystem is "local" or an array containing
        // "local", or when the JSON text of supportDataType contains csv, gdb, dsf, sdx, shape or
        // simplejson as a substring, ignoring case. Example: ["SHAPE","udb"] matches "shape".
        // Anything else gives "".
        if (meta == null) {
            return "";
        }
        Object supportFileSystem = meta.get("supportFileSystem");
        if (supportFileSystem instanceof String && "local".equalsIgnoreCase((String) supportFileSystem)) {
            return appendFilePath(dataItem, meta);
        } else {
            try {
                if (supportFileSystem instanceof JSONArray && ((JSONArray) supportFileSystem).toJavaList(String.class).stream().anyMatch(fileSystem -> "local".equalsIgnoreCase(fileSystem))) {
                    return appendFilePath(dataItem, meta);
                }
            } catch (ClassCastException e) {
                return "";
            }
            Object supportDataType = meta.get(SUPPORT_DATA_TYPE);
            //支持的数据类型包含 csv、gdb、dsf、sdx、shape 或 simplejson 时使用文件路径
            if (StringUtils.containsAnyIgnoreCase(JSON.toJSONString(supportDataType), "csv", "gdb", "dsf", "sdx", "shape", "simplejson")) {
                return appendFilePath(dataItem, meta);
            }
        }
        return "";
    }

    /**
     * 文件夹不存在则新建
     * @param path 文件夹路径
     */
    private void ensureDirectory(String path) {
        // Creates the directory and any missing parents when absent.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * For new (CREATED) data the path is derived from id and name and its parent directory is
     * created on the portal side. Example: id 9, "roads.zip", zip-capable: "9/roads/roads" under
     * the server path, with "<portal>9/roads" created. A non-zip "t.csv" gives "9/t.csv".
     * Zip-capable names must contain a dot.
     */
    protected String appendFilePath(DataItem dataItem, JSONObject meta) {
        SharedDirPathMapping pathMapping = gpaSharedDirComponent.getSharedDirPathMapping();
        String relativeServerPath;
        if (StoredItemInfo.Status.CREATED.equals(dataItem.status)) {
            if (GPATools.checkPossibleZip(dataItem.type)) {
                String dataName = FilenameUtils.separatorsToUnix(File.separator + dataItem.fileName.substring(0, dataItem.fileName.lastIndexOf(".")));
                relativeServerPath = FilenameUtils.separatorsToUnix(dataItem.id + dataName + dataName);
                String absolutePath = pathMapping.getiPortalPath() + dataItem.id + dataName;
                ensureDirectory(absolutePath);
            } else {
                relativeServerPath = FilenameUtils.separatorsToUnix(dataItem.id + File.separator + dataItem.fileName);
                ensureDirectory(pathMapping.getiPortalPath() + dataItem.id);
            }
            return pathMapping.getiServerPath() + relativeServerPath;
        } else {
            // Existing data must already have a shared-dir record, which importDataToSharedDir
            // waits for before this runs.
            DataInSharedDir dataInSharedDir = gpaSharedDirComponent.getDataInSharedDir(dataItem.id);
            relativeServerPath = pathMapping.getiServerPath() + dataInSharedDir.filePath;
            String filePath = pathMapping.getiPortalPath() + dataInSharedDir.filePath;
            File file = new File(filePath);

            List<String> supportTypeList = new ArrayList<>();
            Object supportTypeItem = meta.get(SUPPORT_DATA_TYPE);
            if (supportTypeItem instanceof String) {
                supportTypeList.add((String) supportTypeItem);
            } else if (supportTypeItem instanceof JSONArray) {
                supportTypeList = ((JSONArray) supportTypeItem).toJavaList(String.class);
            }
            // When meta asks for a single file and the shared copy is a directory, the first child
            // whose extension matches a supported type is used, trying the types in their listed
            // order.
            if ("file".equals(meta.getString("supportFileType")) && CollectionUtils.isNotEmpty(supportTypeList) && file.isDirectory()) {
                File matchedFile = null;
                for (String supportType : supportTypeList) {
                    Optional<File> subFile = Arrays.stream(file.listFiles()).filter(tmpFile -> FilenameUtils.getExtension(tmpFile.getName()).equalsIgnoreCase(supportType)).findFirst();
                    if (subFile.isPresent()) {
                        matchedFile = subFile.get();
                        break;
                    }
                }
                if (matchedFile != null) {
                    // The portal prefix is swapped for the server prefix textually, so the portal
                    // path must be written the same way as in the absolute path.
                    return FilenameUtils.separatorsToUnix(matchedFile.getAbsolutePath()).replace(pathMapping.getiPortalPath(), pathMapping.getiServerPath());
                } else {
                    return relativeServerPath;
                }

            } else {
                return relativeServerPath;
            }

        }
    }

    /**
     * Depth-first walk over the tool's processes: a sensitive child returns true at once, and a
     * child outside availableToolIds is inspected recursively. An unparsable or empty description
     * gives a 400 naming the tool.
     */
    private boolean hasSensitiveDependency(String parentTool, List<String> availableToolIds, List<String> sensitiveToolList) {
        String toolDescription = fetchToolDescription(parentTool);
        JSONObject toolJson;
        try {
            toolJson = JSON.parseObject(toolDescription);
        } catch (JSONException e) {
            throw new HttpException(400, "GET tool info failed, tool id: " + parentTool);
        }
        if (toolJson == null) {
            throw new HttpException(400, "GET tool info failed, tool id: " + parentTool);
        }
        JSONObject processes = toolJson.getJSONObject("processes");
        for (Map.Entry<String, Object> eachProcess : processes.entrySet()) {
            String childToolId = ((JSONObject) eachProcess.getValue()).getString("id");
            if (sensitiveToolList.contains(childToolId)) {
                return true;
            } else if (!availableToolIds.contains(childToolId)) {
                boolean hasSensitiveDependency = hasSensitiveDependency(childToolId, availableToolIds, sensitiveToolList);
                if (hasSensitiveDependency) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no supportDataType the SDX form is used. A plain "jdbc" or "sdx" string picks its
     * builder when providerType matches; other strings are parsed as JSON. Objects are matched by
     * key, and arrays return the first non-blank match in order; no match gives "".
     */
    public String buildConnectionInfo(JSONObject meta, DatasourceConnectionInfo datasourceConnectionInfo, CommonDataMetaInfo simpleDataMetaInfo, IportalData.ProviderType providerType, IportalData.DBType dbType) {
        String realValue = "";
        Object supportedDataTypes = meta.get(SUPPORT_DATA_TYPE);
        if (supportedDataTypes == null) {
            return buildSDXPostGISConnInfo(datasourceConnectionInfo, simpleDataMetaInfo, dbType);
        }
        if (supportedDataTypes instanceof String) {
            if ("jdbc".equalsIgnoreCase((String) supportedDataTypes) && IportalData.ProviderType.JDBC.equals(providerType)) {
                return buildJDBCPostGISConnInfo(datasourceConnectionInfo, simpleDataMetaInfo, dbType);
            } else if ("sdx".equalsIgnoreCase((String) supportedDataTypes) && IportalData.ProviderType.SDX.equals(providerType)) {
                return buildSDXPostGISConnInfo(datasourceConnectionInfo, simpleDataMetaInfo, dbType);
            } else {
                try {
                    // A string that is not JSON stays a String after this, matches neither branch
                    // below, and so yields "".
                    supportedDataTypes = JSON.parse((String) supportedDataTypes);
                } catch (JSONException e) {
                    LOGGER.debug(e.getMessage());
                }
            }
        }
        if (supportedDataTypes instanceof JSONObject) {
            return buildConnInfoFromJson((JSONObject) supportedDataTypes, datasourceConnectionInfo, simpleDataMetaInfo, providerType, dbType);
        } else if (supportedDataTypes instanceof JSONArray) {
            for (Object supportedDataType : (JSONArray) supportedDataTypes) {
                if (supportedDataType instanceof String && "jdbc".equalsIgnoreCase((String) supportedDataType) && IportalData.ProviderType.JDBC.equals(providerType)) {
                    return buildJDBCPostGISConnInfo(datasourceConnectionInfo, simpleDataMetaInfo, dbType);
                } else if (supportedDataType instanceof String && "sdx".equalsIgnoreCase((String) supportedDataType) && IportalData.ProviderType.SDX.equals(providerType)) {
                    return buildSDXPostGISConnInfo(datasourceConnectionInfo, simpleDataMetaInfo, dbType);
                } else if (supportedDataType instanceof JSONObject) {
                    realValue = buildConnInfoFromJson((JSONObject) supportedDataType, datasourceConnectionInfo, simpleDataMetaInfo, providerType, dbType);
                    if (StringUtils.isNotBlank(realValue)) {
                        return realValue;
                    }
                }
            }
        }
        return "";
    }

    private String buildConnInfoFromJson(JSONObject supportedDataTypes, DatasourceConnectionInfo datasourceConnectionInfo, CommonDataMetaInfo simpleDataMetaInfo, IportalData.ProviderType providerType, IportalData.DBType dbType) {
        // Object form: a "jdbc" or "sdx" key whose value text contains "postgis" selects that
        // builder when providerType matches. Example: {"sdx":["postgis"]} with SDX gives the SDX
        // string.
        if (supportedDataTypes.entrySet().stream().anyMatch(stringEntry -> "jdbc".equalsIgnoreCase(stringEntry.getKey()) && String.valueOf(stringEntry.getValue()).contains("postgis")) && IportalData.ProviderType.JDBC.equals(providerType)) {
            return buildJDBCPostGISConnInfo(datasourceConnectionInfo, simpleDataMetaInfo, dbType);
        } else if (supportedDataTypes.entrySet().stream().anyMatch(stringEntry -> "sdx".equalsIgnoreCase(stringEntry.getKey()) && String.valueOf(stringEntry.getValue()).contains("postgis")) && IportalData.ProviderType.SDX.equals(providerType)) {
            return buildSDXPostGISConnInfo(datasourceConnectionInfo, simpleDataMetaInfo, dbType);
        }
        return "";
    }

    protected String buildJDBCPostGISConnInfo(DatasourceConnectionInfo datasourceConnectionInfo, CommonDataMetaInfo simpleDataMetaInfo, IportalData.DBType dbType) {
        // server is expected as "host:port"; the two parts go into the --host and --port options.
        String[] split = datasourceConnectionInfo.server.split(":");
        String host = split[0];
        String port = split[1];
        // Only POSTGIS yields a JDBC string; every other dbType gives "".
        switch (dbType) {
            case POSTGIS:
                return String.format("--providerType=jdbc --host=%s --port=%s --database=%s --user=%s --password=%s --dbtype=postgis --dataset=%s", host, port, datasourceConnectionInfo.dataBase, datasourceConnectionInfo.user, datasourceConnectionInfo.password, simpleDataMetaInfo.tableName);

            default:
        }
        return "";
    }

    protected String buildSDXPostGISConnInfo(DatasourceConnectionInfo datasourceConnectionInfo, CommonDataMetaInfo simpleDataMetaInfo, IportalData.DBType dbType) {
        // Only PGGIS and POSTGRESQL yield SDX strings; POSTGIS and every other type give "".
        switch (dbType) {
            case PGGIS:
                return String.format("--server=%s --database=%s --driver=org.postgres.Driver --user=%s --password=%s --alias=alias --dataset=%s --maxConnPoolNum=10 --dbType=PGGIS --providerType=sdx", datasourceConnectionInfo.server, datasourceConnectionInfo.dataBase, datasourceConnectionInfo.user, datasourceConnectionInfo.password, simpleDataMetaInfo.tableName);
            case POSTGRESQL:
                return String.format("--server=%s --dbType=POSTGRESQL --providerType=sdx --database=%s --user=%s --password=%s --alias=alias --dataset=%s --maxConnPoolNum=10", datasourceConnectionInfo.server, datasourceConnectionInfo.dataBase, datasourceConnectionInfo.user, datasourceConnectionInfo.password, simpleDataMetaInfo.tableName);
            case POSTGIS:
            default:
                return "";
        }
    }

    /**
     * The description is the UI JSON of the tool's model XML. An I/O failure is only logged and
     * yields "", which hasSensitiveDependency turns into a 400.
     */
    private String fetchToolDescription(String toolId) {
        String toolDescription = "";
        try {
            String toolXml = fetchToolXml(toolId);
            if (org.apache.commons.lang3.StringUtils.isEmpty(toolXml)) {
                return "";
            }
            toolDescription = fetchModelUi(toolXml);
        } catch (IOException e) {
            LOGGER.warn("Get tool Description failed! toolId is " + toolId);
        }
        return toolDescription;
    }

    private String fetchToolXml(String toolId) throws IOException {
        MonitorNodeInfo gpaServerNodeInfo = getServerNodeInfo();
        String requestURL = GPATools.getToolXMLContentUrl(toolId, gpaServerNodeInfo.address, gpaServerNodeInfo.managerToken, gpaServerNodeInfo.supportCloudNative);
        Properties properties = new Properties();
        return proxyGetText(requestURL, properties);
    }

    /**
     * A missing server configuration, signalled by IllegalStateException, becomes a 400 with the
     * same message.
     */
    private MonitorNodeInfo getServerNodeInfo() {
        MonitorNodeInfo gpaServerNodeInfo;
        try {
            gpaServerNodeInfo = gpaConfigComponent.getGPAServerNodeInfo();
        } catch (IllegalStateException e) {
            throw new HttpException(400, e.getMessage());
        }
        return gpaServerNodeInfo;
    }

    /**
     * Adds getModel to the request object it is given; convertToModelUi passes a freshly parsed
     * copy, so the caller's parameters are not changed.
     */
    private String fetchModelXml(JSONObject requestObject) throws IOException {
        MonitorNodeInfo gpaServerNodeInfo = getServerNodeInfo();
        String requestURL = GPATools.getModelXMLUrl(gpaServerNodeInfo.address, gpaServerNodeInfo.managerToken, gpaServerNodeInfo.supportCloudNative);
        requestObject.put("getModel", true);
        Properties properties = new Properties();
        return proxyPostText(requestURL, properties, requestObject);
    }

    /**
     * The XML reply may be JSON carrying an "xml" field or raw text; in both cases it is sent as
     * "model".
     */
    private String fetchModelUi(String modelXml) throws IOException {
        MonitorNodeInfo gpaServerNodeInfo = getServerNodeInfo();
        String requestURL = GPATools.getModelUIUrl(gpaServerNodeInfo.address, gpaServerNodeInfo.managerToken, gpaServerNodeInfo.supportCloudNative);
        JSONObject requestObject = new JSONObject();
        Object model;
        try {
            model = JSON.parseObject(modelXml).get("xml");
        } catch (JSONException e) {
            // 非 JSON 时直接使用原始内容
            model = modelXml;
        }
        requestObject.put("model", model);
        Properties properties = new Properties();
        return proxyPostText(requestURL, properties, requestObject);
    }

    private String fetchToolInfo(String toolId) throws IOException, IllegalStateException {
        MonitorNodeInfo gpaServerNodeInfo = getServerNodeInfo();
        String requestURL = GPATools.getToolUrl(toolId, gpaServerNodeInfo.address, gpaServerNodeInfo.managerToken, gpaServerNodeInfo.supportCloudNative);
        Properties properties = new Properties();
        return proxyGetText(requestURL, properties);
    }

    /**
     * Non-200 replies give an empty string instead of an exception, so callers test the result for
     * emptiness; the Referer header is added to the Properties the caller passes in.
     */
    private String proxyGetText(String url, Properties properties) throws IOException {
        properties.put("Referer", "http://proxy-host.example:8090/@_proxy");
        HttpResponse response;
        response = gpaProxyComponent.proxyRequest(url, "GET", properties, null);
        String content = StringUtils.EMPTY;
        if (response.code == 200) {
            content = IOUtils.toString(response.entity, response.characterEncoding);
        }
        return content;
    }

    private String proxyPostText(String url, Properties properties, Object object) throws IOException {
        properties.put("Referer", "http://proxy-host.example:8090/@_proxy");
        HttpResponse response;
        response = gpaProxyComponent.proxyRequest(url, "POST", properties, object);
        String content = StringUtils.EMPTY;
        if (response.code == 200) {
            content = IOUtils.toString(response.entity, response.characterEncoding);
        }
        return content;
    }

    /**
     * Structured data gets status OK and refreshed metadata, and database data gets status OK
     * only. Other file data, except HBASE, HDFS and IMAGESERVICE, is handed to the asynchronous
     * data-catalog import.
     */
    protected void updateDataStatusAndCopyData(DataItem dataItem) {
        if (DataItem.DataItemType.STRUCTUREDDATA.equals(dataItem.type)) {
            gpaDataComponent.updateDataStatus(dataItem.id, StoredItemInfo.Status.OK);
            getSdComponent().updateDataMetaInfo(dataItem);
        } else if (isDBDataItemType(dataItem.type)) {
            gpaDataComponent.updateDataStatus(dataItem.id, StoredItemInfo.Status.OK);
        } else if (!DataItem.DataItemType.HBASE.equals(dataItem.type) && !DataItem.DataItemType.HDFS.equals(dataItem.type) && !DataItem.DataItemType.IMAGESERVICE.equals(dataItem.type)) {
            gpaSharedDirComponent.asyncImportToDataCatalog(dataItem);
        }
    }

    @Override
    public void checkIServerFilePathInParam(ParseRunModelParam parseRunModelParam) {
        // Only default values in the model UI are checked here; values supplied at run time go
        // through checkPathPermissionInParams instead.
        String modelUIInfo = convertToModelUi(parseRunModelParam.runModelParam.toJSONString());

        if (StringUtils.isEmpty(modelUIInfo)) {
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        checkFilePath(modelUIInfo);
    }

    @Override
    public MethodResult callbackUpdateDataStatus(GPACallbackParam gpaCallbackParam) {
        // Runs before the permission check, so the random database user named in the caller's
        // token is dropped even if the request is then refused.
        deleteStructuredDataDBUser();

        List<Integer> dataIds = new ArrayList<>();
        List<Integer> succeededIds = new ArrayList<>();
        List<Integer> failedIds = new ArrayList<>();
        // Ids are grouped by task outcome, and an id reported by both a succeeded and a failed
        // task ends up in both lists.
        for (ToolExecutionResult toolExecutionResult : gpaCallbackParam.taskResults) {
            dataIds.addAll(toolExecutionResult.dataIds);
            if (TaskResult.succeeded == toolExecutionResult.taskResult) {
                succeededIds.addAll(toolExecutionResult.dataIds);
            } else {
                failedIds.addAll(toolExecutionResult.dataIds);
            }
        }
        dataIds = dataIds.stream().distinct().collect(Collectors.toList());
        // Unlike the process methods, this check uses the session user, and it requires DELETE on
        // every reported id.
        if (!gpaDataComponent.hasPermission(dataIds, getCurrentUser(), IportalDataAuthorizeEntity.DataPermissionType.DELETE)) {
            throw new HttpException(401, RESOURCE_MANAGER.getMessage(GPAResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        // The update runs on a separate thread and success is returned at once, so errors in the
        // update never reach the caller.
        asyncUpdateData(succeededIds.stream().distinct().collect(Collectors.toList()), failedIds.stream().distinct().collect(Collectors.toList()));

        MethodResult result = new MethodResult();
        result.setSucceed(true);
        return result;
    }

    protected void deleteStructuredDataDBUser() {
        String randomUser = getRandomUserFromAccessToken();
        if (StringUtils.isNotBlank(randomUser)) {
            gpaDataComponent.deleteStructuredDataDBUser(randomUser);
        }
    }

    /**
     * The access token is taken as the principal of the "digestrealm" realm. Its random-user claim
     * is returned, or null when there is no such principal or the token cannot be parsed.
     */
    protected String getRandomUserFromAccessToken() {
        Subject subject = ThreadContext.getSubject();
        Collection<Object> principals = subject != null && subject.getPrincipals() != null ? subject.getPrincipals().fromRealm("digestrealm") : null;

        if (CollectionUtils.isNotEmpty(principals)) {
            String accessToken = (String) principals.stream().findAny().orElse(null);
            Optional<JwtClaims> jwtClaims = decodeJwt(accessToken);
            if (jwtClaims.isPresent()) {
                String randomUser = jwtClaims.get().getClaimValueAsString(STRUCTUREDDATA_RANDOM_USER);
                return randomUser;
            }
        }
        return null;
    }

    /**
     * Validators and signature checks are skipped, so any well-formed JWT yields its claims; a
     * malformed one gives an empty result.
     */
    protected Optional<JwtClaims> decodeJwt(String accessToken) {
        JwtConsumer jwtConsumer = new JwtConsumerBuilder()
                .setSkipAllValidators()
                .setSkipSignatureVerification()
                .build();
        JwtClaims jwtClaims = null;
        try {
            jwtClaims = jwtConsumer.processToClaims(accessToken);
        } catch (InvalidJwtException e) {
            LOGGER.debug("Invalid JWT!", e);
            return Optional.empty();
        }

        return Optional.of(jwtClaims);
    }

    protected void asyncUpdateData(List<Integer> succeededIds, List<Integer> failedIds) {
        // A plain new thread per callback, with nothing waiting on it.
        new Thread(() -> updateData(succeededIds, failedIds)).start();
    }

    /**
     * Succeeded ids still in status CREATED are finalized per type, and failed ids still in status
     * CREATED are deleted; items in any other status are left alone.
     */
    protected void updateData(List<Integer> succeededIds, List<Integer> failedIds) {
        if (CollectionUtils.isNotEmpty(succeededIds)) {
            List<DataItem> dataItemList = gpaDataComponent.getDataItemsByIds(succeededIds);
            for (DataItem dataItem : dataItemList) {
                if (dataItem.status == StoredItemInfo.Status.CREATED) {
                    updateDataStatusAndCopyData(dataItem);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(failedIds)) {
            List<DataItem> dataItemList = gpaDataComponent.getDataItemsByIds(failedIds);
            dataItemList = dataItemList.stream().filter(item -> item.status == StoredItemInfo.Status.CREATED).collect(Collectors.toList());
            deleteNewData(dataItemList);
        }
    }

    protected void checkFilePath(String modelUIInfo) {
        JSONObject modelUIDataItems = JSON.parseObject(modelUIInfo).getJSONObject("dataItems");
        JSONObject modelUIProcesses = JSON.parseObject(modelUIInfo).getJSONObject("processes");
        List<JSONObject> inputs = (List<JSONObject>) JSONPath.eval(modelUIProcesses, "$..inputs");
        List<JSONObject> dataItems = (List<JSONObject>) JSONPath.eval(modelUIDataItems, "$..inputs");
        inputs.addAll(dataItems);
        for (JSONObject eachInput : inputs) {
            String dataType = eachInput.getString(DATA_TYPE);
            // Each input must declare dataType, since it is compared with equals directly.
            if (dataType.equals(String.class.getName()) || DATASOURCE_DATA_TYPES.contains(dataType) || DATASET_DATA_TYPES.contains(dataType)) {
                String defaultValue = eachInput.getString("defaultValue");
                Map<String, String> defaultValueMap = resolveParams(defaultValue);
                if (defaultValueMap.isEmpty()) {
                    if (StringUtils.isBlank(defaultValue) || defaultValue.startsWith("http://") || defaultValue.startsWith("https://")) {
                        continue;
                    }
                    ensureNoDirectoryPath(defaultValue);
                } else {
                    // For command-style defaults only path or server is checked, path taking
                    // precedence.
                    String value = StringUtils.firstNonBlank(defaultValueMap.get("path"), defaultValueMap.get("server"));
                    if (StringUtils.isNotBlank(value) && !value.startsWith("hdfs://")) {
                        ensureNoDirectoryPath(value);
                    }
                }
            }
        }
    }

    private void ensureNoDirectoryPath(String defaultValue) {
        String unixSeparator = FilenameUtils.separatorsToUnix(defaultValue);
        boolean containsString = StringUtils.containsIgnoreCase(unixSeparator, "/");
        if (containsString) {
            throw new HttpException(400, RESOURCE_MANAGER.getMessage(GPAResource.USE_LOCAL_FILE_ERROR));
        }
    }

    /**
     * The structured-data component is looked up again on each call from the named database
     * context instead of being injected.
     */
    private GPASDComponent getSdComponent() {
        DatabaseContextContainer contextContainer = DatabaseContextContainer.getInstance();
        DatabaseContext dataBaseContext;
        try {
            dataBaseContext = contextContainer.get(IPORTAL_STRUCTURED_DATA_CONTEXT_NAME);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Can not connect to postgresql, structuredData storage context is uninitialized.");
            throw new IllegalStateException("Can not connect to postgresql, structuredData storage context is uninitialized.");
        }
        return (GPASDComponent) dataBaseContext.getBeanFactory().getBean("gpaSDComponent");
    }

    @Override
    public boolean addAllToolByGroup(String parentID, String newGroupID, String userName) {
        String resultStr;
        try {
            resultStr = getIserverTools(true);
        } catch (IOException e) {
            return false;
        }
        JSONArray objects = JSON.parseArray(resultStr);
        JSONObject toolListJson = (JSONObject) objects.stream().filter(obj -> {
            JSONObject jsonObject = (JSONObject) obj;
            // Every listing entry must carry factoryName, since getString's result is dereferenced
            // directly.
            return jsonObject.getString(FACTORY_NAME_KEY).equalsIgnoreCase(WORKFLOW_MODELS_FACTORY);
        }).findFirst().get();

        JSONArray toolListArray = toolListJson.getJSONArray("list");
        List<JSONObject> javaList = toolListArray.toJavaList(JSONObject.class);
        newGroupID = newGroupID.replace(":", ".");
        String groupPreDot = newGroupID + ".";
        String groupPreColon = newGroupID + ":";
        List<String> filteredIds = javaList.stream().map(obj -> obj.getString("id")).filter(toolId -> toolId.startsWith(groupPreDot) || toolId.startsWith(groupPreColon)).collect(Collectors.toList());
        List<GPATool> toolsToAdd = new ArrayList<>();
        for (String toolId : filteredIds) {
            // After the prefix is stripped, each id must contain a colon, since split[1] becomes
            // the model name.
            String[] split = toolId.replace(WORKFLOW_MODELS_FACTORY_PREFIX, "").split(":");
            GPATool gpaTool = new GPATool();
            gpaTool.toolId = toolId;
            gpaTool.userName = userName;
            gpaTool.modelGroup = split[0];
            gpaTool.modelName = split[1];
            toolsToAdd.add(gpaTool);
        }
        return gpaToolsComponent.batchAddTools(toolsToAdd);
    }

    @Override
    public void unpublishModelTool(String modelToolName) {
        MonitorNodeInfo gpaServerNodeInfo = getServerNodeInfo();
        String address = gpaServerNodeInfo.address;
        String managerToken = gpaServerNodeInfo.managerToken;
        String unpublishToolsUrl = GPATools.getUnpublishToolsUrl(address, managerToken, gpaServerNodeInfo.supportCloudNative, modelToolName);
        Properties properties = new Properties();
        properties.put("Referer", "http://proxy-host.example:8090/@_proxy");
        try {
            gpaProxyComponent.proxyRequest(unpublishToolsUrl, "DELETE", properties, null);
        } catch (IOException e) {
            LOGGER.warn(RESOURCE_MANAGER.getMessage(GPAResource.FAILED_TO_UNPUBLISH_TOOL) + modelToolName);
        }
    }


}
