package com.torrerio.services.components;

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
 * 交通网络分析组件
 * 实现最近设施问题（Closest Facility）、网络分析模型中的流矩阵求解、路径分析、矩阵计算、网络模型的建立。
 */
public interface TransportationAnalyst {
    /**
     * 根据现有网络分析模型计算流矩阵，和"computeWeightMatrix"函数唯一不同是传入参数组中元素不同：
     * 该函数传入的是元素分别为每个中心点的节点ID，而"computeWeightMatrix"函数传入的是元素分别为每个点的空间坐标。<br>
     *
     * 注意：数据服务端需要提前构建一张表，该功能才能正常使用！<br>
     *  构建表存在自动和手动两种模式：默认系统会根据解析模型自动构建表；手动方式则需要在参数中传递构建表的相关参数值"TableName"。<br>
     *
     * @param nodeIdArray 需要计算权值矩阵的节点ID数组
     * @param weightName 指定的权值名称
     * @param param 耗时分析参数类
     * @return 返回计算权值矩阵结果，结果存放在二维数组中
     */
    public double[][] computeWeightMatrix(int[] nodeIdArray, String weightName,
            TransportationAnalystParameter param);

    /**
     * 根据现有网络分析模型计算流矩阵，和"computeWeightMatrix"函数唯一不同是传入参数组中元素不同：该函数传入的是元素分别为每个点的空间坐标，而"computeWeightMatrix"函数传入的是元素分别为每个中心点的节点ID。<br>
     *
     * 注意：数据服务端需要提前构建一张表，该功能才能正常使用！<br>
     * 构建表存在自动和手动两种模式：默认系统会根据解析模型自动构建表；手动方式则需要在参数中传递构建表的相关参数值"TableName"。<br>
     *
     * @param poiPoints 需要计算权值矩阵的点数组
     * @param weightName 指定的权值名称
     * @param param 耗时分析参数类
     * @return 返回计算权值矩阵结果，结果存放在二维数组中
     */
    public double[][] computeWeightMatrix(Point2D[] poiPoints,
            String weightName, TransportationAnalystParameter param);

    /**
     * 查找待测点集中与中心点最近的设施点，并提供它们之间的最优路径和权值代价。<br>
     *
     * 注意：数据服务端需要提前构建一张表，该功能才能正常使用！<br>
     * 构建表存在自动和手动两种模式：默认系统会根据解析模型自动构建表；手动方式则需要在参数中传递构建表的相关参数值"tableName"。<br>
     * 如果存在权重字段名称，即传入"weightName"参数值，则会基于权重的耗费从小到大，即从优到劣进行排列。<br>
     * 如果传入的该值为空，则会基于路径从小到大进行排列。
     *
     * @param facilityNodeIdArray 设施点集对应的节点ID组
     * @param centerNodeId 中心点对应的节点ID
     * @param nearest 希望同时求得的最近设施数目
     * @param isFindMinCostPath 是否反向查找，即中心点到设施查找
     * @param maxDistance 搜索的最大耗费限制
     * @param weightName 指定的权值名称
     * @param param 耗时分析参数类
     * @return 返回最近设施搜索结果类
     */
    public ClosestFacilityPaths<Integer> findClosestFacility(
            int[] facilityNodeIdArray, int centerNodeId, int nearest,
            boolean isFindMinCostPath, double maxDistance, String weightName,
            TransportationAnalystParameter param);

