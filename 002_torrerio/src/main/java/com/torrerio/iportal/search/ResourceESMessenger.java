/*
 * Sends changes to resource catalog documents, permission documents and resource access records to
 * a remote search service over HTTP, and reads access statistics back from it. One shared instance
 * holds a static HttpClient, built lazily in getInstance, and a 100-thread pool. Every endpoint
 * URL is searchRoot plus "/catalog" plus a path plus ".json", so setSearchRoot must run first, and
 * getInstance must run before any request because sendRequest uses the static client. Most public
 * methods wrap the work in submitESTask, which returns null when no search root is set and
 * otherwise waits for the task before returning. The deleteAccessRecords methods use executeTask
 * with async true and return at once. Calls to URLs containing "/gateway/catalog" carry a token
 * that is cached for one hour, refreshed on a 401 response and retried once.
 */
package com.torrerio.iportal.search;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONValidator;
import com.alibaba.fastjson.TypeReference;
import com.torrerio.iportal.search.commontypes.DirectoryIdUpdateParameter;
import com.torrerio.iportal.search.commontypes.HeatUpdateParameter;
import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.search.commontypes.UpdateResourceEntity;
import com.torrerio.iportal.web.commontypes.ChangeParameter;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemAttributes;
import com.torrerio.iportal.web.commontypes.DataItemForImport;
import com.torrerio.iportal.web.commontypes.Design3D;
import com.torrerio.iportal.web.commontypes.Design3DAttributes;
import com.torrerio.iportal.web.commontypes.DirIdResIdMapping;
import com.torrerio.iportal.web.commontypes.GPAModel;
import com.torrerio.iportal.web.commontypes.GPAModelAttributes;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceAttributes;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAppAttributes;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.MapDashboardAttributes;
import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.ResVisitDetailParameter;
import com.torrerio.iportal.web.commontypes.ResVisitorInfo;
import com.torrerio.iportal.web.commontypes.ResVisitorParameter;
import com.torrerio.iportal.web.commontypes.ResourceAccessCountPerHour;
import com.torrerio.iportal.web.commontypes.ResourceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResourceAdditionalAttributes;
import com.torrerio.iportal.web.commontypes.ResourceDocCheckStatusSetting;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceMigrationParameter;
import com.torrerio.iportal.web.commontypes.ResponseInfo;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.iportal.web.proxy.ProxyServlet;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.ClientIdentifyType;
import com.torrerio.services.security.GenerateTokenPostParameter;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.keyvalue.DefaultKeyValue;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.util.EntityUtils;
import org.slf4j.cal10n.LocLogger;

