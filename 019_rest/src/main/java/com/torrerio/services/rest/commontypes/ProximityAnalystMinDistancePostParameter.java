/*
 * Bundles the inputs of a minimum-distance proximity analysis. These are the input geometries with
 * an optional filter, a reference dataset with its own filter, result dataset naming and a
 * distance range. The copy constructor duplicates the geometry array and both query parameters
 * instead of sharing them.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

public class ProximityAnalystMinDistancePostParameter implements Serializable{
	private static final long serialVersionUID = -5499795076258458324L;
	public Geometry[] inputGeometries; 
	public QueryParameter inputFilterQueryParameter;  //(可选)输入数据集的属性过滤条件.
	public String referenceDatasetName;
	public QueryParameter referenceFilterQueryParameter;   //(可选)参与限制条件分析的数据集的属性过滤条件.可选.
	public boolean createResultDataset;  //是否作为结果数据集服务端的数据集
	public String resultDatasetName;
	public String resultDatasourceName;
	public double minDistance;  //(可选)设定缓冲区分析中缓冲标准距离的最小值,单位均为米,默认为 0(m).
	public double maxDistance;// (可选)设定缓冲区分析中缓冲标准距离的最大值,单位均为米.
	
	public ProximityAnalystMinDistancePostParameter() {
	}
	
	/**
	 * A null p fails with a NullPointerException on the first field read.
	 */
	public ProximityAnalystMinDistancePostParameter(ProximityAnalystMinDistancePostParameter p){
		this.createResultDataset = p.createResultDataset;
		// The result names are copied only when a result dataset is to be created; otherwise they
		// stay null even if p holds them.
		if (this.createResultDataset) {
			this.resultDatasetName = p.resultDatasetName;
			this.resultDatasourceName = p.resultDatasourceName;
		}
		if (p.inputGeometries != null) {
			// clone gives a new array, but its Geometry elements are the same objects as in p.
			this.inputGeometries = p.inputGeometries.clone();
		}
		if (p.referenceDatasetName != null) {
			this.referenceDatasetName = p.referenceDatasetName;
		}
		if (p.inputFilterQueryParameter != null) {
			// Both filters are rebuilt through QueryParameter's copy constructor, so this object
			// does not share them with p.
			this.inputFilterQueryParameter = new QueryParameter(p.inputFilterQueryParameter);
		}
		if (p.referenceFilterQueryParameter != null) {
			this.referenceFilterQueryParameter = new QueryParameter(p.referenceFilterQueryParameter);
		}
		this.minDistance = p.minDistance;
		this.maxDistance = p.maxDistance;
	}
}
