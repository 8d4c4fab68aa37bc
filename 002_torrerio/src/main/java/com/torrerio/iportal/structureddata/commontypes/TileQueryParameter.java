package com.torrerio.iportal.structureddata.commontypes;

import com.torrerio.iportal.web.commontypes.FieldType;

import java.util.List;
import java.util.Map;

/**
 *<p>描述：矢量要素瓦片查询需要传入的参数</p>
 *<p>功能：定义矢量要素瓦片查询需传入参数的属性</p>
 */
public class TileQueryParameter {

	//数据表名
	public String dataTableName;
	//返回图层名称
	public String returnedLayerName;
    //查询的空间范围，格式 xmin ymin xmax ymax
	public String boundString;
    //切片坐标系
	public Integer epsgCode = 3857;
	//数据坐标系
	public Integer dataEpsgCode = 4326;
	//点/线（面）数据的空间字段名
	public String geometryFieldName;
	//几何要素类型
	public FieldType geometryFieldType;
	//geometry字段对应表中的字段名称
	public String geometryTableFieldName;
	//返回要素中携带的字段名列表
	public List<String> returnedFieldNames;
	//表字段
	public List<Map<String, String>> returnedTableFieldNames;

	//查询范围的最小地理坐标x
	public double xmin;
	//查询范围的最小地理坐标y
	public double ymin;
	//查询范围的最大地理坐标x
	public double xmax;
	//查询范围的最大地理坐标y
	public double ymax;
	//分面统计时每个最小分面展示的要素数量的阈值
	public double threshold;
}
