/*
 * Runs transportation and facility network analyses over one network dataset. setProviderContext
 * stores the setting, validate opens the workspace and finds the dataset, and the first analysis
 * of each kind builds and loads its engine model from that setting. Each analysis is synchronized
 * on the provider and builds an engine parameter from node IDs or points with the first configured
 * weight. It then runs the engine and either converts the result back through
 * CommontypesConversion or returns a new empty service object. Both models read networkDataset,
 * which only validate sets, so validate must run before any analysis.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.FacilityAnalyst;
import com.torrerio.analyst.networkanalyst.FacilityAnalystSetting;
import com.torrerio.analyst.networkanalyst.TransportationAnalyst;
import com.torrerio.analyst.networkanalyst.WeightFieldInfos;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Workspace;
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
import com.torrerio.services.components.commontypes.WeightFieldInfo;
import com.torrerio.services.components.spi.ConfigValidatable;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.TransportationAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 基于工作空间中网络数据集的交通网络分析服务提供者：由设置建引擎的交通网络模型和设施网络模型（各在首次分析时加载），分析的站点经
 * CommontypesConversion 转为引擎类型，引擎的结果再转回服务类型（服务类型不带字段的，返回空的服务类型）。
 */
public class UGCTransportationAnalystProvider implements TransportationAnalystProvider, ProviderContextAware, ConfigValidatable, Disposable {

    /**
     * Config injected by setProviderContext and read by nearly every method; it stays null until
     * then, and validate rejects that case.
     */
    private TransportationAnalystSetting setting;

    /**
     * Workspace opened in validate with this provider passed along; dispose hands it back to
     * WorkspaceContainer with the same provider and then clears the field.
     */
    private Workspace workspace;

    /**
     * The dataset both engine models are built on; only validate sets it.
     */
    private DatasetVector networkDataset;

    /**
     * Transportation model. It is null until analyst() first loads it and null again after
     * disposeModels, and it is read and written only under the provider's monitor.
     */
    private TransportationAnalyst analyst;

    /**
     * Facility model, loaded separately from the transportation model, so a trace or burst
     * analysis never loads the transportation model and a path analysis never loads this one.
     */
    private FacilityAnalyst facilityAnalyst;

    /**
     * Only stores the config; opening the workspace is left to validate.
     */
    @Override
    public void setProviderContext(ProviderContext context) {
        this.setting = context.getConfig(TransportationAnalystSetting.class);
    }

    /**
     * 经 WorkspaceContainer 打开工作空间并找到网络数据集；没有许可时以许可的拒绝信息失败。
     */
    @Override
    public void validate() throws InvalidConfigException {
        // Every later read of the setting's connect string and names needs it, so this fails as a
        // config error rather than a NullPointerException.
        if (setting == null) {
            throw new InvalidConfigException("TransportationAnalystSetting is missing");
        }
        // The dataset lookup needs the opened workspace, so this step comes first; the workspace
        // is kept so dispose can release it.
        workspace = UGCDataProvider.openWorkspace(setting.workspaceConnectString, this);
        networkDataset = UGCDataProvider.findNetworkDataset(workspace, setting.datasourceName, setting.datasetName);
    }

    /**
     * 引擎的网络分析模型：网络数据集、各 ID 字段和权重字段取自设置。
     */
    private synchronized TransportationAnalyst analyst() {
        // Lazy load: the first call builds, loads and caches the model, and later calls return the
        // cached one until disposeModels clears it.
        if (analyst == null) {
            // The model is built in a local, so the field only ever holds a model whose load()
            // returned true.
            TransportationAnalyst loaded = new TransportationAnalyst();
            loaded.setAnalystSetting(networkSetting(new com.torrerio.analyst.networkanalyst.TransportationAnalystSetting(), networkDataset,
                    setting.edgeIDField, setting.nodeIDField, setting.fromNodeIDField, setting.toNodeIDField, weights()));
            // A failed model is disposed at once, and the IllegalStateException reaches the
            // caller; reloadModel turns it into false, while the analysis methods let it through.
            if (!loaded.load()) {
                loaded.dispose();
                throw new IllegalStateException("the network model of " + getNetworkDataName() + " does not load");
            }
            analyst = loaded;
        }
        return analyst;
    }

