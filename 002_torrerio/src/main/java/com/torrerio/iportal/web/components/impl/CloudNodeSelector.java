/*
 * Chooses or creates a named microservice node to host a service of a given type. selectNode takes
 * the first configured strategy, or a default one built from an environment variable. It then
 * lists the existing nodes whose names start with "Portal-" plus the strategy id through the
 * messenger. Finally it either reuses one of those nodes or asks the node-create endpoint for a
 * new node named "Portal-<id>-<index>". Both remote calls take their URLs from CloudUrlManager, so
 * setCloudUrlManager must be called before selectNode. Defaults filled into a configured strategy
 * are written into that shared strategy object, so they persist across calls.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.datapublishment.CloudUrlManager;
import com.torrerio.server.config.IportalCloudNodeSelectStrategy;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class CloudNodeSelector {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(CloudNodeSelector.class, resourceManager);

    /**
     * Strategy id used when none is configured or the configured one is blank; it also becomes the
     * alias fallback.
     */
    private static final String defaultStrategyId = "DEFAULT";
    /**
     * Node cap used when the strategy's max is null or not positive, and when the environment
     * variable is absent or not positive.
     */
    private static final Integer defaultMaxNodeCount = 2;
    /**
     * Read only when no strategy is configured at all.
     */
    public static final String ENV_MAX_NODECOUNT = "MAX_SERVICE_NODE_COUNT";

    private static final String nodeNameKey = "nodeName";
    private static final String separator = "-";
    /**
     * Node names are built as nodePrefix + strategy id + separator + index, for example
     * "Portal-DEFAULT-1", and fetchNodeNames keeps only names starting with nodePrefix + id.
     */
    private static final String nodePrefix = "Portal-";

    private List<IportalCloudNodeSelectStrategy> strategies;
    private CloudUrlManager cloudUrlManager;
    /**
     * Default messenger for both the list and create calls; replaceable through
     * setRemoteIserverMessenger.
     */
    private RemoteIserverMessenger messenger = new RemoteIserverMessenger();
    private SecureRandom random = new SecureRandom();

    /**
     * Maps DataServiceType names to the service type strings sent when creating a node; filled
     * once by the constructor.
     */
    private Map<String, String> serviceTypeAliases = null;

    public CloudNodeSelector() {
        initServiceTypeAliases();
    }

    private void initServiceTypeAliases() {
        serviceTypeAliases = new HashMap<>();
        serviceTypeAliases.put(DataServiceType.RESTMAP.toString(), "map-rest");
        serviceTypeAliases.put(DataServiceType.RESTDATA.toString(), "data-rest");
        serviceTypeAliases.put(DataServiceType.RESTREALSPACE.toString(), "3D-rest");
        serviceTypeAliases.put(DataServiceType.RESTSPATIALANALYST.toString(), "spatialAnalyst-rest");
        serviceTypeAliases.put(DataServiceType.RESTTRANSPORTATIONANALYST.toString(), "transportNetworkAnalyst-rest");
        serviceTypeAliases.put(DataServiceType.RESTTRAFFICTRANSFERANALYST.toString(), "trafficTransferAnalyst-restjsr");
        serviceTypeAliases.put(DataServiceType.REST_NETWORKANALYST3D.toString(), "networkAnalyst3D-rest");
    }

    public void setIportalCloudNodeSelectStrategies(List<IportalCloudNodeSelectStrategy> strategies) {
        // Copies the list so later changes to the caller's list do not affect selection, though
        // the strategy objects themselves are shared.
        this.strategies = new ArrayList<>(strategies);
    }

    public void setCloudUrlManager(CloudUrlManager cloudUrlMgr) {
        this.cloudUrlManager = cloudUrlMgr;
    }

    protected void setRemoteIserverMessenger(RemoteIserverMessenger serverMessenger){
        this.messenger = serverMessenger;
    }

    /**
     * Returns the chosen node name, or null when node creation fails or, in SERVICETYPE mode, when
     * no mapper row contains serviceType; throws IllegalStateException when the node list cannot
     * be fetched.
     */
    public String selectNode(String serviceType) {
        String selectNode = null;
        IportalCloudNodeSelectStrategy strategy = getConfiguredStrategy();
        // A missing mode is stored as RANDOM on the strategy object itself, so later calls see it
        // already set.
        if(strategy.selectMode == null){
            strategy.selectMode = IportalCloudNodeSelectStrategy.SelectMode.RANDOM;
        }
        List<String> existedNodes = fetchNodeNames(strategy.id);
        switch (strategy.selectMode) {
            case SERVICETYPE:
                // Each mapper row is a node slot whose index is the row number; the loop visits
                // every row, so when several rows contain serviceType each gets its node created
                // if absent and the last matching row's name is returned.
                for (int idx = 0; idx < strategy.mapper.length; idx++) {
                    String[] mapper = strategy.mapper[idx];
                    if (ArrayUtils.contains(mapper, serviceType)) {
                        String nodeName = nodePrefix + strategy.id + separator + idx;
                        if (!existedNodes.contains(nodeName)) {
                            selectNode = createNode(strategy.id, idx, mapper);
                        }else{
                            selectNode = nodeName;
                        }
                    }
                }
                break;
            case RANDOM:
            default:
                // Random mode fills up to max nodes before reusing: with max 2 and only
                // Portal-DEFAULT-0 present, Portal-DEFAULT-1 is created; once two exist, one is
                // picked uniformly at random.
                if(existedNodes.size() >= strategy.max){
                    selectNode = existedNodes.get(random.nextInt(existedNodes.size()));
                }else {
                    // The new node's index is the number of existing nodes, and a null mapper
                    // makes it accept all service types.
                    selectNode = createNode(strategy.id, existedNodes.size(), null);
                }
                break;
        }

        return selectNode;
    }

    /**
     * Returns the names of existing nodes carrying this strategy's prefix, possibly an empty list;
     * a non-OK status, blank body, body not starting with "{" or missing "list" key is logged and
     * throws IllegalStateException.
     */
    private List<String> fetchNodeNames(String strategyId) {
        String nodeListUrl = cloudUrlManager.getNodeListUrl();
        RemoteIserverResponseInfo response = messenger.execute(nodeListUrl, null, "GET");
        String responseEntity = response.getResponseEntity();
        if(response.isStatusOK() && StringUtils.isNotBlank(responseEntity) && responseEntity.startsWith("{") && JSONObject.parseObject(responseEntity).containsKey("list")){
            JSONArray nodes = JSONObject.parseObject(responseEntity).getJSONArray("list");
            String prefix = nodePrefix + strategyId;
            List<String> nodeNames = new ArrayList<>();
            if(!nodes.isEmpty()){
                for(int idx=0;idx<nodes.size();idx++){
                    JSONObject node = nodes.getJSONObject(idx);
                    if (node.getString(nodeNameKey).startsWith(prefix)) {
                        nodeNames.add(node.getString(nodeNameKey));
                    }
                }
            }

            return nodeNames;
        }else{
            logger.warn("Get microservice nodes failed. Url is {}. Response is {}", nodeListUrl,responseEntity);
            throw new IllegalStateException("Get microservice nodes failed.");
        }
    }

    /**
     * POSTs the node name and its service types; returns the name only when the status is OK and
     * the body's isSucceed is true, otherwise null.
     */
    private String createNode(String strategyId, int index, String[] mapper) {
        String nodeName = nodePrefix + strategyId + separator + index;
        String nodeCreateUrl = cloudUrlManager.getNodeCreateUrl();
        JSONObject params = new JSONObject();
        params.put(nodeNameKey, nodeName);
        JSONArray serviceTypes = new JSONArray();
        List<String> serverSTypeList = resolveServiceTypeAliases(mapper);
        // A null or empty mapper, as in random mode, yields the single type "all".
        if(serverSTypeList.isEmpty()){
            serviceTypes.add("all");
        }else{
            serviceTypes.addAll(serverSTypeList);
        }
        params.put("serviceTypes", serviceTypes);

        RemoteIserverResponseInfo response = messenger.execute(nodeCreateUrl, params, "POST");
        JSONObject result = JSON.parseObject(response.getResponseEntity());
        if (response.isStatusOK() && result.containsKey("isSucceed") && result.getBooleanValue("isSucceed")) {
            return nodeName;
        }
        return null;
    }

    /**
     * Translates each mapper entry through serviceTypeAliases, so an entry with no alias
     * contributes null; null or empty input returns an empty list.
     */
    private List<String> resolveServiceTypeAliases(String[] mapper) {
        List<String> serverSTypeList = new ArrayList<>();
        if(mapper != null && mapper.length>0){
            for(String s : mapper){
                serverSTypeList.add(serviceTypeAliases.get(s));
            }
        }
        return serverSTypeList;
    }

    /**
     * Returns a fresh default when no strategies are set; otherwise it fills the first strategy in
     * place, and because the alias check runs after the id check, a blank id and blank alias both
     * end up as DEFAULT.
     */
    private IportalCloudNodeSelectStrategy getConfiguredStrategy() {
        //直接取第一个做策略，并且将占位符设置为默认值。
        if(strategies == null || strategies.isEmpty()){
            return createDefaultStrategy();
        }else{
            IportalCloudNodeSelectStrategy strategy = strategies.get(0);
            if(StringUtils.isBlank(strategy.id)){
                strategy.id = defaultStrategyId;
            }
            if(StringUtils.isBlank(strategy.alias)){
                strategy.alias = strategy.id;
            }
            if(strategy.max == null || strategy.max <= 0){
                strategy.max = defaultMaxNodeCount;
            }
            return strategy;
        }
    }

    /**
     * Built anew on each call, so the environment variable is reread each time; for example
     * MAX_SERVICE_NODE_COUNT=5 gives max 5, while 0 or -3 leave the default 2.
     */
    private IportalCloudNodeSelectStrategy createDefaultStrategy() {
        IportalCloudNodeSelectStrategy strategy = new IportalCloudNodeSelectStrategy();
        strategy.id = defaultStrategyId;
        strategy.alias = defaultStrategyId;
        strategy.max = defaultMaxNodeCount;
        // A non-blank positive value replaces the default max. Integer.parseInt throws
        // NumberFormatException if the value is not numeric.
        String maxNodeCountEnv = System.getenv(ENV_MAX_NODECOUNT);
        if (StringUtils.isNotBlank(maxNodeCountEnv)) {
            int envMax = Integer.parseInt(maxNodeCountEnv);
            if (envMax > 0) {
                strategy.max = envMax;
            }
        }
        // The default strategy is always in random mode.
        strategy.selectMode = IportalCloudNodeSelectStrategy.SelectMode.RANDOM;
        return strategy;
    }
}