    /**
     * 查找待测点集中与中心点最近的设施点，并提供它们之间的最优路径和权值代价。<br >
     *
     * 注意：数据服务端需要提前构建一张表，该功能才能正常使用！<br>
     * 构建表存在自动和手动两种模式：默认系统会根据解析模型自动构建表；手动方式则需要在参数中传递构建表的相关参数值"TableName"。<br>
     * 如果存在权重字段名称，即传入"weightName"参数值，则会基于权重的耗费从小到大，即从优到劣进行排列。<br>
     * 如果传入的该值为空，则会基于路径从小到大进行排列。
     *
     * @param facilityPoints 设施点集
     * @param centerPoint 中心点
     * @param nearest 希望同时求得的最近设施数目
     * @param isFindMinCostPath 是否反向查找，即中心点到设施查找
     * @param maxDistance 搜索的最大耗费限制
     * @param weightName 指定的权值名称
     * @param param 耗时分析参数类
     * @return 返回最近设施搜索结果类
     */
    public ClosestFacilityPaths<Point2D> findClosestFacility(
            Point2D[] facilityPoints, Point2D centerPoint, int nearest,
            boolean isFindMinCostPath, double maxDistance, String weightName,
            TransportationAnalystParameter param);


    /**
     * 选址分析<br>
     * <b>特别注意：使用本功能需要在Iserver的配置文件 opt服务中配置 enable 开关，而且配置文件中的value值为true（默认是为false），将 false 改为 true即可使用本功能。<br>
     * 调用示例：LocationAnalystResult result = transportationAnalyst.findLocation(parameter,"Length");<br>
     *
     * @param parameter 选址分析参数
     * @param weightName 权值字段名
     * @return 返回选址分析结果
     */
    public LocationAnalystResult findLocation(LocationAnalystParameter parameter, String weightName);

    /**
     * 多旅行商路径分析<br>
     * <b> 特别注意：MTSP算法只适用于小网络的数据，数据不多时耗时较短，也可以通过建表等方式加快服务效率。<br>
     * 调用示例：MTSPPaths<Integer> result = transportationAnalyst.findMTSPPath(center1NodeIdArray, center2NodeIdArray, hasLeastTotalCost, weightName, param);<br>
     *
     * @param startNodeIdArray 多个旅行商起始点对应节点的 ID 数组
     * @param endNodeIdArray 多个旅行商终止点对应节点的 ID 数组
     * @param hasLeastTotalCost 是要求总费用最小还是单个路径费用最小
     *                 <ul>
     *                 <li><code>true</code> 返回总权重最小的路径集合</li>
     *                 <li><code>false</code> 返回单个路径权重最小的路径集合</li>
     *                 </ul>
     * @param weightName 指定的权值名称
     * @param param 耗时分析参数类
     * @return 返回多旅行商求解返回类
     */
    public MTSPPaths<Integer> findMTSPPath(int[] startNodeIdArray, int[] endNodeIdArray,
            boolean hasLeastTotalCost, String weightName, TransportationAnalystParameter param);

    /**
     * 多旅行商路径分析<br>
     * <b> 特别注意：MTSP算法只适用于小网络的数据，数据不多时耗时较短，也可以通过建表等方式加快服务效率。<br>
     * 调用示例：MTSPPaths<Point2D> result = transportationAnalyst.findMTSPPath(center1Points, centerPoints, hasLeastTotalCost, weightName, param);<br>
     *
     * @param startPointArray 多个旅行商起始点对应坐标的 ID 数组
     * @param endPointArray 多个旅行商终止点对应坐标的 ID 数组
     * @param hasLeastTotalCost 是要求总费用最小还是单个路径费用最小
     *                 <ul>
     *                 <li><code>true</code> 返回总权重最小的路径集合</li>
     *                 <li><code>false</code> 返回单个路径权重最小的路径集合</li>
     *                 </ul>
     * @param weightName 指定的权值名称
     * @param param 耗时分析参数类
     * @return 返回多旅行商求解返回类
     */
    public MTSPPaths<Point2D> findMTSPPath(Point2D[] startPointArray, Point2D[] endPointArray,
            boolean hasLeastTotalCost, String weightName, TransportationAnalystParameter param);

