/*
 * Declares analyses over a facility network: loop checks, common ancestor and catchment,
 * connectivity, paths, traces, sinks and sources. Most are addressed by integer node or edge ids
 * with a FacilityElementType and a FacilityAnalystResultOption. The interface also exposes weight
 * names, the coordinate system, and edge or node geometry lookup by Point2D.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.FacilityAnalystResult;
import com.torrerio.services.components.commontypes.FacilityAnalystResultOption;
import com.torrerio.services.components.commontypes.FacilityElementType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FlowDirection;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;

public interface FacilityAnalystProvider {
	/**
	 * The only analysis that takes no arguments, and it returns features rather than a
	 * FacilityAnalystResult.
	 */
	public Feature[] checkLoops();

	/**
	 * The two common-ancestor and common-catchment queries are the only ones that carry a
	 * facilityAdditive flag.
	 */
	public FacilityAnalystResult findCommonAncestors(int[] nodes, FacilityElementType elementType, boolean facilityAdditive, FacilityAnalystResultOption resultSetting);

	public FacilityAnalystResult findCommonCatchements(int[] nodes, FacilityElementType elementType, boolean facilityAdditive, FacilityAnalystResultOption resultSetting);

	public FacilityAnalystResult findConnected(int[] nodes, FacilityElementType elementType, FacilityAnalystResultOption resultSetting);

	public FacilityAnalystResult findDisConnected(int[] nodes, FacilityElementType elementType, FacilityAnalystResultOption resultSetting);

	/**
	 * Its id array is named edges, while the neighbouring queries take nodes.
	 */
	public FacilityAnalystResult findLoops(int[] edges, FacilityElementType elementType, FacilityAnalystResultOption resultSetting);

	/**
	 * findPath has two forms: one starts from a single edge and follows a FlowDirection, the other
	 * runs between a start node id and an end node id. Both take a weightName.
	 */
	public FacilityAnalystResult findPath(int edge, FacilityElementType elementType, FlowDirection flowDirection, String weightName, FacilityAnalystResultOption resultSetting);

	public FacilityAnalystResult findPath(int startNodeId, int endNodeId, FacilityElementType elementType, String weightName, FacilityAnalystResultOption resultSetting);

	public FacilityAnalystResult trace(int node, FacilityElementType elementType, FlowDirection flowDirection, FacilityAnalystResultOption resultSetting);

	public FacilityAnalystResult findSink(int node, FacilityElementType elementType, FacilityAnalystResultOption resultSetting);

	public FacilityAnalystResult findSource(int node, FacilityElementType elementType, FacilityAnalystResultOption resultSetting);

	public String[] getWeightNames();

    public PrjCoordSys getPrjCoordSys();

    public Geometry findEdge(Point2D point);

    public Geometry findNode(Point2D point);
}
