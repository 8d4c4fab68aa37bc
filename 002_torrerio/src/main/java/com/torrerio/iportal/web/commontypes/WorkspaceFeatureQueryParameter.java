/*
 * Query on workspace contents: a datasource and dataset name, the kind of items to return, and an
 * extra datasourceInfos string.
 */
package com.torrerio.iportal.web.commontypes;

public class WorkspaceFeatureQueryParameter
{
	public enum Expected
	{
		maps, vectordatasets, datasources, tabularDatasets, networkDatasets, pathDatasets, fields, textfields, fieldsOfChild, pointDatasets, lineDatasets, network3dDatasets
	}

	public String datasourceName;// 数据源名称
	public String datasetName;// 要查询的数据集名称
	public Expected expected;// 要求返回的类型
	/*
	 * datasourceInfos 数据查询时的可变参数
	 */
	public String datasourceInfos;
}
