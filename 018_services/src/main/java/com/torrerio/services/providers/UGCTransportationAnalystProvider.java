package com.torrerio.services.providers;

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
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.TransportationAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;

/**
 * 基于工作空间中网络数据集的交通网络分析服务提供者：由设置建引擎的网络分析模型（首次分析时加载），分析的站点经 CommontypesConversion 转为引擎类型。
 */
public class UGCTransportationAnalystProvider implements TransportationAnalystProvider, ProviderContextAware, ConfigValidatable, Disposable {

    private TransportationAnalystSetting setting;

    private Workspace workspace;

    private DatasetVector networkDataset;

    private TransportationAnalyst analyst;

    @Override
    public void setProviderContext(ProviderContext context) {
        this.setting = context.getConfig(TransportationAnalystSetting.class);
    }

    /**
     * 经 WorkspaceContainer 打开工作空间并找到网络数据集；没有许可时以许可的拒绝信息失败。
     */
    @Override
    public void validate() throws InvalidConfigException {
        if (setting == null) {
            throw new InvalidConfigException("TransportationAnalystSetting is missing");
        }
        workspace = UGCDataProvider.openWorkspace(setting.workspaceConnectString, this);
        networkDataset = UGCDataProvider.findNetworkDataset(workspace, setting.datasourceName, setting.datasetName);
    }

    /**
     * 引擎的网络分析模型：网络数据集、各 ID 字段和权重字段取自设置。
     */
    private synchronized TransportationAnalyst analyst() {
        if (analyst == null) {
            com.torrerio.analyst.networkanalyst.TransportationAnalystSetting analystSetting = new com.torrerio.analyst.networkanalyst.TransportationAnalystSetting();
            analystSetting.setNetworkDataset(networkDataset);
            analystSetting.setEdgeIDField(setting.edgeIDField);
            analystSetting.setNodeIDField(setting.nodeIDField);
            analystSetting.setFNodeIDField(setting.fromNodeIDField);
            analystSetting.setTNodeIDField(setting.toNodeIDField);
            WeightFieldInfos weights = new WeightFieldInfos();
            for (WeightFieldInfo info : setting.weightFieldInfos == null ? new WeightFieldInfo[0] : setting.weightFieldInfos) {
                weights.add(weight(info.name, info.forwardWeightField, info.backWeightField));
            }
            analystSetting.setWeightFieldInfos(weights);
            TransportationAnalyst loaded = new TransportationAnalyst();
            loaded.setAnalystSetting(analystSetting);
            if (!loaded.load()) {
                throw new IllegalStateException("the network model of " + getNetworkDataName() + " does not load");
            }
            analyst = loaded;
        }
        return analyst;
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
        return setting.datasetName + "@" + setting.datasourceName;
    }

    @Override
    public PrjCoordSys getPrjCoordSys() {
        return CommontypesConversion.getPrjCoordSys(networkDataset.getPrjCoordSys());
    }

    @Override
    public String[] getWeightNames() {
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
        if (analyst != null) {
            analyst.dispose();
            analyst = null;
        }
        return analyst() != null;
    }

    private Paths findPath(com.torrerio.analyst.networkanalyst.TransportationAnalystParameter parameter, boolean hasLeastEdgeCount) {
        String[] weightNames = getWeightNames();
        if (weightNames.length > 0) {
            parameter.setWeightName(weightNames[0]);
        }
        analyst().findPath(parameter, hasLeastEdgeCount);
        // 服务的 Paths 不带字段，引擎的结果无可转回
        return new Paths();
    }

    @Override
    public Paths findPath(int[] pathGuides, boolean hasLeastEdgeCount, TransportationAnalystParameter solveParam) {
        com.torrerio.analyst.networkanalyst.TransportationAnalystParameter parameter = new com.torrerio.analyst.networkanalyst.TransportationAnalystParameter();
        parameter.setNodes(pathGuides);
        return findPath(parameter, hasLeastEdgeCount);
    }

    @Override
    public Paths findPath(Point2D[] pathGuides, boolean hasLeastEdgeCount, TransportationAnalystParameter solveParam) {
        com.torrerio.analyst.networkanalyst.TransportationAnalystParameter parameter = new com.torrerio.analyst.networkanalyst.TransportationAnalystParameter();
        parameter.setPoints(CommontypesConversion.getUGOPoint2Ds(pathGuides));
        return findPath(parameter, hasLeastEdgeCount);
    }

