/*
 * A serializable record pairing one datasource's connection info with the descriptions of its
 * datasets.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * 一个数据源
 * 
 *
 */
public class RsDatasourceInfo implements Serializable {

	private static final long serialVersionUID = -4249861328218047491L;

	/**
	 * 连接信息
	 */
	public DatasourceConnectionInfo connInfo;
	
	/**
	 * 数据集
	 */
	public List<? extends DatasetInfo> datasetInfos;
}
