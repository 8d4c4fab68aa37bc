package com.torrerio.services.components.spi;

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

/**
 * <p>Title:在线服务，交通网络分析SPI接口</p>
 * <p>Description:支持交通网络分析的Provider实现此接口</p>
 */
public interface TransportationAnalystProvider {

    /**
     * 对交通网络进行网络分析
     *
     * @param pathGuides 路径经过的结点序列
     * @param solveParam 网络分析使用到的参数
     * @return 指定经过结点的路径分析结果
     */
    public Paths findPath(int[] pathGuides, boolean hasLeastEdgeCount,
            TransportationAnalystParameter solveParam);

    /**
     * 对交通网络进行网络分析
     *
     * @param pathGuides 路径经过的点坐标序列
     * @param solveParam 网络分析使用到的参数
     * @return 指定经过坐标点的路径分析结果
     */
    public Paths findPath(Point2D[] pathGuides, boolean hasLeastEdgeCount,
            TransportationAnalystParameter solveParam);

    /**
     * 依据事件点确定中心结点，搜索中心结点一定范围内的服务区
     *
     * @param eventCoordinates 事件源Ｘ点
     * @param weights 搜索范围相应的阻力
     * @param isFromCenter 搜索是沿着远离事件点的方向还是相反的方向
     * @param isSingleArea 搜索服务区时多个服务区之间是否重叠
     * @param solveParam 网络分析使用到的参数
     * @return 依据事件点坐标，对整个交通网络进行服务区分析的结果
     */
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] eventCoordinates, double[] weights,
            boolean isFromCenter, boolean isSingleArea, TransportationAnalystParameter solveParam);

    /**
     * 依据事件点确定中心结点，搜索中心结点一定范围内的服务区
     *
     * @param eventNodeIDs 事件源Ｘ点ＩＤ
     * @param weights 搜索范围相应的阻力
     * @param isFromCenter 搜索是沿着远离事件点的方向还是相反的方向
     * @param isSingleArea 搜索服务区时多个服务区之间是否重叠
     * @param solveParam 网络分析使用到的参数
     * @return 依据事件点ＩＤ对整个交通网络进行服务区分析的结果
     */
    public ServiceAreaResults<Integer> findServiceArea(int[] eventNodeIDs, double[] weights,
            boolean isFromCenter, boolean isSingleArea, TransportationAnalystParameter solveParam);

    /**
     * 依据事件点确定中心结点，搜索中心结点一定范围内的服务区
     *
     * @param eventNodeIDs 事件源点（结点ＩＤ)
     * @param weights 搜索范围相应的阻力
     * @param solveParam 网络分析使用到的参数
     * @return 依据事件点ＩＤ对整个交通网络进行服务区分析的结果
     */
    public ServiceAreaResults<Integer> findServiceArea(int[] eventNodeIDs, double[] weights,
            ServiceAreaAnalystParameter solveParam);

    /**
     * 依据事件点确定中心结点，搜索中心结点一定范围内的服务区
     *
     * @param eventCoordinates 事件源点（坐标点)
     * @param weights 搜索范围相应的阻力
     * @param solveParam 网络分析使用到的参数
     * @return 依据事件点ＩＤ对整个交通网络进行服务区分析的结果
     */
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] eventCoordinates, double[] weights,
            ServiceAreaAnalystParameter solveParam);

    /**
     * 多事件源点情况下（事件点一对多），进行路径分析
     *
     * @param distributedEventsCoordinate 分布事件点坐标数组
     * @param centreEventCoordinate 中心事件点坐标
     * @param foundRoutesCount 搜索时要找的路由数量
     * @param isUpstream 搜索最近邻结点时的协向，传入真上溯，假下溯
     * @param maxWeight 阻力上限，若无，置为<code>Double.MAX_VALUE</code>
     * @param solveParam 网络分析使用到的参数
     * @return 以centreEventCoordinate为中心的<code>foundRoutesCount</code>条路由
     */
    public ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] distributedEventsCoordinate,
            Point2D centreEventCoordinate, int foundRoutesCount, boolean isUpstream,
            double maxWeight, TransportationAnalystParameter solveParam);

    /**
     * 多事件源点情况下（事件点一对多），进行路径分析
     *
     * @param distributedEventsNodeID 分布事件点ＩＤ数组
     * @param centreEventNodeID 中心事件点ＩＤ
     * @param foundRoutesCount 搜索时要找的路由数量
     * @param isUpstream 搜索最近邻结点时的协向，传入真上溯，假下溯
     * @param maxWeight 阻力上限，若无，置为<code>Double.MAX_VALUE</code>
     * @param solveParam 网络分析使用到的参数
     * @return 以centreEventNodeID为中心的<code>foundRoutesCount</code>条路由
     */
    public ClosestFacilityPaths<Integer> findClosestFacility(int[] distributedEventsNodeID,
            int centreEventNodeID, int foundRoutesCount, boolean isUpstream,
            double maxWeight, TransportationAnalystParameter solveParam);

    /**
     * 更新网络数据模型边的阻力属性，即时有效，不同参数可设置独自的网络权重属性
     *
     * @param edgeID 边ＩＤ
     * @param startNodeID 从startNodeID至endNodeID方向更新阻力属性
     * @param endNodeID 从startNodeID至endNodeID方向更新阻力属性
     * @param weightFiledName weight属性名称,只可输入当前网络数据集文件支持的weight名,通过<code>getWeightNames</code>查询
     * @param weightValue 新的邻接阻力属性值
     * @return 原属性值，如果返回-1，则表示该命令在此更新中无效，请用<code>getWeightNames</code>方法查询阻力名称，以便使更新有效
     */
    public double updateEdgeWeight(int edgeID, int startNodeID, int endNodeID,
            String weightFiledName, double weightValue);

    /**
     * 更新网络数据模型结点的转向阻力，即时有效，不同参数可设置独自的网络权重属性
     *
     * @param nodeID 更新的结点ＩＤ
     * @param fromEdgeID 起始边ＩＤ，与nodeID共同确定转向
     * @param toEdgeID 目的边ＩＤ，与nodeID共同确定转向
     * @param weightFiledName 权重属性名,只可输入当前服务模型数据网络文件支持的weight名,通过<code>getTurnWeightNames</code>查询
     * @param weightValue 权重值，转向阻力
     * @return 原属性值，如果返回-1，则表示该命令在此更新中无效，请用<code>getTurnWeightNames</code>方法查询阻力名称，以便使更新有效
     */
    public double updateTurnNodeWeight(int nodeID, int fromEdgeID, int toEdgeID,
            String weightFiledName, double weightValue);

    /**
     * 返回当前所使用的网络模型数据表名，包含网络数据集名，弧表名，结点表名
     *
     * @return 当前网络模型数据名称
     */
    public String getNetworkDataName();

    /**
     * 当前网络数据模型的坐标系统
     *
     * @return 当前网络数据集的坐标系统
     */
    public PrjCoordSys getPrjCoordSys();

    /**
     * 当前网络模型数据集支持的弧段权重名称列表
     *
     * @return 当前网络模型的权重名称列表
     */
    public String[] getWeightNames();

    /**
     * 当前网络模型数据集支持的转向权重名称列表
     *
     * @return 当前网络模型的转向权重名称列表
     */
    public String[] getTurnWeightNames();

    /**
     * 重新加载的当前网络数据模型
     *
     * @return 重载当前网络数据模型
     */
    public boolean reloadModel();

    /**
     * 选址－配置（Location-allocation）分析,求最优化目标
     *
     * @param locationAnalystParameter 选址分析参数
     * @return 选址－配置分析结果
     */
    public LocationAnalystResult findLocation(LocationAnalystParameter locationAnalystParameter);

    /**
     * 求解多旅行商问题的路径分析
     *
     * @param sourceNodeIDs 所有的货源点ＩＤ
     * @param targetNodeIDs 所有的目标点ＩＤ
     * @param returnToStartNode 是否需要返回到中心点
     * @param solveParam 网络分析参数
     * @return 以sourceNodes所有的结点为源，求到targetNodes所有可能的点到中心点的路径，即对centreNodes搜索一定范围内的服务区
     */
    public MTSPPaths<Integer> findMTSPPath(int[] sourceNodeIDs, int[] targetNodeIDs,
            boolean returnToStartNode, TransportationAnalystParameter solveParam);

    /**
     * 求解多旅行商问题的路径分析
     *
     * @param sourcePointCoordinates 所有的货源点坐标
     * @param targetPointCoordinates 所有的目标点坐标
     * @param returnToStartNode 是否需要返回到中心点
     * @param solveParam 网络分析参数
     * @return 以sourceNodes所有的结点为源，求到targetNodes所有可能的点到中心点的路径，即对centreNodes搜索一定范围内的服务区
     */
    public MTSPPaths<Point2D> findMTSPPath(Point2D[] sourcePointCoordinates,
            Point2D[] targetPointCoordinates, boolean returnToStartNode,
            TransportationAnalystParameter solveParam);

    /**
     * 对交通网络进行网络分析
     *
     * @param pathGuides 路径经过的站点ＩＤ序列
     * @param endNodeAssigned 路径是否固定终点
     * @param solveParam 网络分析使用到的参数
     * @return 指定经过结点的路径分析结果
     */
    public TSPPaths findTSPPath(int[] pathGuides, boolean endNodeAssigned,
            TransportationAnalystParameter solveParam);

    /**
     * 对交通网络进行网络分析
     *
     * @param pathGuides 路径经过的点坐标序列
     * @param endPointAssigned 路径是否固定终点
     * @param solveParam 网络分析使用到的参数
     * @return 指定经过坐标点的路径分析结果
     */
    public TSPPaths findTSPPath(Point2D[] pathGuides, boolean endPointAssigned,
            TransportationAnalystParameter solveParam);

    /**
     * <p>
     * 计算交通网络上指定站点间的费用矩阵。 <BR>
     * 该方法所用的CPU资源取决于所传入的站点个数:站点个数越多，消耗资源越多，运行时间越长。
     * </p>
     *
     * @param stopsIDs 待计算站点的ＩＤ序列
     * @param solveParam 交通网络分析参数类
     * @return 站点费用矩阵数组
     */
    public double[][] computeWeightMatrix(int[] stopsIDs, TransportationAnalystParameter solveParam);

    /**
     * <p>
     * 计算交通网络上指定站点间的费用矩阵。 <BR>
     * 该方法所用的CPU资源取决于所传入的站点个数:站点个数越多，消耗资源越多，运行时间越长。
     * </p>
     *
     * @param stopCoords 待计算点坐标序列
     * @param solveParam 交通网络分析参数类
     * @return 站点费用矩阵数组
     */
    public double[][] computeWeightMatrix(Point2D[] stopCoords,
            TransportationAnalystParameter solveParam);

    /**
     * 上游关键结点分析，在指定边的起始点处放置障碍，分析源结点
     * （类型是点资源）集合中不能到达指定边的点集合
     * @param edgeIDs 指定的边ＩＤ数组
     * @param sourceResType 源点资源类型的位掩码,不指定时由实现方确定具体值,一般是所有结点类型
     * @param facilityAnalyst2DParam 设施网络分析参数
     * @return 分析的结果
     */
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromEdge( int edgeIDs[],
            int sourceResType, FacilityAnalystParameter facilityAnalyst2DParam);
    /**
     * 下游关键结点分析，在指定边的起始点处放置障碍点，分析源结点（类型是点服务或线服务）
     * 的集合中不能到达指定边的点集合
     * @param edgeIDs 指定的边ＩＤ数组
     * @param sourceResType  dataTypes 源点资源类型的位掩码,不指定时由实现方确定具体值,一般是所有结点类型
     * @param facilityAnalyst2DParam 网络分析参数
     * @return 关键结点（断点）的分析结果
     */
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromEdge(int[] edgeIDs,
            int sourceResType,FacilityAnalystParameter facilityAnalyst2DParam);
    /**
     * 上游关键边分析，在指定点处放置障碍点，分析源资源（类型是点资源）集合中不能到达指定点的点集合
     * @param nodeIDs 指定的点ＩＤ数组
     * @param sourceResType 源资源资源类型的位掩码,不指定时由实现方确定具体值,一般是所有结点类型
     * @param facilityAnalyst2DParam 网络分析参数
     * @return 在指定点处设置障碍点后，不能够达到指定点集的结果
     */
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromNode (int[] nodeIDs,int sourceResType,
            FacilityAnalystParameter facilityAnalyst2DParam);
    /**
     * 下游关键边分析，在指定点处放置障碍点，分析源（类型是点服务或线服务）集合能达到的点集合
     * @param nodeIDs 指定的点ＩＤ数组
     * @param sourceResType 资源点或源边集合类型的位掩码,不指定时由实现方确定具体值,一般是所有结点和弧段
     * @param facilityAnalyst2DParam 网络分析参数
     * @return 在指定点处设置障碍点后，可以到达指定点集的结果
     */
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromNode (int[] nodeIDs,int sourceResType,
            FacilityAnalystParameter facilityAnalyst2DParam);
    /**
     * 假设源点集中的点被破坏掉,进行爆管分析
     * @param sourceNodes 可能会遭到破坏的源点集对应的结点ＩＤ数组
     * @param sourceResType 源资源资源类型的位掩码,不指定时由实现方确定具体值,可以是所有资源点（类型是点服务或线服务）个数
     * @param burstAnalyzeParameter 破坏分析相关的参数类型
     * @return 破坏分析结果
     */
     public  BurstAnalyseResult burstAnalyseFromNode(
            int[] sourceNodes,
            int sourceResType,
            FacilityAnalystParameter burstAnalyzeParameter);
    /**
     * 假设源线集中的线被破坏掉,进行爆管分析
     * @param sourceEdges 可能会遭到破坏的线集对应的资源点或线资源ＩＤ数组
     * @param sourceResType 源资源资源类型的位掩码,不指定时由实现方确定具体值,可以是所有资源点（类型是点服务或线服务）个数
     * @param burstAnalyzeParameter 破坏分析相关的参数类型
     * @return 破坏分析结果
     */
    public BurstAnalyseResult burstAnalyseFromEdge(
                int[] sourceEdges,
                int sourceResType,
                FacilityAnalystParameter burstAnalyzeParameter);

    /**
     * 安全监测分析，法同溯源分析，根据各个要素的拓扑关系，结合最近邻分析返回关联的设施网络分析结果
     * @param sourceEdges 指定的边ＩＤ数组
     * @param observeUpEdges 判断是否从源边集向上游追溯
     * @param observeDownEdges 判断是否从源边集向下游追溯
     * @return 分析结果，即所有上游或下游边和被确定为关键结点（断点）的结点ＩＤ集合
     */
    public FacilityAnalyst2DResult findConnectedEdgesFromEdges(int[] sourceEdges,
            boolean observeUpEdges,boolean observeDownEdges);
    /**
     * 安全监测分析，根据各个要素的拓扑关系，结合最近邻分析返回关联的门静脉网络分析结果
     * @param sourceNodes 指定的结点ＩＤ数组
     * @param observeUpNodes 判断是否从源结点集向上游追溯
     * @param observeDownNodes 判断是否从源结点集向下游追溯
     * @return 分析结果，即所有上游或下游结点和被确定为关键结点（断点）的结点ＩＤ集合
     */
    public FacilityAnalyst2DResult findConnectedEdgesFromNodes(int[] sourceNodes,
            boolean observeUpNodes, boolean observeDownNodes);


    /**
     * 向下追溯
     * @param sourceNodeID 指定的结点ＩＤ
     * @param facilityAnalyst2DParam 分析参数
     * @return 分析的结果
     */
    public FacilityAnalyst2DResult traceDownFromNode (int sourceNodeID,
                                FacilityAnalystParameter facilityAnalyst2DParam);
    /**
     * 向上追溯
     * @param sourceNodeID 指定的结点ＩＤ
     * @param facilityAnalyst2DParam 分析参数
     * @return 分析的结果*/
    public FacilityAnalyst2DResult traceUpFromNode (int sourceNodeID,
                                FacilityAnalystParameter facilityAnalyst2DParam);

    /**
     * 向下追溯
     * @param sourceEdgeID 指定的边ＩＤ
     * @param facilityAnalyst2DParam 分析参数
     * @return 分析的结果
     */
    public FacilityAnalyst2DResult traceDownFromEdge (int sourceEdgeID,
                                FacilityAnalystParameter facilityAnalyst2DParam);
    /**
     * 向上追溯
     * @param sourceEdgeID 指定的边ＩＤ
     * @param facilityAnalyst2DParam 分析参数
     * @return 分析的结果
     */
    public FacilityAnalyst2DResult traceUpFromEdge (int sourceEdgeID,
                                FacilityAnalystParameter facilityAnalyst2DParam);
}
