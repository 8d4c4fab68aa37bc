/*
 * Holds the inputs of a point-based proximity analysis: an optional clip region and filter, result
 * dataset naming, and a flag to return the result region. Its copy constructor rebuilds the region
 * and filter and copies the point array.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

public class ProximityAnalystPostParameter implements Serializable{

	private static final long serialVersionUID = -5499795076258458324L;
	public Geometry clipRegion; 
	public boolean createResultDataset;
	public String resultDatasetName;
	public String resultDatasourceName;
	public QueryParameter filterQueryParameter;
	public Point2D[] points;
	public boolean returnResultRegion = false;//(可选)是否返回结果区域的geometry对象,默认值为false.
	
	public ProximityAnalystPostParameter() {
	}
	
	public ProximityAnalystPostParameter(ProximityAnalystPostParameter p) {
		if (p.clipRegion != null) {
			this.clipRegion = new Geometry(p.clipRegion);
		}
		this.createResultDataset = p.createResultDataset;
		// As in the minimum-distance parameter, the result names are copied only when
		// createResultDataset is true.
		if (this.createResultDataset) {
			this.resultDatasetName = p.resultDatasetName;
			this.resultDatasourceName = p.resultDatasourceName;
		}
		if (p.filterQueryParameter != null) {
			this.filterQueryParameter = new QueryParameter(p.filterQueryParameter);
		}
		// An empty points array is not copied, so a source with zero points gives a copy whose
		// points is null. A non-empty array is copied into a new array that holds the same Point2D
		// elements.
		if (p.points != null && p.points.length > 0) {
			this.points = new Point2D[p.points.length];
			System.arraycopy(p.points, 0, this.points, 0, p.points.length);
		}
		this.returnResultRegion = p.returnResultRegion;
	}
}