public class ResourceESMessenger {

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ResourceESMessenger.class, resourceManager);
    /**
     * Appended as the postfix to every URL builder call in this class, so each endpoint is
     * requested in its .json form.
     */
    private static final String jsonSuffix = ".json";
    /**
     * Created eagerly; getInstance returns whatever this field holds, and setInstance can swap it,
     * while httpClient stays static and shared.
     */
    private static ResourceESMessenger instance = new ResourceESMessenger();
    /**
     * Runs every task submitted by executeTask and each batch in deleteResources; the
     * deleteResources batches also run in parallel here.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(100, new NamedThreadFactory("asyncESMessengerTasksPool"));
    private static final String catalogPath = "/catalog";

    /**
     * Group size used by fixedGrouping, which caps the number of document ids sent in one delete
     * request.
     */
    private static final Integer batchSize = 200;

    /**
     * Shared by every instance and every thread; sendRequest fails with an exception that it logs
     * until getInstance has created it.
     */
    private static HttpClient httpClient = null;

    /**
     * Resource type names that summarizeResVisitCountPerHour accepts; any other string makes it
     * return an empty list without a request.
     */
    private static final List<String> supportedResourceTypes = Arrays.asList("MAP", "SERVICE", "SCENE", "DATA", "APP", "INSIGHTS_WORKSPACE",
            "MAP_DASHBOARD", "KEY", "NOTEBOOK", "DATA_DL", "GPA_MODEL", "GPA_MODEL_DL", "DESIGN_3D");

    /**
     * Base URL with no trailing slash; null or blank means isEnabled is false and submitESTask
     * does nothing.
     */
    private String searchRoot = null;

    /**
     * HTTP status that makes the gateway paths refresh the cached token and resend the request
     * once.
     */
    private static final int unauthorizedStatusCode = 401;

    private static TokenUtil tokenUtil = TokenUtil.getInstance();

    /**
     * Key is the token string and value is the epoch millis when it was generated; getCachedToken
     * compares that time against a one-hour limit.
     */
    private static DefaultKeyValue<String, Long> tokenCache = new DefaultKeyValue<>();

    public void setSearchRoot(String searchRoot) {
        if (searchRoot.endsWith("/")) {
            this.searchRoot = StringUtils.substringBeforeLast(searchRoot, "/");
        } else {
            this.searchRoot = searchRoot;
        }
    }

    public String getSearchRoot() {
        return searchRoot;
    }

    /**
     * Gate checked by executeTask; a blank root disables every task that goes through submitESTask
     * or executeTask.
     */
    public boolean isEnabled() {
        return StringUtils.isNotBlank(this.searchRoot);
    }

    /**
     * Double-checked creation of the static HttpClient, locking on the current instance; a second
     * thread that waited on the lock sees the client already set and returns without creating
     * another one.
     */
    public static ResourceESMessenger getInstance() {
        if (null == httpClient) {
            synchronized (instance) {
                if (null != httpClient) {
                    return instance;
                }
                // Connect timeout in milliseconds when the settings manager is absent or reading
                // it throws; the exception is only logged at debug level and this default is used.
                int connectTimeout = 6000;
                try {
                    if (IportalSettingManager.getInstance() != null) {
                        connectTimeout = IportalSettingManager.getInstance().getInnerRequestConfigSearchConnectTimeout();
                    }
                } catch (Exception e) {
                    logger.debug(e.getMessage());
                }
                httpClient = UrlTool.getHttpClient(connectTimeout);
            }
        }
        return instance;
    }

    /**
     * Replaces the shared instance returned by getInstance; the static HttpClient and token cache
     * are not touched.
     */
    public static void setInstance(ResourceESMessenger testInstance) {
        instance = testInstance;
    }

    /**
     * Closes the shared HTTP client and stops the pool from taking new tasks; tasks already queued
     * still run, but later submissions are rejected by the executor.
     */
    public void destroy() {
        if (httpClient != null) {
            HttpClientUtils.closeQuietly(httpClient);
        }
        if (executorService != null) {
            executorService.shutdown();
        }

    }

    /**
     * Runs the task on the pool and blocks until it finishes, so the returned Future is already
     * done; returns null without running anything when no search root is set.
     */
    public Future<ResponseInfo> submitESTask(Callable<ResponseInfo> task) {
        return executeTask(task, false);
    }

    /**
     * With async false the caller waits for the task and any failure is only logged at debug
     * level; with async true the Future is returned at once and the caller sees errors only
     * through Future.get.
     */
    private Future<ResponseInfo> executeTask(Callable<ResponseInfo> task, boolean async) {
        if (!this.isEnabled()) {
            return null;
        }
        Future<ResponseInfo> future = this.executorService.submit(task);
        if (!async) {
            try {
                // The result is discarded here; waiting is what makes the lambdas' side effects,
                // such as filled lists or AtomicReferences, visible to the caller after return.
                future.get();
            } catch (InterruptedException e) {
                logger.debug(e.getMessage(), e);
                // Restores the interrupt flag cleared by the blocked get so code further up the
                // call chain can still see the interruption.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                logger.debug(e.getMessage(), e);
            }
        }
        return future;
    }

    public Future<ResponseInfo> createService(ServiceInfo serviceInfo) {
        return createResource(serviceInfo, null);
    }

    public Future<ResponseInfo> createViewerMap(ViewerMap viewerMap) {
        return createResource(viewerMap, null);
    }

    /**
     * Converts a supported resource object to a search document and sends a partial update; which
     * fields are sent depends on whether the item is a service, and updateRes adds the
     * authorization setting.
     */
    public Future<ResponseInfo> updateResourceItem(Object resource, boolean updateRes) {
        if (resource == null) {
            return null;
        }
        return submitESTask(() -> {
            ResourceItem resourceItem = null;
            resourceItem = toResourceItem(resource);
            UpdateResourceEntity.ItemField[] updateFields;
            // Service documents get ENABLE and OFFLINE but no RESOURCESUBTYPE; every other type
            // gets RESOURCESUBTYPE and neither of those two flags.
            if (ResourceEntity.ResourceType.SERVICE.equals(resourceItem.resourceType)) {
                updateFields = getServiceUpdateFields();
            } else {
                updateFields = getNonServiceUpdateFields();
            }
            if (updateRes) {
                // ArrayUtils.add returns a new array, so the arrays built by the field helpers are
                // not modified.
                updateFields = ArrayUtils.add(updateFields, UpdateResourceEntity.ItemField.AUTHORIZESETTING);
            }
            return updateResourceDocument(resourceItem, updateFields);
        });
    }

    public Future<ResponseInfo> updateResourceItem(ResourceItem item, UpdateResourceEntity.ItemField... updateFields) {
        return submitESTask(() -> updateResourceDocument(item, updateFields));
    }

    /**
     * Sends one PUT containing all heat increments, keyed by resource type string followed by the
     * id; an empty or null map returns null without starting a task.
     */
    private Future<ResponseInfo> sendHeatUpdate(final Map<String, Integer> resource2HeatIncrements) {
        if (resource2HeatIncrements == null || resource2HeatIncrements.size() == 0) {
            return null;
        }
        return submitESTask(() -> {
            HeatUpdateParameter heatUpdateParameter = new HeatUpdateParameter();
            heatUpdateParameter.heatIncrements = resource2HeatIncrements;
            String url = getResourceHeatUpdateUrl(jsonSuffix);
            String resultUrl = url;
            // Gateway URLs require a token as a query parameter; other URLs are called as they
            // are.
            boolean isGateway = StringUtils.contains(url, "/gateway/catalog");
            if (isGateway) {
                String token = getCachedToken();
                resultUrl = url + "?token=" + token;
            }
            ResponseInfo responseInfo = sendRequest(resultUrl, heatUpdateParameter, "PUT");
            // Only a 401 on a gateway URL triggers a fresh token and a second PUT; any other
            // failure is just logged after the single attempt.
            if (isGateway && responseInfo.statusCode == unauthorizedStatusCode) {
                String token = refreshCachedToken();
                resultUrl = url + "?token=" + token;
                responseInfo = sendRequest(resultUrl, heatUpdateParameter, "PUT");
            }
            if (!responseInfo.isStatusOK()) {
                logger.warn("update resource heatlevel failed. Failed resource id and increment: {}", JsonConverter.toJson(resource2HeatIncrements));
            }
            return responseInfo;
        });
    }

    /**
     * A zero increment would change nothing, so it returns null without a request; the single
     * increment is wrapped in a one-entry map for sendHeatUpdate.
     */
    public Future<ResponseInfo> updateResourceHeat(final ResourceEntity.ResourceType resourceType, final Integer resourceId, final Integer heatIncrement) {
        if (resourceType == null || resourceId == null || heatIncrement == null || heatIncrement == 0) {
            return null;
        } else {
            Map<String, Integer> resource2HeatIncrements = new HashMap<>();
            // Key matches the document id format used elsewhere, e.g. a type whose toString is
            // "MAP" with id 12 gives "MAP12".
            resource2HeatIncrements.put(resourceType.toString() + resourceId.toString(), heatIncrement);
            return this.sendHeatUpdate(resource2HeatIncrements);
        }
    }

    /**
     * Reads each AtomicInteger's current value while building the map, so increments added to
     * those counters afterwards are not included in this update.
     */
    public Future<ResponseInfo> updateResourceHeat(final ResourceEntity.ResourceType resourceType, final Map<Integer, AtomicInteger> resourceId2HeatIncrements) {
        if (resourceType == null || resourceId2HeatIncrements == null || resourceId2HeatIncrements.size() == 0) {
            return null;
        } else {
            Map<String, Integer> resource2HeatIncrements = new HashMap<>();
            for (Integer resourceId : resourceId2HeatIncrements.keySet()) {
                resource2HeatIncrements.put(resourceType.toString() +
                        resourceId.toString(), resourceId2HeatIncrements.get(resourceId).get());
            }
            return this.sendHeatUpdate(resource2HeatIncrements);
        }
    }

    /**
     * Needs isPersonal, a resource type and at least one resource id, otherwise it returns null;
     * the whole parameter object is sent as the PUT body.
     */
    public Future<ResponseInfo> updateResourcesDirId(DirectoryIdUpdateParameter directoryIdUpdateParameter) {
        if (directoryIdUpdateParameter == null || directoryIdUpdateParameter.isPersonal == null) {
            return null;
        }
        if (directoryIdUpdateParameter.resourceType == null || CollectionUtils.isEmpty(directoryIdUpdateParameter.resourceIds)) {
            return null;
        }
        return submitESTask(() -> {
            String url = getResourceDirIdUpdateUrl(jsonSuffix);
            ResponseInfo responseInfo = sendRequest(url, directoryIdUpdateParameter, "PUT");
            if (!responseInfo.isStatusOK()) {
                logger.warn("update resources's dirId failed. Failed resources and directory infos: {}",
                        JsonConverter.toJson(directoryIdUpdateParameter));
            }
            return responseInfo;
        });
    }

    /**
     * Sets one check status on a set of resources of a single type with one PUT; any null or empty
     * argument returns null without a request.
     */
    public Future<ResponseInfo> updateResourcesCheckStatus(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds, CheckStatus checkStatus) {
        if (resourceType == null || CollectionUtils.isEmpty(resourceIds) || checkStatus == null) {
            return null;
        }
        ResourceDocCheckStatusSetting resourceDocCheckStatusSetting = new ResourceDocCheckStatusSetting(resourceType, resourceIds, checkStatus);
        return submitESTask(() -> {
            String url = getResourceCheckStatusUpdateUrl(jsonSuffix);
            ResponseInfo responseInfo = sendRequest(url, resourceDocCheckStatusSetting, "PUT");
            if (!responseInfo.isStatusOK()) {
                logger.debug("update resources's checkStatus failed. Failed resources and checkStatus infos: {}",
                        JsonConverter.toJson(resourceDocCheckStatusSetting));
            }
            return responseInfo;
        });
    }

    /**
     * Picks the converter by exact runtime class, not instanceof, so a subclass of a listed type
     * falls through and the method returns null; DataItemForImport is explicitly routed to the
     * DataItem converter.
     */
    private ResourceItem toResourceItem(Object resource) {
        ResourceItem resourceItem = null;

        Class itemClass = resource.getClass();
        if (itemClass == DataItem.class || itemClass == DataItemForImport.class) {
            resourceItem = ResourceConverter.toItem((DataItem) resource);
        } else if (itemClass == DataItemAttributes.class) {
            resourceItem = ResourceConverter.toItem((DataItemAttributes) resource);
        } else if (itemClass == IportalApp.class) {
            resourceItem = ResourceConverter.toItem((IportalApp) resource);
        } else if (itemClass == SceneInfo.class) {
            resourceItem = ResourceConverter.toItem((SceneInfo) resource);
        } else if (itemClass == ViewerMap.class) {
            resourceItem = ResourceConverter.toItem((ViewerMap) resource);
        } else if (itemClass == ServiceInfo.class) {
            resourceItem = ResourceConverter.toItem((ServiceInfo) resource);
        } else if (itemClass == InsightsWorkspace.class) {
            resourceItem = ResourceConverter.toItem((InsightsWorkspace) resource);
        } else if (itemClass == MapDashboard.class) {
            resourceItem = ResourceConverter.toItem((MapDashboard) resource);
        } else if (itemClass == Notebook.class) {
            resourceItem = ResourceConverter.toItem((Notebook) resource);
        } else if (itemClass == ViewerMapAttributes.class) {
            resourceItem = ResourceConverter.toItem((ViewerMapAttributes) resource);
        } else if (itemClass == SceneInfoAttributes.class) {
            resourceItem = ResourceConverter.toItem((SceneInfoAttributes) resource);
        } else if (itemClass == InsightsWorkspaceAttributes.class) {
            resourceItem = ResourceConverter.toItem((InsightsWorkspaceAttributes) resource);
        } else if (itemClass == MapDashboardAttributes.class) {
            resourceItem = ResourceConverter.toItem((MapDashboardAttributes) resource);
        } else if (itemClass == GPAModelAttributes.class) {
            resourceItem = ResourceConverter.toItem((GPAModelAttributes) resource);
        } else if (itemClass == GPAModel.class) {
            resourceItem = ResourceConverter.toItem((GPAModel) resource);
        } else if (itemClass == Design3D.class) {
            resourceItem = ResourceConverter.toItem((Design3D) resource);
        } else if (itemClass == Design3DAttributes.class) {
            resourceItem = ResourceConverter.toItem((Design3DAttributes) resource);
        }
        return resourceItem;
    }

    /**
     * Like the other thin wrappers below, goes through updateCommonAttribute, which sends the
     * common field set.
     */
    public Future<ResponseInfo> updateViewerMap(ViewerMapAttributes viewerMapAttributes) {
        return updateCommonAttribute(viewerMapAttributes);
    }

    /**
     * Data items also send BOUNDINGBOX and EPSGCODE on top of the common fields.
     */
    public Future<ResponseInfo> updateDataItem(final DataItemAttributes dataItemAttributes) {
        return submitESTask(() -> updateResourceDocument(ResourceConverter.toItem(dataItemAttributes),
                getDataUpdateFields()));
    }

    public Future<ResponseInfo> updateGPAModel(GPAModelAttributes gpaModelAttributes) {
        return updateCommonAttribute(gpaModelAttributes);
    }

    public Future<ResponseInfo> updateDesign3D(Design3DAttributes design3DAttributes) {
        return updateCommonAttribute(design3DAttributes);
    }

    public Future<ResponseInfo> updateSceneInfo(SceneInfoAttributes sceneInfoAttributes) {
        return updateCommonAttribute(sceneInfoAttributes);
    }

    public Future<ResponseInfo> updateDashboard(MapDashboardAttributes mapDashboardAttributes) {
        return updateCommonAttribute(mapDashboardAttributes);
    }

    /**
     * An unrecognised object class makes toResourceItem return null, and updateResourceDocument
     * then returns null without sending a request.
     */
    public Future<ResponseInfo> updateCommonAttribute(Object resouce) {
        return submitESTask(() -> updateResourceDocument(toResourceItem(resouce),
                getCommonUpdateFields()));
    }

    public Future<ResponseInfo> updateInsights(InsightsWorkspaceAttributes insightsWorkspaceAttributes) {
        return updateCommonAttribute(insightsWorkspaceAttributes);
    }

    public Future<ResponseInfo> updateNotebook(Notebook notebook) {
        return updateCommonAttribute(notebook);
    }

    /**
     * Converts directly instead of using toResourceItem, because IportalAppAttributes is not one
     * of the classes that method recognises.
     */
    public Future<ResponseInfo> updateIportalApp(IportalAppAttributes iportalAppAttributes) {
        return submitESTask(() -> updateResourceDocument(ResourceConverter.toItem(iportalAppAttributes),
                getCommonUpdateFields()));
    }

    /**
     * Six fields shared by all attribute-only updates; it returns a new array each call, so
     * callers may extend the result.
     */
    private UpdateResourceEntity.ItemField[] getCommonUpdateFields() {
        return new UpdateResourceEntity.ItemField[]{UpdateResourceEntity.ItemField.NAME, UpdateResourceEntity.ItemField.DESCRIPTION,
                UpdateResourceEntity.ItemField.TAGS, UpdateResourceEntity.ItemField.THUMBNAIL, UpdateResourceEntity.ItemField.UPDATETIME,
                UpdateResourceEntity.ItemField.CHECK_STATUS};
    }

    /**
     * Common fields plus spatial extent and coordinate system code, eight fields in all.
     */
    private UpdateResourceEntity.ItemField[] getDataUpdateFields() {
        return ArrayUtils.addAll(this.getCommonUpdateFields(), UpdateResourceEntity.ItemField.BOUNDINGBOX, UpdateResourceEntity.ItemField.EPSGCODE);
    }

    /**
     * Nine fields for full non-service updates; includes RESOURCESUBTYPE, which the service set
     * leaves out.
     */
    private UpdateResourceEntity.ItemField[] getNonServiceUpdateFields() {
        return new UpdateResourceEntity.ItemField[]{UpdateResourceEntity.ItemField.NAME, UpdateResourceEntity.ItemField.DESCRIPTION,
                UpdateResourceEntity.ItemField.RESOURCESUBTYPE, UpdateResourceEntity.ItemField.BOUNDINGBOX,
                UpdateResourceEntity.ItemField.EPSGCODE, UpdateResourceEntity.ItemField.TAGS, UpdateResourceEntity.ItemField.THUMBNAIL,
                UpdateResourceEntity.ItemField.UPDATETIME, UpdateResourceEntity.ItemField.CHECK_STATUS};
    }

    /**
     * Ten fields for services; adds the ENABLE and OFFLINE flags that no other field set contains.
     */
    private UpdateResourceEntity.ItemField[] getServiceUpdateFields() {
        return new UpdateResourceEntity.ItemField[]{UpdateResourceEntity.ItemField.NAME, UpdateResourceEntity.ItemField.DESCRIPTION,
                UpdateResourceEntity.ItemField.BOUNDINGBOX, UpdateResourceEntity.ItemField.EPSGCODE,
                UpdateResourceEntity.ItemField.TAGS, UpdateResourceEntity.ItemField.THUMBNAIL,
                UpdateResourceEntity.ItemField.UPDATETIME, UpdateResourceEntity.ItemField.ENABLE,
                UpdateResourceEntity.ItemField.OFFLINE, UpdateResourceEntity.ItemField.CHECK_STATUS};
    }


    public Future<ResponseInfo> createSceneInfo(SceneInfo sceneInfo) {
        return createResource(sceneInfo, null);
    }

    public Future<ResponseInfo> createDataItem(DataItem dataItem) {
        return createResource(dataItem, null);
    }

    public Future<ResponseInfo> createIportalApp(IportalApp iportalApp) {
        return createResource(iportalApp, null);
    }

    /**
     * Replaces the permission documents of one resource document, whose id is type plus id as in
     * the heat keys; DATA resources must be given IportalDataAuthorizeEntity lists and every other
     * type IportalAuthorizeEntity lists, because of the unchecked casts.
     */
    public Future<ResponseInfo> updatePermission(final ResourceEntity.ResourceType resourceType, final Integer resourceId, final List<? extends IportalAuthorizeEntityBase> authorizeSetting) {
        return submitESTask(() -> {
            String key = resourceType.toString() + resourceId;
            String url = getPermissionsUrl(key, jsonSuffix);
            List<?> entities = null;
            if (ResourceEntity.ResourceType.DATA.equals(resourceType)) {
                entities = ResourceConverter.fromDataPermissionTo((List<IportalDataAuthorizeEntity>) authorizeSetting);
            } else {
                entities = ResourceConverter.to((List<IportalAuthorizeEntity>) authorizeSetting);
            }
            ResponseInfo responseInfo = sendRequest(url, entities, "PUT");
            if (!responseInfo.isStatusOK()) {
                logger.warn("update permission documents {} failed.", key);
            }
            return responseInfo;
        });
    }

    /**
     * Deletes permission documents across resources that match an authorized entity; each filter
     * is added to the query only when it is given, so passing all three as empty sends the DELETE
     * with no filter.
     */
    public Future<ResponseInfo> deleteResourcePermissions(IportalAuthorizeEntityBase.EntityType entityType, String entityName, Integer entityId) {
        return submitESTask(() -> {
            String url = getDeletePermissionsUrl(jsonSuffix);
            if (entityType != null) {
                url = UrlTool.addOrUpdateUrlParam(url, "entityType", entityType.name());
            }
            if (StringUtils.isNotBlank(entityName)) {
                url = UrlTool.addOrUpdateUrlParam(url, "entityName", entityName);
            }
            if (entityId != null) {
                url = UrlTool.addOrUpdateUrlParam(url, "entityId", entityId.toString());
            }
            ResponseInfo responseInfo = sendRequest(url, null, "DELETE");
            if (!responseInfo.isStatusOK()) {
                logger.debug("delete resource permissions by authorizeEntity({},{},{}) failed.", entityType, entityName, entityId);
            }
            return responseInfo;
        });
    }


    /**
     * Splits the ids into groups of batchSize, sends one DELETE per group in parallel on the pool,
     * and blocks until every group has finished; an empty list or null type returns at once.
     */
    public void deleteResources(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds) {
        if (CollectionUtils.isEmpty(resourceIds) || resourceType == null) {
            return;
        }
        // 分组后分批删除
        List<List<Integer>> resourceIdsGroup = fixedGrouping(resourceIds);
        CountDownLatch cdl = new CountDownLatch(resourceIdsGroup.size());
        for (List<Integer> partResourceIds : resourceIdsGroup) {
            this.executorService.submit(() -> {
                // The document id list is appended as a JSON array after "?docIds=", e.g. ids 1
                // and 2 of a type whose toString is "MAP" give ?docIds=["MAP1","MAP2"].
                String url = getResourcedocsUrl(jsonSuffix) + "?docIds=";
                List<String> docIds = new ArrayList<>();
                for (Integer id : partResourceIds) {
                    docIds.add(resourceType.toString() + id);
                }
                String docIdsJson = JsonConverter.toJson(docIds);
                ResponseInfo responseInfo = sendRequest(url + docIdsJson, null, "DELETE");
                if (!responseInfo.isStatusOK()) {
                    logger.warn("delete resource documents {} failed.", docIdsJson);
                }
                // Each group task counts down once after its request, so await returns only after
                // all groups have been attempted.
                cdl.countDown();
            });
        }

        try {
            // Blocks the caller until the latch reaches zero; an interrupt ends the wait early and
            // sets the thread's interrupt flag again.
            cdl.await();
        } catch (InterruptedException e) {
            logger.error("{} thread is interrupted", Thread.currentThread().getName(), e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Cuts the list into consecutive chunks of batchSize with a shorter last chunk, e.g. 450 items
     * give 0 to 200, 200 to 400 and 400 to 450; the chunks are subList views of the source, so the
     * source must not be resized while they are used.
     */
    public static <T> List<List<T>> fixedGrouping(List<T> source) {
        if (CollectionUtils.isEmpty(source)) {
            return new ArrayList<>();
        }

        List<List<T>> result = new ArrayList<>();
        int remainder = source.size() % batchSize;  //(先计算出余数)
        int number = source.size() / batchSize;  //(再计算出商)
        for (int i = 0; i < number; i++) {
            List<T> value = source.subList(i * batchSize, (i + 1) * batchSize);
            result.add(value);
        }
        if (remainder > 0) {
            List<T> value = source.subList(number * batchSize, number * batchSize + remainder);
            result.add(value);
        }
        return result;
    }

    /**
     * Ids of zero or below are ignored; a valid id is sent through the batched delete path as a
     * one-element list.
     */
    public void deleteResource(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        if (resourceId == null || resourceId <= 0 || resourceType == null) {
            return;
        }
        deleteResources(resourceType, Arrays.asList(resourceId));
    }

    /**
     * Removes the documents of all resources owned by the given users with one DELETE whose
     * usernames go in the query as a JSON array.
     */
    public Future<ResponseInfo> deleteResourcesByUsers(List<String> usernames) {
        if (CollectionUtils.isEmpty(usernames)) {
            return null;
        }
        return submitESTask(() -> {
            String url = getResourceDocsUsersUrl(jsonSuffix) + "?usernames=";
            String usernamesJson = JsonConverter.toJson(usernames);
            ResponseInfo responseInfo = sendRequest(url + usernamesJson, null, "DELETE");
            if (!responseInfo.isStatusOK()) {
                logger.warn("delete resource documents by users {} failed.", usernamesJson);
            }
            return responseInfo;
        });
    }

    /**
     * Indexes one document synchronously on the caller's thread; a failure is logged when the HTTP
     * status is not OK, or when it is OK but the body's MethodResult reports no success, and the
     * raw response is returned in both cases.
     */
    @SuppressWarnings("squid:S2583")
    public ResponseInfo createResource(ResourceItem resourceItem) {
        ResponseInfo result = sendRequest(getResourcedocsUrl(jsonSuffix), resourceItem, "POST");
        if (!result.isStatusOK()) {
            logger.warn("index resource document {} failed.", resourceItem.id);
        } else {
            MethodResult methodResult = JsonConverter.parseJson(result.responseEntity, MethodResult.class);
            if (!methodResult.isSucceed()) {
                logger.warn("index resource document {} failed.", resourceItem.id);
            }
        }
        return result;
    }

    /**
     * Indexes many documents in one POST; a bad status or an unsuccessful MethodResult triggers
     * one retry when wantRetry is true. A success can still carry a customResult whose errorMsg
     * and indexFailedResIds describe documents that were not indexed, and those are only logged.
     */
    public ResponseInfo batchCreateResource(List<ResourceItem> resourceItems, boolean wantRetry) {
        ResponseInfo res = sendRequest(getBatchAddResourcedocsUrl(jsonSuffix), resourceItems, "POST");
        if (!res.isStatusOK()) {
            logger.warn("index resource document failed. Try again.");
            ResponseInfo tempInfo = retryBatchCreate(resourceItems, wantRetry);
            // Without a retry, retryBatchCreate returns null and the first response is returned
            // instead.
            return tempInfo == null ? res : tempInfo;
        }
        MethodResult result = JsonConverter.parseJson(res.responseEntity, MethodResult.class);
        if (!result.isSucceed()) {
            logger.warn("index resource document failed. error message: {}", (result.getError() != null ? result.getError().getErrorMsg() : "") + "Try again.");
            ResponseInfo tempInfo = retryBatchCreate(resourceItems, wantRetry);
            return tempInfo == null ? res : tempInfo;
        } else if (result.isSucceed() && result.getCustomResult() != null) {
            // Expects the custom result to be a JSON object holding an errorMsg entry; an empty
            // message means no document failed.
            JSONObject jsonObject = (JSONObject) result.getCustomResult();
            if (StringUtils.isNotEmpty(jsonObject.get("errorMsg").toString())) {
                logger.warn("index resource document failed. error message: {}", jsonObject.get("errorMsg").toString() +
                        "resource ids : " + JSON.toJSONString(jsonObject.get("indexFailedResIds")));
            }

        }

        return res;
    }

    /**
     * Makes the one retry by calling batchCreateResource with wantRetry false, so there are at
     * most two attempts; if the retry also fails, the ids of all submitted items are logged.
     */
    private ResponseInfo retryBatchCreate(List<ResourceItem> resourceItems, boolean retry) {
        if (!retry) {
            return null;
        }
        ResponseInfo secondRes = batchCreateResource(resourceItems, false);
        // The checks short-circuit in this order, so the body is parsed only when the status is OK
        // and the text is valid JSON.
        if (!secondRes.isStatusOK() || !isValidJson(secondRes.responseEntity)
                || !JsonConverter.parseJson(secondRes.responseEntity, MethodResult.class).isSucceed()) {
            JSONArray jsonArray = new JSONArray();
            for (ResourceItem item : resourceItems) {
                jsonArray.add(item.id);
            }
            logger.warn("retry index resource document failed. resource ids : " +
                    jsonArray.toJSONString());

        }
        return secondRes;
    }

    /**
     * Builds the document on the pool thread, starts dirIds as a new empty list and fills it from
     * the mappings before indexing.
     */
    public Future<ResponseInfo> createResource(Object resourceObj, List<DirIdResIdMapping> dirIdResIdMappings) {
        return submitESTask(() -> {
            ResourceItem item = toResourceItem(resourceObj);
            item.dirIds = new ArrayList<>();
            fillDirIds(item, dirIdResIdMappings);
            return createResource(item);
        });
    }

    /**
     * Converts every resource and adds its directory ids and favorite data from the map keyed by
     * resource id; a resource with no entry gets a default ResourceAdditionalAttributes. The map
     * itself must not be null, and the batch is sent with one retry allowed.
     */
    public Future<ResponseInfo> batchCreateResource(List<?> allResourceList, Map<Integer,
            ResourceAdditionalAttributes> resourceIdResourceAdditionalAttributeMap) {
        return submitESTask(() -> {
            List<ResourceItem> items = new ArrayList<>();
            for (Object resourceObj : allResourceList) {
                ResourceItem item = toResourceItem(resourceObj);
                item.dirIds = new ArrayList<>();
                ResourceAdditionalAttributes resourceAdditionalAttributes = resourceIdResourceAdditionalAttributeMap.getOrDefault(item.resourceId, new ResourceAdditionalAttributes());
                fillDirIds(item, resourceAdditionalAttributes.dirIdResIdMapping);
                item.favoriteCount = resourceAdditionalAttributes.favoriteCount;
                item.favoriteUsers = resourceAdditionalAttributes.favoriteUsers;
                items.add(item);
            }
            return batchCreateResource(items, true);
        });
    }

    /**
     * Runs synchronously on the caller's thread and is not gated by isEnabled; with retry on, it
     * can make up to four HTTP calls: two attempts, each of which may be resent once after a 401.
     */
    @SuppressWarnings("squid:S2583")
    public MethodResult batchIndexAccessRecords(final List<ResourceAccessRecord> accessRecords) {
        return this.sendAccessRecords(accessRecords, true);
    }

    /**
     * @param wantRetry     进行 retry 操作
     */
    private MethodResult sendAccessRecords(final List<ResourceAccessRecord> accessRecords, boolean wantRetry) {
        // Returned as it is when the response is OK but its body is blank or not valid JSON, since
        // it is replaced only by a parsed result or by the retry's result.
        MethodResult methodResult = new MethodResult();
        String url = getAccessRecordsUrl(jsonSuffix);
        String resultUrl = url;
        boolean isGateway = StringUtils.contains(url, "/gateway/catalog");
        if (isGateway) {
            String token = getCachedToken();
            resultUrl = url + "?token=" + token;
        }
        ResponseInfo res = sendRequest(resultUrl, accessRecords, "POST");
        if (isGateway && res.statusCode == unauthorizedStatusCode) {
            String token = refreshCachedToken();
            resultUrl = url + "?token=" + token;
            res = sendRequest(resultUrl, accessRecords, "POST");
        }
        if (!res.isStatusOK()) {
            //当索引失败时，进行重试操作
            logger.warn("index resource access record failed. Try again.");
            // A non-OK status after any token refresh sends the records again through
            // retrySendAccessRecords.
            methodResult = retrySendAccessRecords(accessRecords, wantRetry);
        } else {
            String resEntity = res.responseEntity;
            if (isValidJson(resEntity)) {
                methodResult = JsonConverter.parseJson(resEntity, MethodResult.class);
                //当索引失败时进行重试操作
                if (!methodResult.isSucceed()) {
                    HttpError error = methodResult.getError();
                    logger.warn("index resource access record failed. error message: {}",
                            error != null ? error.getErrorMsg() : "Try again.");
                    methodResult = retrySendAccessRecords(accessRecords, wantRetry);
                }
            }
        }
        return methodResult;

    }

    /**
     * With wantRetry false it returns a new empty MethodResult without a request; otherwise it
     * sends once more with retries turned off, so the recursion stops after one extra level.
     */
    private MethodResult retrySendAccessRecords(List<ResourceAccessRecord> accessRecords, boolean wantRetry) {
        MethodResult methodResult = new MethodResult();
        if (wantRetry) {
            methodResult = sendAccessRecords(accessRecords, false);
            if (!methodResult.isSucceed()) {
                logger.warn("retry index resource access record failed !");
            }
        }
        return methodResult;
    }


    /**
     * Runs asynchronously, so the caller gets a Future that may still be pending, or null when
     * disabled or when type or ids are missing; the ids go in the query as a JSON array.
     */
    public Future<ResponseInfo> deleteAccessRecords(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds) {
        if (resourceType == null || CollectionUtils.isEmpty(resourceIds)) {
            return null;
        }
        return executeTask(() -> {
            String url = getAccessRecordsUrl(jsonSuffix);
            url = url + "?resourceType=" + resourceType.name() + "&resourceIds=" + JsonConverter.toJson(resourceIds);
            ResponseInfo res = sendRequest(url, null, "DELETE");
            if (!res.isStatusOK()) {
                logger.warn("delete resource access records failed. resourceType : {}, resourceIds : {}",
                        resourceType, resourceIds);
            }
            return res;
        }, true);
    }

    /**
     * Asynchronous like deleteAccessRecords; removes records older than the given time and rejects
     * null or negative values by returning null.
     */
    public Future<ResponseInfo> deleteAccessRecordsByTime(Long beforeTime) {
        if (beforeTime == null || beforeTime < 0) {
            return null;
        }
        return executeTask(() -> {
            String url = getAccessRecordsCleanupUrl(jsonSuffix);
            url = url + "?beforeTime=" + beforeTime;
            ResponseInfo res = sendRequest(url, null, "DELETE");
            if (!res.isStatusOK()) {
                logger.warn("delete resource access records (before time {}) failed.", beforeTime);
            }
            return res;
        }, true);
    }


    /**
     * Blank text counts as invalid; multiple top-level JSON values in one string are accepted.
     */
    private static boolean isValidJson(String text) {
        return StringUtils.isNotBlank(text) && JSONValidator.from(text).setSupportMultiValue(true).validate();
    }

    /**
     * Returns per-interval access counts for a resource type; a null or negative bound is treated
     * as 0, and the request is made only when the end is after the start and the type is in
     * supportedResourceTypes.
     */
    public List<ResourceAccessCountPerHour> summarizeResVisitCountPerHour(String resourceType,
                                                                          Long statStartTime,
                                                                          Long statEndTime,
                                                                          ChangeParameter.IntervalType intervalType,
                                                                          List<Integer> resourceIds) {
        // Maps null and negative values to 0 so a missing bound becomes the epoch, e.g. start null
        // and end 5000 gives the range 0 to 5000.
        ToLongFunction<Long> removeNegative = value -> (value == null || value < 0) ? 0 : value;
        long statStartTimeMs = removeNegative.applyAsLong(statStartTime);
        long statEndTimeMs = removeNegative.applyAsLong(statEndTime);
        final List<ResourceAccessCountPerHour> dataList = new ArrayList<>();
        if (statEndTimeMs > statStartTimeMs && supportedResourceTypes.contains(resourceType)) {
            // submitESTask waits for this task, so dataList is already filled, or left empty on
            // failure, when the method returns it.
            submitESTask(() -> {
                String url = getAccessRecordsSummarizeUrl(jsonSuffix) + "?resourceType=" + resourceType;
                url = url + "&statStartTime=" + statStartTimeMs + "&statEndTime=" + statEndTimeMs;
                if (intervalType != null) {
                    url = url + "&intervalType=" + intervalType.name();
                }
                if (CollectionUtils.isNotEmpty(resourceIds)) {
                    // Ids are joined with commas, not sent as JSON, e.g. [3, 7] becomes
                    // resourceIds=3,7.
                    url = url + "&resourceIds=" + resourceIds.stream().map(Object::toString).collect(Collectors.joining(","));
                }
                ResponseInfo res = sendRequest(url, null, "GET");
                if (!res.isStatusOK()) {
                    logger.warn("summarizeResVisitCountPerHour failed.");
                } else {
                    dataList.addAll(JSON.parseArray(res.responseEntity, ResourceAccessCountPerHour.class));
                }
                return res;
            });
            return dataList;
        } else {
            return dataList;
        }
    }

    /**
     * Returns an empty page carrying the search parameter when the parameter or its type is null,
     * when search is disabled, or when the call fails; on success the page parsed from the
     * response replaces it.
     */
    public Page<ResVisitorInfo> getResVisitors(ResVisitorParameter resVisitorParameter) {
        // The AtomicReference lets the lambda replace the result page; because submitESTask waits,
        // the replacement is visible to the return below.
        AtomicReference<Page<ResVisitorInfo>> result = new AtomicReference<>(new Page<>());
        result.get().setSearchParameter(resVisitorParameter);

        if (resVisitorParameter == null || resVisitorParameter.resourceType == null) {
            return result.get();
        }

        submitESTask(() -> {
            String url = getAccessRecordsVisitorsUrl(jsonSuffix) + "?resVisitorParameter=" +
                    JsonConverter.toJson(resVisitorParameter);
            ResponseInfo res = sendRequest(url, null, "GET");
            if (!res.isStatusOK()) {
                logger.debug(res.responseEntity);
            } else {
                result.set(JSON.parseObject(res.responseEntity, new TypeReference<Page<ResVisitorInfo>>() {
                }));
            }
            return res;
        });
        return result.get();
    }

    /**
     * Returns the server's byte count, or null when disabled, on failure, or when the body is not
     * made only of digits.
     */
    public Long getResourceAccessRecordDiskUsage() {
        AtomicReference<Long> result = new AtomicReference<>();
        submitESTask(() -> {
            String url = getAccessRecordDiskUsageUrl(jsonSuffix);
            ResponseInfo res = sendRequest(url, null, "GET");
            if (!res.isStatusOK()) {
                logger.debug(res.responseEntity);
            } else {
                String strLongNumber = res.responseEntity;
                if (StringUtils.isNumeric(strLongNumber)) {
                    result.set(Long.valueOf(strLongNumber));
                }
            }
            return res;
        });

        return result.get();
    }

    /**
     * Same pattern as getResVisitors: the whole parameter object is sent as JSON in the query, and
     * an empty page holding the parameter is returned unless a response is parsed.
     */
    public Page<ResourceAccessRecord> searchAccessRecords(ResVisitDetailParameter resVisitDetailParameter) {
        AtomicReference<Page<ResourceAccessRecord>> result = new AtomicReference<>(new Page<>());
        result.get().setSearchParameter(resVisitDetailParameter);

        if (resVisitDetailParameter == null || resVisitDetailParameter.resourceType == null) {
            return result.get();
        }

        submitESTask(() -> {
            String url = getAccessRecordsUrl(jsonSuffix) + "?resVisitDetailParameter=" +
                    JsonConverter.toJson(resVisitDetailParameter);
            ResponseInfo res = sendRequest(url, null, "GET");
            if (!res.isStatusOK()) {
                logger.debug(res.responseEntity);
            } else {
                result.set(JSON.parseObject(res.responseEntity, new TypeReference<Page<ResourceAccessRecord>>() {
                }));
            }
            return res;
        });
        return result.get();
    }

    /**
     * Synchronous and not gated by isEnabled; the new name is the PUT body, and an empty
     * MethodResult is returned when any argument is null or the response is not OK JSON.
     */
    public MethodResult updateResourceNameOfAccessRecord(ResourceEntity.ResourceType resourceType, Integer resourceId, String resourceName) {
        MethodResult methodResult = new MethodResult();

        if (ObjectUtils.anyNull(resourceType, resourceId, resourceName)) {
            return methodResult;
        }

        String url = getUpdateResourceNameOfAccessRecordUrl(resourceType, resourceId, jsonSuffix);
        ResponseInfo res = sendRequest(url, resourceName, "PUT");
        if (res.isStatusOK()) {
            String resEntity = res.responseEntity;
            if (isValidJson(resEntity)) {
                methodResult = JsonConverter.parseJson(resEntity, MethodResult.class);
                //当更新失败时
                if (!methodResult.isSucceed()) {
                    HttpError error = methodResult.getError();
                    logger.debug("Update resource name of access record failed. error message: {}",
                            error != null ? error.getErrorMsg() : "");
                }
            }
        }
        return methodResult;
    }


    /**
     * A personal mapping sets the single personalDirId, so with several the last one wins, while
     * every other mapping is appended to dirIds; item.dirIds must already be a list and a null
     * mapping list adds nothing.
     */
    private void fillDirIds(ResourceItem item, List<DirIdResIdMapping> dirIdResIdMappings) {
        if (dirIdResIdMappings != null) {
            for (DirIdResIdMapping dirIdResIdMapping : dirIdResIdMappings) {
                if (dirIdResIdMapping.isPersonal) {
                    item.personalDirId = dirIdResIdMapping.dirId;
                } else {
                    item.dirIds.add(dirIdResIdMapping.dirId);
                }
            }
        }
    }

    /**
     * Sends a partial update naming the fields to overwrite from the given item; it returns null
     * without a request when no fields are given or the item or its id is missing.
     */
    private ResponseInfo updateResourceDocument(ResourceItem resourceItem, UpdateResourceEntity.ItemField[] updateFields) {
        if (ArrayUtils.isEmpty(updateFields) || resourceItem == null || resourceItem.id == null) {
            return null;
        }
        UpdateResourceEntity updateResourceEntity = new UpdateResourceEntity();
        updateResourceEntity.item = resourceItem;
        updateResourceEntity.updateFields = updateFields;
        String url = getResourcedocUrl(resourceItem.id, jsonSuffix);
        ResponseInfo result = sendRequest(url, updateResourceEntity, "PUT");
        if (!result.isStatusOK()) {
            logger.warn("update resource document {} failed.", resourceItem.id);
        }
        return result;
    }

    /**
     * Performs one blocking HTTP call with the shared client and never throws for request
     * failures: an exception is logged, and the returned ResponseInfo keeps its default status and
     * entity, which callers check through isStatusOK.
     */
    private ResponseInfo sendRequest(String url, Object body, String method) {
        HttpUriRequest request = UrlTool.createHttpUriRequest(url, body, method);
        HttpResponse response = null;
        ResponseInfo result = new ResponseInfo();
        try {
            response = httpClient.execute(request);

            result.statusCode = response.getStatusLine().getStatusCode();
            // Reads the whole body as UTF-8 before the finally block closes the response and
            // releases its connection.
            result.responseEntity = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.warn("Exception message is {}, when request url is {}.", e.getMessage(), url);
        } finally {
            HttpClientUtils.closeQuietly(response);
        }
        return result;
    }

    public String getResourcedocsUrl(String postfix) {
        return searchRoot + catalogPath + "/resourcedocs" + postfix;
    }

    public String getBatchAddResourcedocsUrl(String postfix) {
        return searchRoot + catalogPath + "/resourcedocs/batchadd" + postfix;
    }

    public String getResourceDocsUsersUrl(String postfix) {
        return searchRoot + catalogPath + "/resourcedocs/users" + postfix;
    }

    /**
     * The document id is inserted unencoded, so it must already be safe as a URL path segment.
     */
    public String getResourcedocUrl(String docId, String postfix) {
        return searchRoot + catalogPath + "/resourcedocs/" + docId + postfix;
    }

    public String getPermissionsUrl(String docId, String postfix) {
        return searchRoot + catalogPath + "/resourcedocs/" + docId + "/permissiondocs" + postfix;
    }

    public String getDeletePermissionsUrl(String postfix) {
        return searchRoot + catalogPath + "/resourcedocs/permissiondocs" + postfix;
    }

    public String getResourceHeatUpdateUrl(String postfix) {
        return searchRoot + catalogPath + "/resourcedocs/heatlevel" + postfix;
    }

    public String getResourceDirIdUpdateUrl(String postfix) {
        return searchRoot + catalogPath + "/resourcedocs/dirid" + postfix;
    }

    public String getResourceCheckStatusUpdateUrl(String postfix) {
        return searchRoot + catalogPath + "/resourcedocs/checkstatus" + postfix;
    }

    public String getAccessRecordsUrl(String postfix) {
        return searchRoot + catalogPath + "/access-records" + postfix;
    }

    public String getAccessRecordsCleanupUrl(String postfix) {
        return searchRoot + catalogPath + "/access-records/cleanup" + postfix;
    }

    public String getAccessRecordsSummarizeUrl(String postfix) {
        return searchRoot + catalogPath + "/access-records/summarize" + postfix;
    }

    public String getAccessRecordsVisitorsUrl(String postfix) {
        return searchRoot + catalogPath + "/access-records/visitors" + postfix;
    }

    public String getAccessRecordDiskUsageUrl(String postfix) {
        return searchRoot + catalogPath + "/access-records/disk-usage" + postfix;
    }

    /**
     * Path holds the resource type string and id, e.g.
     * ".../access-records/MAP/12/resource-name.json" for a type whose toString is "MAP".
     */
    public String getUpdateResourceNameOfAccessRecordUrl(ResourceEntity.ResourceType resourceType, Integer
            resourceId, String postfix) {
        return searchRoot + catalogPath + "/access-records/" + resourceType + "/" + resourceId + "/resource-name" + postfix;
    }

    public String getIndexUrl(String postfix) {
        return searchRoot + catalogPath + "/index" + postfix;
    }

    public String getUpdateResourcesOwnerUrl(String postfix) {
        return searchRoot + catalogPath + "/resourcedocs/resource-owner" + postfix;
    }

    /**
     * Deletes the index, then creates it again at the same admin URL; creation is tried only after
     * a delete that returned a non-blank successful MethodResult, and the method returns true only
     * when both steps succeed.
     */
    public boolean recreatePortalIndex() {
        String url = getIndexUrl(jsonSuffix);
        url = url + "?isAdmin=true";
        ResponseInfo res = sendRequest(url, null, "DELETE");
        if (res.isStatusOK() && !StringUtils.isBlank(res.responseEntity)) {
            MethodResult result = JsonConverter.parseJson(res.responseEntity, MethodResult.class);
            if (result.isSucceed()) {
                logger.info("When recreating portal index, delete old portal index successfully.");
                res = sendRequest(url, null, "POST");
                if (res.isStatusOK() && !StringUtils.isBlank(res.responseEntity)) {
                    result = JsonConverter.parseJson(res.responseEntity, MethodResult.class);
                    if (result.isSucceed()) {
                        logger.info("When recreating portal index, create portal index successfully.");
                        return true;
                    }
                }
                logger.warn("When recreating portal index, failed to create portal index.");
                return false;
            }
        }
        // Also reached when the delete returned OK with a blank body or an unsuccessful result,
        // since those paths fall through to here.
        logger.warn("When recreating portal index, failed to delete old portal index.");
        return false;
    }

    /**
     * Static and synchronized on the class; it makes a new token when the cache holds no token or
     * time, or when the token is over one hour old, and otherwise returns the cached one.
     */
    private static synchronized String getCachedToken() {
        if (tokenCache == null || StringUtils.isBlank(tokenCache.getKey()) || tokenCache.getValue() == null || (System.currentTimeMillis() - tokenCache.getValue() > TimeUnit.HOURS.toMillis(1))) {
            tokenCache = new DefaultKeyValue<>(generateProxyToken(), System.currentTimeMillis());
        }
        return tokenCache.getKey();
    }

    /**
     * Asks for a token lasting 60 minutes, matching the one-hour cache age in getCachedToken, for
     * a user name made of a fixed prefix and this host's IP.
     */
    private static String generateProxyToken() {
        GenerateTokenPostParameter postParameter = new GenerateTokenPostParameter();
        postParameter.clientType = ClientIdentifyType.NONE;
        postParameter.expiration = TimeUnit.HOURS.toMinutes(1);
        postParameter.userName = "iportal-proxy-" + Tool.getLocalHostIP();
        return tokenUtil.generateToken(postParameter);
    }

    /**
     * Locks the same class monitor that getCachedToken uses, so reloading the signing key,
     * clearing the cached token and generating a new one happen as one step for other threads.
     */
    private String refreshCachedToken() {
        synchronized (ResourceESMessenger.class) {
            String key = ProxyServlet.getPropertiesComponent().getTokenKey();
            tokenUtil.setTokenKey(key);
            // Blanking the key forces the following getCachedToken call to generate a token with
            // the newly set key.
            tokenCache.setKey(null);

            return getCachedToken();
        }
    }

    /**
     * Moves the ownership recorded in resource documents from one user to another with one PUT; a
     * blank name on either side returns null without a request.
     */
    public Future<ResponseInfo> updateResourcesOwner(String srcUserName, String targetUserName) {
        if (StringUtils.isAnyBlank(srcUserName, targetUserName)) {
            return null;
        }
        ResourceMigrationParameter parameter = new ResourceMigrationParameter(srcUserName, targetUserName);
        return submitESTask(() -> {
            String url = getUpdateResourcesOwnerUrl(jsonSuffix);
            ResponseInfo responseInfo = sendRequest(url, parameter, "PUT");
            if (!responseInfo.isStatusOK()) {
                logger.debug("Update resources's userName failed. Failed resources and userName infos: {}",
                        JsonConverter.toJson(parameter));
            }
            return responseInfo;
        });
    }
}