    /**
     * 引擎的设施网络模型：网络数据集、各 ID 字段和权重字段取自设置。
     */
    private synchronized FacilityAnalyst facilityAnalyst() {
        // Same lazy pattern as analyst(), with its own field and its own failure message.
        if (facilityAnalyst == null) {
            FacilityAnalyst loaded = new FacilityAnalyst();
            loaded.setAnalystSetting(networkSetting(new FacilityAnalystSetting(), networkDataset, setting.edgeIDField, setting.nodeIDField,
                    setting.fromNodeIDField, setting.toNodeIDField, weights()));
            if (!loaded.load()) {
                loaded.dispose();
                throw new IllegalStateException("the facility network model of " + getNetworkDataName() + " does not load");
            }
            facilityAnalyst = loaded;
        }
        return facilityAnalyst;
    }

    /**
     * 交通网络或设施网络模型（二维或三维）的设置：网络数据集、各 ID 字段和权重。
     */
    static <S extends com.torrerio.analyst.networkanalyst.TransportationAnalystSetting> S networkSetting(S analystSetting, DatasetVector networkDataset, String edgeIDField,
            String nodeIDField, String fNodeIDField, String tNodeIDField, WeightFieldInfos weights) {
        // Generic in S so that one routine fills both the transportation setting and
        // FacilityAnalystSetting, which facilityAnalyst() passes in, and returns the same object
        // with the caller's type.
        analystSetting.setNetworkDataset(networkDataset);
        analystSetting.setEdgeIDField(edgeIDField);
        analystSetting.setNodeIDField(nodeIDField);
        analystSetting.setFNodeIDField(fNodeIDField);
        analystSetting.setTNodeIDField(tNodeIDField);
        analystSetting.setWeightFieldInfos(weights);
        return analystSetting;
    }

    private WeightFieldInfos weights() {
        // A fresh engine collection on each call, with one entry per configured weight in setting
        // order; a null weightFieldInfos gives an empty collection.
        WeightFieldInfos weights = new WeightFieldInfos();
        for (WeightFieldInfo info : setting.weightFieldInfos == null ? new WeightFieldInfo[0] : setting.weightFieldInfos) {
            // The forward field goes to the FT setter and the back field to the TF setter.
            // Example: configured weights length and time give two entries named length and time.
            weights.add(weight(info.name, info.forwardWeightField, info.backWeightField));
        }
        return weights;
    }

    /**
     * 引擎的一个权重字段信息：名称和正、反向的权重字段。
     */
    static com.torrerio.analyst.networkanalyst.WeightFieldInfo weight(String name, String ftWeightField, String tfWeightField) {
        com.torrerio.analyst.networkanalyst.WeightFieldInfo weight = new com.torrerio.analyst.networkanalyst.WeightFieldInfo();
        weight.setName(name);
        weight.setFTWeightField(ftWeightField);
        weight.setTFWeightField(tfWeightField);
        return weight;
    }

    @Override
    public String getNetworkDataName() {
        // Used in the load-failure messages; dataset Roads in datasource City gives "Roads@City".
        return setting.datasetName + "@" + setting.datasourceName;
    }

    @Override
    public PrjCoordSys getPrjCoordSys() {
        // Needs networkDataset, so it works only after validate.
        return CommontypesConversion.getPrjCoordSys(networkDataset.getPrjCoordSys());
    }

