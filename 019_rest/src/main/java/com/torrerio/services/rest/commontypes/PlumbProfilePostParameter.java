/*
 * Holds the inputs for a vertical profile between two points: the end points, model dataset names,
 * a surface grid and a result-type flag.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point2D;

import java.io.Serializable;

public class PlumbProfilePostParameter implements Serializable{
	private static final long serialVersionUID = 442563805753852631L;
	public Point2D startPoint;//起点
	public Point2D endPoint;//终点
	public String[] modelDatasets;//模型数据集
	public String surfaceGrid;//表面栅格数据集
	public boolean returnDatasetOrRecordset;//返回结果类型
}
