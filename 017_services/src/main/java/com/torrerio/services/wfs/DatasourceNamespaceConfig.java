/*
 * Groups the dataset namespace configs of one datasource under that datasource's own prefix and
 * namespace URL, with lookups by dataset name. put appends to a list that is created on first use.
 * get and containsKey scan that list in insertion order, so duplicate names are kept and the first
 * match wins. Like the dataset-level class, the setters map blank strings to null and the URL
 * setter drops one trailing slash.
 */
package com.torrerio.services.wfs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DatasourceNamespaceConfig {

	public String datasourceName;

	public String prefix;

	public String namespaceURL;
	
	/**
	 * 当前数据源的数据集的命名空间配置对象列表
	 */
	public List<DatasetNamespaceConfig> datasetNamespaceConfigs;
	
    /**
     * definition ：对字符串进行为空的检查
     * 		       如果是空，返回null； 
     *             如果不为空，返回本身
     * @param str  要检查的字符串引用
     * @return     为空时返回null，否则返回参数本身
     */
    private String checkString(String str){
    	if (str == null || str.trim().length() == 0) {
    		return null;
    	}
    	
    	return str;
    }
	
	public void setDatasourceName(String datasourceName) {
		this.datasourceName = checkString(datasourceName);
	}
	
	public String getDatasourceName() {
		return datasourceName;
	}
	
	public List<DatasetNamespaceConfig> getDatasetNamespaceConfigs() {
		return datasetNamespaceConfigs;
	}
	
	public void setDatasetNamespaceConfigs(
			List<DatasetNamespaceConfig> datasetNSConfigs) {
		// The caller's list itself is stored, not a copy, so later changes by either side are
		// shared and put appends to that same list.
		this.datasetNamespaceConfigs = datasetNSConfigs;
	}

	public void setPrefix(String prefix) {
		this.prefix = checkString(prefix);
	}
	
	public String getPrefix() {
		return prefix;
	}

	public void setNamespaceURL(String namespaceURL) {
    	namespaceURL=checkString(namespaceURL);
   		// 去掉命名空间结尾的'/'
   		this.namespaceURL = (namespaceURL == null) ? null : (namespaceURL.endsWith("/")) ? namespaceURL.substring(0, namespaceURL.length() - 1) : namespaceURL;
	}

	public String getNamespaceURL() {
		return namespaceURL;
	}

	public void put(DatasetNamespaceConfig datasetNSConfig) {
		// Creating the list lazily lets get and containsKey treat a null list the same as an empty
		// one.
		if (datasetNamespaceConfigs == null) {
			datasetNamespaceConfigs = new ArrayList<DatasetNamespaceConfig>();
		}
		datasetNamespaceConfigs.add(datasetNSConfig);
	}

	public DatasetNamespaceConfig get(String datasetName) {
		if (this.datasetNamespaceConfigs == null ||
				this.datasetNamespaceConfigs.size() <= 0) {
			return null;
		}

		for (int i = 0; i < this.datasetNamespaceConfigs.size(); i++) {
			// StringUtils.equals treats two nulls as equal, so a null datasetName matches a config
			// whose dataset name is null, for example one that was set blank.
			if (StringUtils.equals(this.datasetNamespaceConfigs.get(i).getDatasetName(), datasetName)) {
				return this.datasetNamespaceConfigs.get(i);
			}
		}
		return null;
	}

	/**
	 * Runs the same scan as get but reports only whether some entry matches.
	 */
	public boolean containsKey(String datasetName) {
		if (this.datasetNamespaceConfigs == null ||
				this.datasetNamespaceConfigs.size() <= 0) {
			return false;
		}

		for (int i = 0; i < this.datasetNamespaceConfigs.size(); i++) {
			if (StringUtils.equals(this.datasetNamespaceConfigs.get(i).getDatasetName(), datasetName)) {
				return true;
			}
		}
		return false;
	}
}