    /**
     * 路径分析
     *  * <b>
     * 1. 当前设置的转向权值最大为64，即该权值若为0，最多经过几条弧段可以到达目标点。<br >
     * 2. 如果从同一点出发的路完全封死，返回的路径为空。<br >
     * 3. 在含有转向权值的数据中进行最佳路径分析时，若起点、终点资源正好是弧段，因为系统内部是根据点进行分析的，所以使用最佳路径分析时，分析结果的路径并不是起点、终点弧段对应的边，可以直接返回空，而不是结果为空的TransportationAnalystResultSetting对象。<br>
     * 4. 在含有转向权值的数据中使用最佳路径分析，当设置的分析类型为权重最小时，权值设置类型不支持DISTANCE、DISTANCEANDWEIGHT、CUSTOM（TURNWEIGHT），支持的权值类型包括：TOLLCOST、EDGETIME、NODETIME、EDGETIMEANDTOLLCOST和 NODETIMEANDTOLLCOST，否则返回结果为空的TransportationAnalystResultSetting对象。<br >
     * </b><br>
     *  调用示例：Paths path = transportationAnalyst.findPath(nodeIdArray, hasLeastEdges, weightName, param);<br>
     *
     * @param centerNodeIdArray 多个旅行商起始点对应节点的 ID 数组
     * @param hasLeastEdges 是否同时返回权重最小的路径集合
     *                 <ul>
     *                 <li><code>true</code> 仅返回权重最小的路径集合</li>
     *                 <li><code>false</code> 同时返回权重和弧段数最小的路径集合</li>
     *                 </ul>
     * @param weightName 指定的权值名称
     * @param param 耗时分析参数类
     * @return 返回路径搜索结果
     */
    public Paths findPath(int[] centerNodeIdArray, boolean hasLeastEdges, String weightName, TransportationAnalystParameter param);

    /**
     * 路径分析
     *  * <b>
     * 1. 当前设置的转向权值最大为64，即该权值若为0，最多经过几条弧段可以到达目标点。<br>
     * 2. 如果从同一点出发的路完全封死，返回的路径为空。<br >
     * 3. 在含有转向权值的数据中进行最佳路径分析时，若起点、终点资源正好是弧段，因为系统内部是根据点进行分析的，所以使用最佳路径分析时，分析结果的路径并不是起点、终点弧段对应的边，可以直接返回空，而不是结果为空的TransportationAnalystResultSetting对象。<br>
     * 4. 在含有转向权值的数据中使用最佳路径分析，当设置的分析类型为权重最小时，权值设置类型不支持DISTANCE、DISTANCEANDWEIGHT、CUSTOM（TURNWEIGHT），支持的权值类型包括：TOLLCOST、EDGETIME、NODETIME、EDGETIMEANDTOLLCOST和 NODETIMEANDTOLLCOST，否则返回结果为空的TransportationAnalystResultSetting对象。<br >
     * </b><br>
     *  调用示例：Paths path = transportationAnalyst.findPath(centerPoint, hasLeastEdges, weightName, param);<br>
     *
     * @param centerPtArray 多个旅行商起始点对应坐标的 ID 数组
     * @param hasLeastEdges 是否同时返回权重最小的路径集合
     *                 <ul>
     *                 <li><code>true</code> 仅返回权重最小的路径集合</li>
     *                 <li><code>false</code> 同时返回权重和弧段数最小的路径集合</li>
     *                 </ul>
     * @param param 耗时分析参数类
     * @param weightName 指定的权值名称
     * @return 返回路径搜索结果
     */
    public Paths findPath(Point2D[] centerPtArray, boolean hasLeastEdges, String weightName, TransportationAnalystParameter param);