    @Override
    public String[] getWeightNames() {
        // Names keep setting order, so index 0 is the weight that weightName() gives to every
        // analysis.
        WeightFieldInfo[] infos = setting.weightFieldInfos == null ? new WeightFieldInfo[0] : setting.weightFieldInfos;
        String[] names = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            names[i] = infos[i].name;
        }
        return names;
    }

    /**
     * 设置中没有转向表，也就没有转向权重。
     */
    @Override
    public String[] getTurnWeightNames() {
        return new String[0];
    }

    @Override
    public synchronized boolean reloadModel() {
        // Drops both models, then reloads only the transportation one at once; the facility model
        // reloads on its next use.
        disposeModels();
        try {
            // analyst() either returns a loaded model or throws, so true means loaded. On false,
            // analyst stays null and the next analysis retries the load.
            return analyst() != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Analyses hold the same monitor, so disposal waits for any running one. Nulling the fields
     * lets the lazy getters build new models.
     */
    private synchronized void disposeModels() {
        if (analyst != null) {
            analyst.dispose();
            analyst = null;
        }
        if (facilityAnalyst != null) {
            facilityAnalyst.dispose();
            facilityAnalyst = null;
        }
    }

    /**
     * 引擎的分析参数：站点（结点 ID 或坐标）和设置中的第一个权重；服务的 TransportationAnalystParameter 不带字段，无可转换。
     */
    private com.torrerio.analyst.networkanalyst.TransportationAnalystParameter parameter(int[] nodes, Point2D[] points) {
        // Callers here pass node IDs or points and leave the other argument null.
        com.torrerio.analyst.networkanalyst.TransportationAnalystParameter parameter = new com.torrerio.analyst.networkanalyst.TransportationAnalystParameter();
        parameter.setNodes(nodes);
        parameter.setPoints(CommontypesConversion.getUGOPoint2Ds(points));
        parameter.setWeightName(weightName());
        return parameter;
    }

    private String weightName() {
        String[] weightNames = getWeightNames();
        // Weights length and time give length; no configured weights give null.
        return weightNames.length > 0 ? weightNames[0] : null;
    }

    // 服务的 Paths、ServiceAreaResults、TSPPaths、LocationAnalystResult 不带字段，引擎的结果无可转回
    @Override
    public synchronized Paths findPath(int[] pathGuides, boolean hasLeastEdgeCount, TransportationAnalystParameter solveParam) {
        // The guides travel as node IDs, with points left null.
        analyst().findPath(parameter(pathGuides, null), hasLeastEdgeCount);
        return new Paths();
    }

    @Override
    public synchronized Paths findPath(Point2D[] pathGuides, boolean hasLeastEdgeCount, TransportationAnalystParameter solveParam) {
        // Coordinate overload: the guides become the parameter's points and nodes stays null.
        analyst().findPath(parameter(null, pathGuides), hasLeastEdgeCount);
        return new Paths();
    }

    @Override
    public synchronized ServiceAreaResults<Point2D> findServiceArea(Point2D[] eventCoordinates, double[] weights, boolean isFromCenter, boolean isSingleArea, TransportationAnalystParameter solveParam) {
        // The overloads taking ServiceAreaAnalystParameter feed isCenterMutuallyExclusive into
        // isSingleArea here.
        analyst().findServiceArea(parameter(null, eventCoordinates), weights, isFromCenter, isSingleArea);
        return new ServiceAreaResults<Point2D>();
    }

    @Override
    public synchronized ServiceAreaResults<Integer> findServiceArea(int[] eventNodeIDs, double[] weights, boolean isFromCenter, boolean isSingleArea, TransportationAnalystParameter solveParam) {
        analyst().findServiceArea(parameter(eventNodeIDs, null), weights, isFromCenter, isSingleArea);
        return new ServiceAreaResults<Integer>();
    }

    /**
     * 服务区的面（复杂面、缓冲半径）不在服务的结果里，只有方向和多中心是否互斥交给引擎。
     */
    @Override
    public ServiceAreaResults<Integer> findServiceArea(int[] eventNodeIDs, double[] weights, ServiceAreaAnalystParameter solveParam) {
        // Locking happens in the delegated synchronized overload. solveParam's fields are read
        // directly, so it must not be null.
        return findServiceArea(eventNodeIDs, weights, solveParam.isFromCenter, solveParam.isCenterMutuallyExclusive, solveParam.transAnalystParam);
    }

    @Override
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] eventCoordinates, double[] weights, ServiceAreaAnalystParameter solveParam) {
        return findServiceArea(eventCoordinates, weights, solveParam.isFromCenter, solveParam.isCenterMutuallyExclusive, solveParam.transAnalystParam);
    }

    @Override
    public synchronized ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] distributedEventsCoordinate, Point2D centreEventCoordinate, int foundRoutesCount, boolean isUpstream, double maxWeight, TransportationAnalystParameter solveParam) {
        // The distributed events become the parameter's points while the centre goes as a separate
        // engine point. The same events array is handed to the conversion along with the engine
        // result.
        return CommontypesConversion.getClosestFacilityPaths(analyst().findClosestFacility(parameter(null, distributedEventsCoordinate),
                new com.torrerio.data.Point2D(centreEventCoordinate.x, centreEventCoordinate.y), foundRoutesCount, isUpstream, maxWeight), distributedEventsCoordinate);
    }

    @Override
    public synchronized ClosestFacilityPaths<Integer> findClosestFacility(int[] distributedEventsNodeID, int centreEventNodeID, int foundRoutesCount, boolean isUpstream, double maxWeight, TransportationAnalystParameter solveParam) {
        // ArrayUtils.toObject boxes the node IDs to Integer for the conversion and turns a null
        // array into null.
        return CommontypesConversion.getClosestFacilityPaths(analyst().findClosestFacility(parameter(distributedEventsNodeID, null),
                centreEventNodeID, foundRoutesCount, isUpstream, maxWeight), ArrayUtils.toObject(distributedEventsNodeID));
    }

    @Override
    public synchronized double updateEdgeWeight(int edgeID, int startNodeID, int endNodeID, String weightFiledName, double weightValue) {
        // Loads the model if needed, then returns the engine's return value unchanged.
        return analyst().updateEdgeWeight(edgeID, startNodeID, endNodeID, weightFiledName, weightValue);
    }

    @Override
    public synchronized double updateTurnNodeWeight(int nodeID, int fromEdgeID, int toEdgeID, String weightFiledName, double weightValue) {
        return analyst().updateTurnNodeWeight(nodeID, fromEdgeID, toEdgeID, weightFiledName, weightValue);
    }

    @Override
    public synchronized LocationAnalystResult findLocation(LocationAnalystParameter locationAnalystParameter) {
        com.torrerio.analyst.networkanalyst.LocationAnalystParameter parameter = new com.torrerio.analyst.networkanalyst.LocationAnalystParameter();
        parameter.setWeightName(weightName());
        analyst().findLocation(parameter);
        return new LocationAnalystResult();
    }

    /**
     * 货源点是各旅行商的中心，目标点是要访问的站点；组件在第三个参数处传入的是总花费是否最小。
     */
    @Override
    public synchronized MTSPPaths<Integer> findMTSPPath(int[] sourceNodeIDs, int[] targetNodeIDs, boolean hasLeastTotalCost, TransportationAnalystParameter solveParam) {
        // Targets become the parameter's nodes while sources go as a separate argument; both are
        // boxed for the conversion, sources first.
        return CommontypesConversion.getMTSPPaths(analyst().findMTSPPath(parameter(targetNodeIDs, null), sourceNodeIDs, hasLeastTotalCost),
                ArrayUtils.toObject(sourceNodeIDs), ArrayUtils.toObject(targetNodeIDs));
    }

    @Override
    public synchronized MTSPPaths<Point2D> findMTSPPath(Point2D[] sourcePointCoordinates, Point2D[] targetPointCoordinates, boolean hasLeastTotalCost, TransportationAnalystParameter solveParam) {
        // The sources are converted to engine points separately from the targets, which go into
        // the parameter.
        return CommontypesConversion.getMTSPPaths(analyst().findMTSPPath(parameter(null, targetPointCoordinates),
                CommontypesConversion.getUGOPoint2Ds(sourcePointCoordinates), hasLeastTotalCost), sourcePointCoordinates, targetPointCoordinates);
    }

    @Override
    public synchronized TSPPaths findTSPPath(int[] pathGuides, boolean endNodeAssigned, TransportationAnalystParameter solveParam) {
        analyst().findTSPPath(parameter(pathGuides, null), endNodeAssigned);
        return new TSPPaths();
    }

    @Override
    public synchronized TSPPaths findTSPPath(Point2D[] pathGuides, boolean endPointAssigned, TransportationAnalystParameter solveParam) {
        analyst().findTSPPath(parameter(null, pathGuides), endPointAssigned);
        return new TSPPaths();
    }

    @Override
    public synchronized double[][] computeWeightMatrix(int[] stopsIDs, TransportationAnalystParameter solveParam) {
        // The engine's matrix is returned as it is, with no conversion.
        return analyst().computeWeightMatrix(parameter(stopsIDs, null));
    }

    @Override
    public synchronized double[][] computeWeightMatrix(Point2D[] stopCoords, TransportationAnalystParameter solveParam) {
        return analyst().computeWeightMatrix(parameter(null, stopCoords));
    }

    // 设施网络分析：服务的 FacilityAnalystParameter 和 FacilityAnalyst2DResult 不带字段，无可转换
    @Override
    public synchronized FacilityAnalyst2DResult findCriticalFacilitiesUpFromEdge( int edgeIDs[], int sourceResType, FacilityAnalystParameter facilityAnalyst2DParam) {
        // sourceResType goes to the engine unchanged. The facility model loads on the first
        // facility analysis.
        facilityAnalyst().findCriticalFacilitiesUpFromEdge(edgeIDs, sourceResType);
        return new FacilityAnalyst2DResult();
    }

    @Override
    public synchronized FacilityAnalyst2DResult findCriticalFacilitiesDownFromEdge(int[] edgeIDs, int sourceResType,FacilityAnalystParameter facilityAnalyst2DParam) {
        facilityAnalyst().findCriticalFacilitiesDownFromEdge(edgeIDs, sourceResType);
        return new FacilityAnalyst2DResult();
    }

    @Override
    public synchronized FacilityAnalyst2DResult findCriticalFacilitiesUpFromNode (int[] nodeIDs,int sourceResType, FacilityAnalystParameter facilityAnalyst2DParam) {
        facilityAnalyst().findCriticalFacilitiesUpFromNode(nodeIDs, sourceResType);
        return new FacilityAnalyst2DResult();
    }

    @Override
    public synchronized FacilityAnalyst2DResult findCriticalFacilitiesDownFromNode (int[] nodeIDs,int sourceResType, FacilityAnalystParameter facilityAnalyst2DParam) {
        facilityAnalyst().findCriticalFacilitiesDownFromNode(nodeIDs, sourceResType);
        return new FacilityAnalyst2DResult();
    }

    @Override
    public synchronized BurstAnalyseResult burstAnalyseFromNode( int[] sourceNodes, int sourceResType, FacilityAnalystParameter burstAnalyzeParameter) {
        // The burst results go through CommontypesConversion, while the critical-facility,
        // connected-edge and trace analyses here return empty objects.
        return CommontypesConversion.getBurstAnalyseResult(facilityAnalyst().burstAnalyseFromNode(sourceNodes, sourceResType));
    }

    @Override
    public synchronized BurstAnalyseResult burstAnalyseFromEdge( int[] sourceEdges, int sourceResType, FacilityAnalystParameter burstAnalyzeParameter) {
        return CommontypesConversion.getBurstAnalyseResult(facilityAnalyst().burstAnalyseFromEdge(sourceEdges, sourceResType));
    }

    @Override
    public synchronized FacilityAnalyst2DResult findConnectedEdgesFromEdges(int[] sourceEdges, boolean observeUpEdges,boolean observeDownEdges) {
        // The up and down flags go to the engine unchanged.
        facilityAnalyst().findConnectedEdgesFromEdges(sourceEdges, observeUpEdges, observeDownEdges);
        return new FacilityAnalyst2DResult();
    }

    @Override
    public synchronized FacilityAnalyst2DResult findConnectedEdgesFromNodes(int[] sourceNodes, boolean observeUpNodes, boolean observeDownNodes) {
        facilityAnalyst().findConnectedEdgesFromNodes(sourceNodes, observeUpNodes, observeDownNodes);
        return new FacilityAnalyst2DResult();
    }

    @Override
    public synchronized FacilityAnalyst2DResult traceDownFromNode (int sourceNodeID, FacilityAnalystParameter facilityAnalyst2DParam) {
        // Each trace takes a single node or edge ID rather than an array.
        facilityAnalyst().traceDownFromNode(sourceNodeID);
        return new FacilityAnalyst2DResult();
    }

    @Override
    public synchronized FacilityAnalyst2DResult traceUpFromNode (int sourceNodeID, FacilityAnalystParameter facilityAnalyst2DParam) {
        facilityAnalyst().traceUpFromNode(sourceNodeID);
        return new FacilityAnalyst2DResult();
    }

    @Override
    public synchronized FacilityAnalyst2DResult traceDownFromEdge (int sourceEdgeID, FacilityAnalystParameter facilityAnalyst2DParam) {
        facilityAnalyst().traceDownFromEdge(sourceEdgeID);
        return new FacilityAnalyst2DResult();
    }

    @Override
    public synchronized FacilityAnalyst2DResult traceUpFromEdge (int sourceEdgeID, FacilityAnalystParameter facilityAnalyst2DParam) {
        facilityAnalyst().traceUpFromEdge(sourceEdgeID);
        return new FacilityAnalyst2DResult();
    }

    @Override
    public synchronized void dispose() {
        // The models are released before the workspace that holds their dataset. Clearing the
        // field makes a second dispose skip the removal.
        disposeModels();
        if (workspace != null) {
            WorkspaceContainer.remove(workspace, this);
            workspace = null;
        }
    }
}