    @Override
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] eventCoordinates, double[] weights, boolean isFromCenter, boolean isSingleArea, TransportationAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public ServiceAreaResults<Integer> findServiceArea(int[] eventNodeIDs, double[] weights, boolean isFromCenter, boolean isSingleArea, TransportationAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public ServiceAreaResults<Integer> findServiceArea(int[] eventNodeIDs, double[] weights, ServiceAreaAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] eventCoordinates, double[] weights, ServiceAreaAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] distributedEventsCoordinate, Point2D centreEventCoordinate, int foundRoutesCount, boolean isUpstream, double maxWeight, TransportationAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public ClosestFacilityPaths<Integer> findClosestFacility(int[] distributedEventsNodeID, int centreEventNodeID, int foundRoutesCount, boolean isUpstream, double maxWeight, TransportationAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public double updateEdgeWeight(int edgeID, int startNodeID, int endNodeID, String weightFiledName, double weightValue) {
        throw new NotSupportedException();
    }

    @Override
    public double updateTurnNodeWeight(int nodeID, int fromEdgeID, int toEdgeID, String weightFiledName, double weightValue) {
        throw new NotSupportedException();
    }

    @Override
    public LocationAnalystResult findLocation(LocationAnalystParameter locationAnalystParameter) {
        throw new NotSupportedException();
    }

    @Override
    public MTSPPaths<Integer> findMTSPPath(int[] sourceNodeIDs, int[] targetNodeIDs, boolean returnToStartNode, TransportationAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public MTSPPaths<Point2D> findMTSPPath(Point2D[] sourcePointCoordinates, Point2D[] targetPointCoordinates, boolean returnToStartNode, TransportationAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public TSPPaths findTSPPath(int[] pathGuides, boolean endNodeAssigned, TransportationAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public TSPPaths findTSPPath(Point2D[] pathGuides, boolean endPointAssigned, TransportationAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public double[][] computeWeightMatrix(int[] stopsIDs, TransportationAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public double[][] computeWeightMatrix(Point2D[] stopCoords, TransportationAnalystParameter solveParam) {
        throw new NotSupportedException();
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromEdge( int edgeIDs[], int sourceResType, FacilityAnalystParameter facilityAnalyst2DParam) {
        throw new NotSupportedException();
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromEdge(int[] edgeIDs, int sourceResType,FacilityAnalystParameter facilityAnalyst2DParam) {
        throw new NotSupportedException();
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromNode (int[] nodeIDs,int sourceResType, FacilityAnalystParameter facilityAnalyst2DParam) {
        throw new NotSupportedException();
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromNode (int[] nodeIDs,int sourceResType, FacilityAnalystParameter facilityAnalyst2DParam) {
        throw new NotSupportedException();
    }

    @Override
    public BurstAnalyseResult burstAnalyseFromNode( int[] sourceNodes, int sourceResType, FacilityAnalystParameter burstAnalyzeParameter) {
        throw new NotSupportedException();
    }

    @Override
    public BurstAnalyseResult burstAnalyseFromEdge( int[] sourceEdges, int sourceResType, FacilityAnalystParameter burstAnalyzeParameter) {
        throw new NotSupportedException();
    }

    @Override
    public FacilityAnalyst2DResult findConnectedEdgesFromEdges(int[] sourceEdges, boolean observeUpEdges,boolean observeDownEdges) {
        throw new NotSupportedException();
    }

    @Override
    public FacilityAnalyst2DResult findConnectedEdgesFromNodes(int[] sourceNodes, boolean observeUpNodes, boolean observeDownNodes) {
        throw new NotSupportedException();
    }

    @Override
    public FacilityAnalyst2DResult traceDownFromNode (int sourceNodeID, FacilityAnalystParameter facilityAnalyst2DParam) {
        throw new NotSupportedException();
    }

    @Override
    public FacilityAnalyst2DResult traceUpFromNode (int sourceNodeID, FacilityAnalystParameter facilityAnalyst2DParam) {
        throw new NotSupportedException();
    }

    @Override
    public FacilityAnalyst2DResult traceDownFromEdge (int sourceEdgeID, FacilityAnalystParameter facilityAnalyst2DParam) {
        throw new NotSupportedException();
    }

    @Override
    public FacilityAnalyst2DResult traceUpFromEdge (int sourceEdgeID, FacilityAnalystParameter facilityAnalyst2DParam) {
        throw new NotSupportedException();
    }

    @Override
    public synchronized void dispose() {
        if (analyst != null) {
            analyst.dispose();
            analyst = null;
        }
        if (workspace != null) {
            WorkspaceContainer.remove(workspace, this);
            workspace = null;
        }
    }
}