    /**
     * 根据权值设置类型进行服务区分析,分析的时候，比如起始点传入4个[100,100]，实际只会产生一个[100,100]的分析结果(有个内部的除去重复点流程)<br>
     *
     * @param centerNodeIdArray 需要计算的中心点对应节点ID的数组
     * @param weightArray 需要计算的权重值数组
     * @param isFromCenter 是否从服务区中心出发计算服务区
     *                 <ul>
     *                 <li><code>true</code>从服务区中心点向外扩的方式进行服务区计算</li>
     *                 <li><code>false</code>向服务区中心点作聚拢分析</li>
     *                 </ul>
     * @param hasLeastEdges 是否同时返回权重最小的路径集合
     *              <ul>
     *              <li><code>true</code> 仅返回权重最小的路径集合</li>
     *              <li><code>false</code> 同时返回权重和弧段数最小的路径集合</li>
     *              </ul>
     * @param weightName 指定的权值名称
     * @param param 耗时分析参数类
     * @return 返回服务区搜索结果
     */
    public ServiceAreaResults<Integer> findServiceArea(int[] centerNodeIdArray,
            double[] weightArray, boolean isFromCenter, boolean hasLeastEdges, String weightName, TransportationAnalystParameter param);

    /**
     * 根据权值设置类型进行服务区分析,分析的时候，比如起始点传入4个[100,100]，实际只会产生一个[100,100]的分析结果(有个内部的除去重复点流程)<br>
     *
     * @param centerPtArray 需要计算的中心点数组
     * @param weightArray 需要计算的权重值数组
     * @param isFromCenter 是否从服务区中心出发计算服务区
     *                 <ul>
     *                 <li><code>true</code>从服务区中心点向外扩的方式进行服务区计算</li>
     *                 <li><code>false</code>向服务区中心点作聚拢分析</li>
     *                 </ul>
     * @param hasLeastEdges 是否同时返回权重最小的路径集合
     *                 <ul>
     *                 <li><code>true</code> 仅返回权重最小的路径集合</li>
     *                 <li><code>false</code> 同时返回权重和弧段数最小的路径集合</li>
     *                 </ul>
     * @param weightName 指定的权值名称
     * @param param 耗时分析参数类
     * @return 返回服务区搜索结果
     */
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] centerPtArray,
            double[] weightArray, boolean isFromCenter, boolean hasLeastEdges, String weightName, TransportationAnalystParameter param);

    /**
     * 根据权值设置类型进行服务区分析,分析的时候，比如起始点传入4个[100,100]，实际只会产生一个[100,100]的分析结果(有个内部的除去重复点流程)<br>
     *
     * @param centerNodeIdArray 需要计算的中心点ID号
     * @param weightArray 需要计算的权重值数组
     * @param weightName 指定的权值名称
     * @param param 耗时分析参数类
     * @return 返回服务区搜索结果
     */
    public ServiceAreaResults<Integer> findServiceArea(int[] centerNodeIdArray,
            double[] weightArray, String weightName, ServiceAreaAnalystParameter param);

    /**
     * 根据权值设置类型进行服务区分析,分析的时候，比如起始点传入4个[100,100]，实际只会产生一个[100,100]的分析结果(有个内部的除去重复点流程)<br>
     *
     * @param centerPtArray 需要计算的中心点数组
     * @param weightArray 需要计算的权重值数组
     * @param weightName 指定的权值名称
     * @param param 耗时分析参数类
     * @return 返回服务区搜索结果
     */
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] centerPtArray,
            double[] weightArray, String weightName, ServiceAreaAnalystParameter param);

    /**
     * 旅行商路径分析(可从一点出发，访问途经多个点后回到起点，直接返回路径, 包含旅行商起始点,弧段组 ID 和总权值)<br>
     *
     * <b>
     * 特别注意：TSP算法只适用于小网络的数据，数据不多时耗时较短，也可以通过建表等方式加快服务效率。<br>
     * 由于该方法使用的是遗传算法，所以得到经过旅行商解决问题（Traveling Salesman Problem）算法最终取舍的Top-K路径，k的值在转向权重最多64时，不超过20，否则得到的结果为空。<br >
     * </b><br>
     *
     * @param centerNodeIdArray 旅行商起始点对应节点的 ID 数组
     * @param isFromEvent 是否从中心点出发
     *                 <ul>
     *                 <li><code>true</code>从服务区中心点向外扩的方式进行服务区计算</li>
     *                 <li><code>false</code>向服务区中心点作聚拢分析</li>
     *                 </ul>
     * @param param 耗时分析参数类
     * @param weightName 指定的权值名称
     * @return 返回旅行商路径分析结果
     */
    public TSPPaths findTSPPath(int[] centerNodeIdArray, boolean isFromEvent, String weightName, TransportationAnalystParameter param) ;

    /**
     * 旅行商路径分析(可从一点出发，访问途经多个点后回到起点，直接返回路径, 包含旅行商起始点,弧段组 ID 和总权值)<br>
     *
     * <b>
     * 特别注意：TSP算法只适用于小网络的数据，数据不多时耗时较短，也可以通过建表等方式加快服务效率。<br>
     * 由于该方法使用的是遗传算法，所以得到经过旅行商解决问题（Traveling Salesman Problem）算法最终取舍的Top-K路径，k的值在转向权重最多64时，不超过20，否则得到的结果为空。<br >
     * </b><br>
     *
     * @param centerPtArray 旅行商起始点对应节点的 ID 数组
     * @param isFromEvent 是否从中心点出发
     *                 <ul>
     *                 <li><code>true</code>从服务区中心点向外扩的方式进行服务区计算</li>
     *                 <li><code>false</code>向服务区中心点作聚拢分析</li>
     *                 </ul>
     * @param param 耗时分析参数类
     * @param weightName 指定的权值名称
     * @return 返回旅行商路径分析结果
     */
    public TSPPaths findTSPPath(Point2D[] centerPtArray, boolean isFromEvent, String weightName, TransportationAnalystParameter param);

    /**
     * 动态更新弧段阻抗值<br>
     * 在不重启iServer 的情况下根据出行时间动态更改资源类型的当前阻抗值，生效范围为拓扑数据集。
     *
     * <b>
     * 注意事项:
     *      1. 该接口做的修改不能持久化保存，只能保证在本次交通网络分析的有效期之内<br >
     *      2. 该接口修改当前配置的阻抗字段，如果阻抗字段为空则不进行更新<br >
     *      3. 该接口修改当前配置的模型文件，如果模型字段不存在则不进行更新<br >
     *      4. 拓扑数据集必须关联弧段表才可在分析过程中使用，如果弧段无关联表，则只在内存中作分析，不会真正修改弧段的某条属性<br >
     *      5. 如果拓扑数据集未构建会导致在线分析时无法获取当前构建的分析拓扑数据集
     * </b><br >
     *
     *  调用示例：网络数据集弧段id：-1，阻抗字段：HighwayCondition，修改后的阻抗值：6.6<br >
     *      double resp = transportationAnalyst.updateEdgeWeight("118#@yunnantopo", -1, 2, 3, "HighwayCondition", 6.6);<br >
     *
     * @param networkName 网络数据名
     * @param edgeId 需要修改的弧段ID
     * @param fNode 需要修改的弧段公共拓扑点的fNodeID
     * @param tNode 需要修改的弧段公共拓扑点的tNodeID
     * @param weightFieldName 需要修改的阻抗字段，如果阻抗字段为当前配置的阻抗字段且模型中存在改字段的模型数据则自动更新模型文件，否则不作处理。如果需要修改lua脚本，则需要手动修改模型文件
     * @param weight 阻抗值
     * @return 返回更新弧段阻抗值结果
     */
    public double updateEdgeWeight(String networkName, int edgeId, int fNode, int tNode, String weightFieldName, double weight);


    /**
     * 在不重启iServer 的情况下实时更新转向表属性值<br >
     * 只修改某条转向表数据的某一个属性值，而不是整个转向表，该方法只能保证在本次交通网络分析的有效期内有效。<br>
     *
     * <b>
     * 注意事项:
     *      1. 拓扑数据集必须关联转向表才可在分析过程中使用，如果无关联转向表，则只在内存中作分析，不会真正修改转向表的某个属性<br >
     *      2. 如果一条弧段在模糊匹配后存在多个编号的弧段，则任意一个有效的编号都可以正确匹配<br >
     *      3. 如果设定的转向权重不在原转向权重范围内，即新设定的转向权重为负，或对于弧段A->弧段B->弧段C，设定A*->B*->C*权重不小于10或A*->B*->C权重不小于0，则分析时这条路径都是封死的
     * </b><br >
     *
     * @param networkName 网络数据名
     * @param junction 需要修改转向阻抗的点Id，支持负数，-*代表进入该点的所有弧段
     * @param edgeFromId 经过弧段的ID，仅支持正数
     * @param edgeToId 到达弧段的ID，支持负数
     * @param weightField 阻抗字段名
     * @param turnWeight 新的阻抗值
     * @return 返回更新转向表属性值
     */
    public double updateTurnNodeWeight(String networkName, int junction, int edgeFromId, int edgeToId, String weightField, double turnWeight);

    /**
     * 返回网络分析作用的模型列表
     * @return 返回网络分析作用的模型列表
     */
    public String[] getNetworkDataNames();

    /**
     * 根据网络名获取该网络数据的空间参考数据对象。
     * @param networkName  要获取空间参考信息的网络数据名(格式：dataset@datasource)
     * @return 返回网络数据的空间参考信息对象
     */
    public PrjCoordSys getNetworkDataPrj(String networkName);

    /**
     * 根据模型名查询模型名下边权值字段列表
     * @param networkName 网络模型名称
     * @return 返回获取该模型下的边权值字段列表
     */
    public String[] getWeightNames(String networkName);

    /**
     * 根据模型名查询模型名下的点权值字段列表
     * @param networkName 网络模型名称
     * @return 根据模型名查询模型名下的点权值字段列表
     */
    public String[] getTurnWeightNames(String networkName);

    /**
     * 重新加载交通网络分析模型
     * @param networkName 网络模型名称
     * @return 重新加载交通网络分析模型
     */
    public boolean reloadModel(String networkName);


    /**
     * 上游区域查询<br>
     * 求解起始到指定设施集上游节点集合
     *
     * @param facilityNodeIdArray 指定的设施NodeID集合
     * @param centerId 中心节点ID
     * @param weight 指定的权值字段名称
     * @param param 耗时分析参数类
     * @return 返回居中结果
     */
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromEdge(int[] facilityNodeIdArray,
            int centerId, String weight, FacilityAnalystParameter param);

    /**
     * 下游区域查询<br>
     * 求解起始到指定设施集下游节点集合
     *
     * @param facilityNodeIdArray 指定的设施NodeID集合
     * @param centerId 中心节点ID
     * @param weight 指定的权值字段名称
     * @param param 耗时分析参数类
     * @return 返回居中结果
     */
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromEdge(int[] facilityNodeIdArray,
            int centerId, String weight, FacilityAnalystParameter param);

    /**
     * 上游区域查询<br>
     * 求解起始到指定设施集上游节点集合
     *
     * @param facilityNodeIdArray 指定的设施NodeID集合
     * @param centerId 中心节点ID
     * @param weight 指定的权值字段名称
     * @param param 耗时分析参数类
     * @return 返回居中结果
     */
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromNode(int[] facilityNodeIdArray,
            int centerId, String weight, FacilityAnalystParameter param);

    /**
     * 下游区域查询<br>
     * 求解起始到指定设施集下游节点集合
     *
     * @param facilityNodeIdArray 指定的设施NodeID集合
     * @param centerId 中心节点ID
     * @param weight 指定的权值字段名称
     * @param param 耗时分析参数类
     * @return 返回居中结果
     */
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromNode(int[] facilityNodeIdArray,
            int centerId, String weight, FacilityAnalystParameter param);

    /**
     * 爆管分析（无权重）<br>
     * 从指定节点沿"上游"查阀门及沿指定路径向"上游"查爆管分析
     *
     * @param facilityNodeIdArray 爆管点节点集合
     * @param centerId 中心节点ID
     * @param weight 权值字段名
     * @param param 耗时分析参数类
     * @return 从指定节点沿"上游"查阀门及沿指定路径向"上游"查爆管分析结果
     */
    public BurstAnalyseResult burstAnalyseFromNode(int[] facilityNodeIdArray,
            int centerId, String weight, FacilityAnalystParameter param);

    /**
     * 爆管分析(有权重)<br>
     * 根据指定路径的权重来分析爆管影响
     *
     * @param facilityNodeIdArray 爆管点节点集合
     * @param centerId 中心节点ID
     * @param weight 权值字段名
     * @param param 耗时分析参数类
     * @return 根据指定路径的权重来分析爆管影响结果
     */
    public BurstAnalyseResult burstAnalyseFromEdge(int[] facilityNodeIdArray, int centerId, String weight,
            FacilityAnalystParameter param);

    /**
     * 查找指定弧段上下游的连通弧段(不需要建立分析模型)
     * @param edgeValues 必填项，弧段ID字段的取值集合
     * @param isUpstream 是否需要查找上游的弧段
     * @param isDownstream 是否需要查找下游的弧段
     * @param networkName 网络数据名
     * @return 按弧段Id查找网络环境下的连通弧段
     */
    public FacilityAnalyst2DResult findConnectedEdgesFromEdges(int[] edgeValues, boolean isUpstream,
            boolean isDownstream, String networkName);

    /**
     * 查找指定节点上下游的连通弧段（不需要建立分析模型）
     * @param edgeValues 必填项，节点ID字段的取值集合
     * @param isUpstream 是否需要查找上游的节点
     * @param isDownstream 是否需要查找下游的节点
     * @param networkName 网络数据名
     * @return 按节点Id查找网络环境下的连通弧段
     */
    public FacilityAnalyst2DResult findConnectedEdgesFromNodes(int[] edgeValues, boolean isUpstream,
            boolean isDownstream, String networkName);

    /**
     * 网络环境下的指定节点下游的网络追踪分析（不需要建立分析模型）
     * 沿指定的流向从起始点进行单向的网络追踪
     *
     * @param nodeId 起始点Id
     * @param weightName 网络数据名
     * @param param 耗时分析参数类
     * @return 网络环境下的指定节点下游的网络追踪分析结果
     */
    public FacilityAnalyst2DResult traceDownFromNode(int nodeId, String weightName, FacilityAnalystParameter param);

    /**
     * 网络环境下的指定节点上游的网络追踪分析,沿指定的流向从起始点进行单向的网络追踪
     *
     * @param nodeId 起始点Id
     * @param weightName 网络数据名
     * @param param 耗时分析参数类
     * @return 网络环境下的指定节点上游的网络追踪分析结果
     */
    public FacilityAnalyst2DResult traceUpFromNode(int nodeId, String weightName, FacilityAnalystParameter param);

    /**
     * 网络环境下的指定边下游的网络追踪分析,沿指定的流向从起始点进行单向的网络追踪
     *
     * @param edgeId 起始点Id
     * @param weightName 网络数据名
     * @param param 耗时分析参数类
     * @return 网络环境下的指定边下游的网络追踪分析结果
     */
    public FacilityAnalyst2DResult traceDownFromEdge(int edgeId, String weightName, FacilityAnalystParameter param);

    /**
     * 网络环境下的指定边上游的网络追踪分析,沿指定的流向从起始点进行单向的网络追踪
     *
     * @param edgeId 起始点Id
     * @param weightName 网络数据名
     * @param param 耗时分析参数类
     * @return 网络环境下的指定边上游的网络追踪分析结果
     */
    public FacilityAnalyst2DResult traceUpFromEdge(int edgeId, String weightName, FacilityAnalystParameter param);

}
