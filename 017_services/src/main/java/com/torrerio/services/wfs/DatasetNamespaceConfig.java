/*
 * Holds one dataset's mapping from its datasource and dataset names to a namespace prefix, a local
 * name and a namespace URL. NamespaceConfig uses these to build qualified feature type names and
 * to decode them. The setters turn null or blank strings into null, and the URL setter also drops
 * a trailing slash, so isValid reports false for any field that was set blank. The fields are
 * public, so writing them directly skips this normalization.
 */
package com.torrerio.services.wfs;

import java.io.Serializable;

public class DatasetNamespaceConfig implements Serializable {
	private static final long serialVersionUID = 1138555110231570328L;
	
	/**
	 * 数据集名称
	 */
	public String datasetName;

	/**
	 * 数据源名称
	 */
	public String datasourceName;

	/**
	 * 前缀
	 */
	public String prefix;

	/**
	 * 数据集在命名空间中的本地名称
	 */
	public String localPart;

	/**
	 * 该数据集所属的命名空间URL
	 */
	public String namespaceURL;

	public DatasetNamespaceConfig() {
	}

	/**
	 * 拷贝构造函数，如果setting == null，抛出参数非法异常
	 * @param setting 待拷贝对象
	 */
	public DatasetNamespaceConfig(DatasetNamespaceConfig setting) {

		// 比较参数的合法性
		if (null == setting) {
			throw new IllegalArgumentException();
		}

		// The five references are copied as they are and no setter runs, so values written
		// straight into the public fields carry over without being normalized.
		this.datasourceName = setting.datasourceName;
		this.datasetName = setting.datasetName;
		this.localPart = setting.localPart;
		this.namespaceURL = setting.namespaceURL;
		this.prefix = setting.prefix;
	}

	/**
	 * 验证配置项是否完整
	 * @return  如果配置完整，返回true，否则返回false
	 */
	public boolean isValid() {
		// All five fields must be non-null. Because the setters map blank input to null, a field
		// set to "  " also makes this method return false.
		if(datasourceName==null || datasetName==null) {
			return false;
		}

		if (prefix == null ||
				localPart == null ||
				namespaceURL == null) {
			return false;
		}
	
		return true;
	}

	/**
	 * @return the datasourceName
	 */
	public String getDatasourceName() {
		return datasourceName;
	}
	
	/**
	 * @param datasourceName the datasourceName to set
	 */
	public void setDatasourceName(String datasourceName) {
		this.datasourceName = checkString(datasourceName);
	}
	
	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = checkString(datasetName);
	}

	public String getPrefix() {
		return prefix;
	}
	
	public void setPrefix(String prefix) {
		this.prefix = checkString(prefix);
	}
	
	public String getLocalPart() {
		return localPart;
	}
	
	public void setLocalPart(String localPart) {
		this.localPart = checkString(localPart);
	}
	
	public String getNamespaceURL() {
		return namespaceURL;
	}
	
	public void setNamespaceURL(String namespaceURL) {
		
    	namespaceURL=checkString(namespaceURL);
		// 去掉命名空间结尾的'/'
		this.namespaceURL = (namespaceURL == null) ? null : 
						(namespaceURL.endsWith("/")) ?
						namespaceURL.substring(0, namespaceURL.length() - 1) : namespaceURL;
	}
	
	/**
     * definition ：对字符串进行为空的检查
     * 		       如果是空，返回null； 
     *             如果不为空，返回本身
     * @param str  要检查的字符串引用
     * @return     为空时返回null，否则返回参数本身
     */
    private String checkString(String str){
    	// The trim only serves the test, and a non-blank value is returned untrimmed, so " a "
    	// stays " a ".
    	if (str == null || str.trim().length() == 0) {
    		return null;
    	}
    	
    	return str;
    }
}
