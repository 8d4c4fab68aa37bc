package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.FacilityAnalyst3DContent;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;

/**
 * 3D facility analysis on a network dataset, with edge and node IDs given as SmID values. The
 * weight conventions differ: the critical-facility methods take an array of IDs and a weight
 * index, with -1 for no weight. The sink, source and trace methods take one ID and a weight name,
 * with null for no weight. Every analysis also takes a FacilityAnalystParameter.
 */
public interface NetworkAnalyst3DProvider {
    /**
     * 返回网络数据集（3D网络分析模型）名称
     */
    public String getNetworkDataName();

    /**
     * 重新加载网络分析数据
     */
    public boolean reloadModel();

    /**
     * 从弧段上游追踪。
     * 
     * @param edgeIds
     *            边ID(SmID)
     * @param weightIndex
     *            权重索引(-1 = 无权重)
     */
    public FacilityAnalyst3DResult findCriticalFacilitiesUpFromEdge(int[] edgeIds, int weightIndex,
            FacilityAnalystParameter param);

    /**
     * 从结点上游追踪。
     * 
     * @param nodeIds
     *            节点ID(SmID)
     * @param weightIndex
     *            权重索引(-1 = 无权重)
     */
    public FacilityAnalyst3DResult findCriticalFacilitiesUpFromNode(int[] nodeIds, int weightIndex,
            FacilityAnalystParameter param);

    /**
     * 从弧段下游追踪汇点。
     * 
     * @param edgeId
     *            边ID(SmID)
     * @param weightName
     *            权重名称(null = 无权重)
     */
    public FacilityAnalyst3DResult findSinkFromEdge(int edgeId, String weightName,
            FacilityAnalystParameter param);

    /**
     * 从结点下游追踪汇点。
     * 
     * @param nodeId
     *            结点ID(SmID)
     * @param weightName
     *            权重名称(null = 无权重)
     */
    public FacilityAnalyst3DResult findSinkFromNode(int nodeId, String weightName,
            FacilityAnalystParameter param);

    /**
     * 从弧段沿上游方向查询所指定的属性。
     * 
     * @param edgeId
     *            边ID(SmID)
     * @param weightName
     *            权重名称(null = 无权重)
     */
    public FacilityAnalyst3DResult traceUpFromEdge(int edgeId, String weightName,
            FacilityAnalystParameter param);

    /**
     * 从结点沿上游方向查询所指定的属性。
     * 
     * @param nodeId
     *            结点ID(SmID)
     * @param weightName
     *            权重名称(null = 无权重)
     */
    public FacilityAnalyst3DResult traceUpFromNode(int nodeId, String weightName,
            FacilityAnalystParameter param);

    /**
     * 从弧段沿下游方向查询所指定的属性。
     * 
     * @param edgeId
     *            边ID(SmID)
     * @param weightName
     *            权重名称(null = 无权重)
     */
    public FacilityAnalyst3DResult traceDownFromEdge(int edgeId, String weightName,
            FacilityAnalystParameter param);

    /**
     * 从结点沿下游方向查询所指定的属性。
     * 
     * @param nodeId
     *            结点ID(SmID)
     * @param weightName
     *            权重名称(null = 无权重)
     */
    public FacilityAnalyst3DResult traceDownFromNode(int nodeId, String weightName,
            FacilityAnalystParameter param);

    /**
     * 从弧段上游追踪源点。
     * 
     * @param edgeId
     *            边ID(SmID)
     * @param weightName
     *            权重名称(null = 无权重)
     */
    public FacilityAnalyst3DResult findSourceFromEdge(int edgeId, String weightName,
            FacilityAnalystParameter param);

    /**
     * 从结点上游追踪源点。
     * 
     * @param nodeId
     *            结点ID(SmID)
     * @param weightName
     *            权重名称(null = 无权重)
     */
    public FacilityAnalyst3DResult findSourceFromNode(int nodeId, String weightName,
            FacilityAnalystParameter param);

    public FacilityAnalyst3DContent getContent();

}
