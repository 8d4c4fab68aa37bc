/*
 * Forwards transportation network analyses to providers, each identified by the network dataset
 * name it reports. setComponentContext must run first: it keeps only objects that implement
 * TransportationAnalystProvider, registers the first provider for each distinct non-null name, and
 * sets hasProviders and networkDataNames. Every analysis method calls getProvider with the network
 * name and passes the remaining arguments to the provider it returns. getProvider throws
 * IllegalStateException until at least one name is registered. If a component context is present,
 * getProvider asks the context to pick the provider with a name selector; otherwise it reads the
 * local map. dispose calls dispose on each registered provider that implements Disposable and
 * logs, rather than rethrows, any failure.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.BurstAnalyseResult;
import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
import com.torrerio.services.components.commontypes.FacilityAnalyst2DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;
import com.torrerio.services.components.commontypes.LocationAnalystParameter;
import com.torrerio.services.components.commontypes.LocationAnalystResult;
import com.torrerio.services.components.commontypes.MTSPPaths;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.ServiceAreaAnalystParameter;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
import com.torrerio.services.components.commontypes.TSPPaths;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.components.resource.TransportationAnalystImplResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.TransportationAnalystProvider;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;

@Component(providerTypes = {TransportationAnalystProvider.class}, optional = false, nameMapping = NetworkDatasetNameMapping.class, type = "TransportationAnalyst")
public class TransportationAnalystImpl implements ComponentContextAware, TransportationAnalyst, Disposable {

    // key:networkDataName
    private Map<String, TransportationAnalystProvider> providersByNetworkName = new HashMap<>();
    // Becomes true only when at least one provider with a non-null, distinct name is registered,
    // and getProvider checks it before any lookup.
    private boolean hasProviders = false;
    // Names in the order they were first seen; the field stays null if setComponentContext returns
    // early, which getNetworkDataNames handles.
    private String[] networkDataNames;
    // Message bundle used both by the LocLogger and by the direct resourceManager.getMessage calls
    // below.
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.TransportationAnalystImplResource");
    private static LocLogger logger = LogUtil.getLocLogger(TransportationAnalystImpl.class, resourceManager);
    private ComponentContext componentContext = null;

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        // A null context is logged and ignored, so hasProviders stays false and every later
        // analysis call throws IllegalStateException.
        if (null == componentContext) {
            logger.error(resolveResource(TransportationAnalystImplResource.NULL_COMPONENT_CONTEXT));
            return;
        }
        this.componentContext = componentContext;
        // Providers are fetched as Object so that entries of the wrong type can be seen and
        // reported below instead of being dropped silently.
        List<Object> providers = componentContext.getProviders(Object.class);

        if (providers == null) {
            logger.error(resolveResource(TransportationAnalystImplResource.NULL_PROVIDER_LIST));
            return;
        }

        // 剔除不合法的provider
        List<TransportationAnalystProvider> validProviders = new ArrayList<>();
        for (Object o : providers) {
            if (o instanceof TransportationAnalystProvider) {
                validProviders.add((TransportationAnalystProvider) o);
            } else {
                // The enum constant is passed to the LocLogger, which resolves it through the
                // resource bundle.
                logger.warn(TransportationAnalystImplResource.INVALID_PROVIDER_FOUND);
            }
        }

        // With no valid provider the method stops before any field but componentContext is set, so
        // hasProviders stays false.
        if (validProviders.size() == 0) {
            logger.error(resourceManager.getMessage(TransportationAnalystImplResource.NO_VALID_PROVIDER_FOUND.name()));
            return;
        }

        //如果本Component管理一个或者多个网络数据集，则初始化相应变量
        List<String> names = new ArrayList<>();
        for (TransportationAnalystProvider provider : validProviders) {

            // Providers A("roads"), B("roads") and C(null) register only roads -> A: C is skipped
            // with a warning and B is logged as a duplicate.
            String networkDataName = provider.getNetworkDataName();
            if (networkDataName == null) {
                logger.warn(resourceManager.getMessage(TransportationAnalystImplResource.NULL_NETWORK_DATA_NAME.name()));
            } else if (!names.contains(networkDataName)) {
                names.add(networkDataName);
                providersByNetworkName.put(networkDataName, provider);
            } else {
                logger.warn(resourceManager.getMessage(TransportationAnalystImplResource.SAME_NETWORK_DATA_NAME.name()), networkDataName);
            }

        }

        // Reached with an empty list when every valid provider reported a null name; the result is
        // an empty array rather than null.
        if (names.size() == 0) {
            networkDataNames = new String[0];
            hasProviders = false;
        } else {
            hasProviders = true;
            networkDataNames = new String[names.size()];
            // Copies into the presized array, so networkDataNames has exactly one slot per
            // registered name.
            names.toArray(networkDataNames);
        }
    }

    // Returns its argument unchanged; the LocLogger accepts the enum key itself and resolves the
    // text.
    private TransportationAnalystImplResource resolveResource(TransportationAnalystImplResource implResource) {
        return implResource;
    }

    @Override
    public void dispose() {
        // Only the providers kept in providersByNetworkName are visited here, one per distinct
        // network name.
        for (Map.Entry<String, TransportationAnalystProvider> entry : providersByNetworkName.entrySet()) {
            TransportationAnalystProvider provider = entry.getValue();
            // Read before dispose so the name can still be logged whether disposing succeeds or
            // fails.
            String networkDataName = provider.getNetworkDataName();
            if (provider instanceof Disposable) {
                Disposable disposableProvider = (Disposable) provider;
                // An exception from one provider is logged with its message, and the loop moves on
                // to the next provider.
                try {
                    disposableProvider.dispose();
                } catch (Exception e) {
                    logger.warn(resolveResource(TransportationAnalystImplResource.DISPOSE_PROVIDER_EXCEPTION), networkDataName, Tool.getExceptionMsg("", e));
                    // Skips the success debug message for the provider that failed.
                    continue;
                }
                logger.debug(resourceManager.getMessage(TransportationAnalystImplResource.DISPOSE_PROVIDER_SUCCESS.name(),
                        networkDataName));
            } else {
                // Providers that do not implement Disposable are only logged at debug level.
                logger.debug(resourceManager.getMessage(TransportationAnalystImplResource.DISPOSE_UNSUPPORTED.name(),
                        networkDataName));
            }
        }
    }

    // Resolves the provider for a network name; every public analysis method goes through here
    // first, so bad names fail before any provider work starts.
    private TransportationAnalystProvider getProvider(String networkDataName) {
        final TransportationAnalystProvider provider;
        // Guards against use before a successful setComponentContext, or after one that found no
        // usable names.
        if (!hasProviders) {
            throw new IllegalStateException();
        }
        // With a context, the choice is delegated to the context through a
        // NetworkDatasetNameSelector built from the requested name, instead of using the local
        // map.
        if (componentContext != null) {
            NetworkDatasetNameSelector selector = new NetworkDatasetNameSelector(networkDataName);
            List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
            selectors.add(selector);
            provider = componentContext.getProvider(TransportationAnalystProvider.class, selectors);
        } else {
            // Map lookup by exact name; an absent key yields null and is handled below.
            provider = providersByNetworkName.get(networkDataName);
        }
        // An unknown or null-matching name becomes an IllegalArgumentException whose message
        // carries the requested name.
        if (provider == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(TransportationAnalystImplResource.NOEXIST_NETWORK_DATA_NAME.name(), networkDataName));
        }
        return provider;
    }

    @Override
    public double[][] computeWeightMatrix(int[] nodesID, String networkDataName, TransportationAnalystParameter parameters) {
        // The network name only selects the provider and is not passed on; the provider receives
        // the node IDs and parameters unchanged.
        return getProvider(networkDataName).computeWeightMatrix(nodesID, parameters);
    }

    @Override
    public double[][] computeWeightMatrix(Point2D[] nodes, String networkDataName, TransportationAnalystParameter parameters) {
        return getProvider(networkDataName).computeWeightMatrix(nodes, parameters);
    }


    @Override
    public ClosestFacilityPaths<Integer> findClosestFacility(int[] facilityIDs, int event, int expectFacilityCount, boolean fromEvent, double maxWeight, String networkDataName, TransportationAnalystParameter parameters) {
        // Arguments are forwarded in the same order without being checked, so the provider handles
        // limits such as expectFacilityCount or maxWeight.
        return getProvider(networkDataName).findClosestFacility(facilityIDs, event, expectFacilityCount, fromEvent, maxWeight, parameters);
    }

    @Override
    public
    ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] facilityPoints, Point2D event, int expectFacilityCount, boolean fromEvent, double maxWeight, String networkDataName, TransportationAnalystParameter parameters) {
        return getProvider(networkDataName).findClosestFacility(facilityPoints, event, expectFacilityCount, fromEvent, maxWeight, parameters);
    }

    @Override
    public LocationAnalystResult findLocation(LocationAnalystParameter params, String networkDataName) {
        // The location parameters carry everything the provider needs; the name only chooses which
        // network is analysed.
        return getProvider(networkDataName).findLocation(params);
    }

    @Override
    public MTSPPaths<Integer> findMTSPPath(int[] nodesID, int[] centersID, boolean hasLeastTotalCost, String networkDataName, TransportationAnalystParameter parameters) {
        return getProvider(networkDataName).findMTSPPath(nodesID, centersID, hasLeastTotalCost, parameters);
    }

    @Override
    public MTSPPaths<Point2D> findMTSPPath(Point2D[] nodes, Point2D[] centers, boolean hasLeastTotalCost, String networkDataName, TransportationAnalystParameter parameters) {
        return getProvider(networkDataName).findMTSPPath(nodes, centers, hasLeastTotalCost, parameters);
    }

    @Override
    public Paths findPath(int[] nodesID, boolean hasLeastEdgeCount, String networkDataName, TransportationAnalystParameter parameters) {
        return getProvider(networkDataName).findPath(nodesID, hasLeastEdgeCount, parameters);
    }

    @Override
    public Paths findPath(Point2D[] nodes, boolean hasLeastEdgeCount, String networkDataName, TransportationAnalystParameter parameters) {
        return getProvider(networkDataName).findPath(nodes, hasLeastEdgeCount, parameters);
    }

    @Override
    public ServiceAreaResults<Integer> findServiceArea(int[] centerIDs, double[] weights, boolean isFromCenter, boolean isCenterMutuallyExclusive, String networkDataName, TransportationAnalystParameter parameters) {
        // Uses the TransportationAnalystParameter overload; the two overloads below take a
        // ServiceAreaAnalystParameter instead and no direction or exclusivity flags.
        return getProvider(networkDataName).findServiceArea(centerIDs, weights, isFromCenter, isCenterMutuallyExclusive, parameters);
    }

    @Override
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] centerPoints, double[] weights, boolean isFromCenter, boolean isCenterMutuallyExclusive, String networkDataName, TransportationAnalystParameter parameters) {
        return getProvider(networkDataName).findServiceArea(centerPoints, weights, isFromCenter, isCenterMutuallyExclusive, parameters);
    }

    @Override
    public ServiceAreaResults<Integer> findServiceArea(int[] centerIDs, double[] weights, String networkDataName, ServiceAreaAnalystParameter parameters) {
        return getProvider(networkDataName).findServiceArea(centerIDs, weights, parameters);
    }

    @Override
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] centerPoints, double[] weights, String networkDataName, ServiceAreaAnalystParameter parameters) {
        return getProvider(networkDataName).findServiceArea(centerPoints, weights, parameters);
    }

    @Override
    public TSPPaths findTSPPath(int[] nodesID, boolean isEndNodeAssigned, String networkDataName, TransportationAnalystParameter parameters) {
        return getProvider(networkDataName).findTSPPath(nodesID, isEndNodeAssigned, parameters);
    }

    @Override
    public TSPPaths findTSPPath(Point2D[] nodes, boolean isEndNodeAssigned, String networkDataName, TransportationAnalystParameter parameters) {
        return getProvider(networkDataName).findTSPPath(nodes, isEndNodeAssigned, parameters);
    }

    @Override
    public PrjCoordSys getNetworkDataPrj(String networkDataName) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        // The provider's projection is wrapped in a new PrjCoordSys built by its constructor, not
        // returned as the provider's object.
        return new PrjCoordSys(provider.getPrjCoordSys());
    }

    @Override
    public String[] getNetworkDataNames() {
        // Covers both the null left by an early return in setComponentContext and an empty
        // registration, returning a fresh empty array.
        if (networkDataNames == null || networkDataNames.length == 0) {
            return new String[0];
        } else {
            // Returns a copy, so callers cannot reorder or replace the registered names.
            return Arrays.copyOf(networkDataNames, networkDataNames.length);
        }
    }

    @Override
    public double updateEdgeWeight(String networkDataName, int edgeID, int fromNodeID, int toNodeID, String weightName, double value) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        // The returned double is whatever the provider returns for the update.
        return provider.updateEdgeWeight(edgeID, fromNodeID, toNodeID, weightName, value);
    }

    @Override
    public double updateTurnNodeWeight(String networkDataName, int nodeID, int preEdgeID, int nextEdgeID, String turnWeightName, double value) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        return provider.updateTurnNodeWeight(nodeID, preEdgeID, nextEdgeID, turnWeightName, value);
    }

    @Override
    public String[] getTurnWeightNames(String networkDataName) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        // Turn weight names come directly from the provider for the selected network.
        return provider.getTurnWeightNames();
    }

    @Override
    public String[] getWeightNames(String networkDataName) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        return provider.getWeightNames();
    }

    @Override
    public boolean reloadModel(String networkDataName) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        // The reload result comes from the provider; this component keeps no model state to
        // refresh.
        return provider.reloadModel();
    }

    /**
     * 追踪指定边上游的所有服务设施。
     *
     * @return 返回 FacilityAnalyst2DResult 的实例。
     */
    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromEdge(int[] sourceNodeIDs, int edgeID, String networkDataName, FacilityAnalystParameter parameters) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        // Like the other facility traces, the provider is resolved first, so an unregistered name
        // throws before sourceNodeIDs or edgeID are used.
        return provider.findCriticalFacilitiesUpFromEdge(sourceNodeIDs, edgeID, parameters);
    }

    /**
     * 追踪指定边下游的所有服务设施。
     *
     * @return 返回 FacilityAnalyst2DResult 的实例。
     */
    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromEdge(int[] sourceNodeIDs, int edgeID, String networkDataName, FacilityAnalystParameter parameters) {
        return getProvider(networkDataName).findCriticalFacilitiesDownFromEdge(sourceNodeIDs, edgeID, parameters);
    }

    /**
     * 追踪指定结点上游的所有服务设施。
     *
     * @return 返回 FacilityAnalyst2DResult 的实例。
     */
    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromNode(int[] sourceNodeIDs, int nodeID, String networkDataName, FacilityAnalystParameter parameters) {
        return getProvider(networkDataName).findCriticalFacilitiesUpFromNode(sourceNodeIDs, nodeID, parameters);
    }

    /**
     * 追踪指定结点下游的所有服务设施。
     *
     * @return 返回 FacilityAnalyst2DResult 的实例。
     */
    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromNode(int[] sourceNodeIDs, int nodeID, String networkDataName, FacilityAnalystParameter parameters) {
        return getProvider(networkDataName).findCriticalFacilitiesDownFromNode(sourceNodeIDs, nodeID, parameters);
    }

    /**
     * @see TransportationAnalyst#burstAnalyseFromNode(int[], int, String, FacilityAnalystParameter)
     */
    @Override
    public BurstAnalyseResult burstAnalyseFromNode(int[] sourceNodeIDs, int nodeID, String networkDataName, FacilityAnalystParameter parameters) {
        // Burst analysis from a node is forwarded with the source node IDs, the burst node and the
        // parameters in their given order.
        return getProvider(networkDataName).burstAnalyseFromNode(sourceNodeIDs, nodeID, parameters);
    }

    /**
     * @see TransportationAnalyst#burstAnalyseFromEdge(int[], int, String, FacilityAnalystParameter)
     */
    @Override
    public BurstAnalyseResult burstAnalyseFromEdge(int[] sourceNodeIDs, int edgeID, String networkDataName, FacilityAnalystParameter parameters) {
        return getProvider(networkDataName).burstAnalyseFromEdge(sourceNodeIDs, edgeID, parameters);
    }

    /**
     * @see TransportationAnalyst#findConnectedEdgesFromEdges(int[], boolean, boolean, String)
     */
    @Override
    public FacilityAnalyst2DResult findConnectedEdgesFromEdges(int[] edgeIDs, boolean connected, boolean returnFeatures, String networkDataName) {
        return getProvider(networkDataName).findConnectedEdgesFromEdges(edgeIDs, returnFeatures, connected);
    }

    /**
     * @see TransportationAnalyst#findConnectedEdgesFromNodes(int[], boolean, boolean, String)
     */
    @Override
    public FacilityAnalyst2DResult findConnectedEdgesFromNodes(int[] nodeIDs, boolean connected, boolean returnFeatures, String networkDataName) {
        return getProvider(networkDataName).findConnectedEdgesFromNodes(nodeIDs, returnFeatures, connected);
    }

    /**
     * @see TransportationAnalyst#traceDownFromNode(int, String, FacilityAnalystParameter)
     */
    @Override
    public FacilityAnalyst2DResult traceDownFromNode(int nodeID, String networkDataName, FacilityAnalystParameter parameters) {
        // Single-node traces need no source node IDs; only the node, the network name and the
        // parameters are given.
        return getProvider(networkDataName).traceDownFromNode(nodeID, parameters);
    }

    /**
     * @see TransportationAnalyst#traceUpFromNode(int, String, FacilityAnalystParameter)
     */
    @Override
    public FacilityAnalyst2DResult traceUpFromNode(int nodeID, String networkDataName, FacilityAnalystParameter parameters) {
        return getProvider(networkDataName).traceUpFromNode(nodeID, parameters);
    }

    /**
     * @see TransportationAnalyst#traceDownFromEdge(int, String, FacilityAnalystParameter)
     */
    @Override
    public FacilityAnalyst2DResult traceDownFromEdge(int edgeID, String networkDataName, FacilityAnalystParameter parameters) {
        return getProvider(networkDataName).traceDownFromEdge(edgeID, parameters);
    }

    /**
     * @see TransportationAnalyst#traceUpFromEdge(int, String, FacilityAnalystParameter)
     */
    @Override
    public FacilityAnalyst2DResult traceUpFromEdge(int edgeID, String networkDataName, FacilityAnalystParameter parameters) {
        // Edge-based upstream trace, forwarded like the node version with the edge ID in place of
        // the node ID.
        return getProvider(networkDataName).traceUpFromEdge(edgeID, parameters);
    }
}
