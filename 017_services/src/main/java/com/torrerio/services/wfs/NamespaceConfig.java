/*
 * Maintains the namespace mapping for published feature types: a list of per-datasource configs,
 * each holding per-dataset configs, plus a base URL and a geometry naming format. init builds a
 * default configuration from the feature types' qualified names. merge then overlays what this
 * object already holds, matching by datasource and dataset name, and replaces the list with the
 * result. Afterwards getFeatureTypeName turns a datasource and dataset name into a QName, adding a
 * default dataset entry when one is missing. decodeFeatureTypeName maps a prefix and local name
 * back to the two names.
 */
package com.torrerio.services.wfs;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class NamespaceConfig {
	/**
	 * buildConfig appends a datasource prefix directly to this root, which ends in a slash, so the
	 * prefix becomes the last path segment of the default namespace URL.
	 */
	private static final String defaultNamespaceURL = "http://www.vendor.example/";
	/**
	 * 基础命名空间地址
	 */
	private String baseNamespaceURL;
	/**
	 * 几何信息的命名格式
	 */
	public GeometryNameFormat geometryNameFormat;

	/**
	 * 数据源命名空间配置列表
	 */
	public List<DatasourceNamespaceConfig> datasourceNamespaceConfigs;

	private static final IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	static LocLogger logger = locLoggerFactory.getLocLogger(NamespaceConfig.class);
	/**
	 * Message bundle that supplies the warning texts logged by createPrefixIndex.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.wfs.DefaultWFS");

	/**
	 * 设置基础命名空间
	 * @param baseNamespaceURL the baseNamespaceURL to set
	 */
	public void setBaseNamespaceURL(String baseNamespaceURL) {
		// 判断基础命名空间中是否含有'/',如果没有加上'/'
		this.baseNamespaceURL = (baseNamespaceURL == null || baseNamespaceURL.trim().length() == 0) ? null : baseNamespaceURL.endsWith("/") ? baseNamespaceURL : baseNamespaceURL + '/';
	}

	/**
	 * 获取基础命名空间
	 * @return the baseNamespaceURL
	 */
	public String getBaseNamespaceURL() {
		return baseNamespaceURL;
	}

	public GeometryNameFormat getGeometryNameFormat() {
		return geometryNameFormat;
	}

	public void setGeometryNameFormat(GeometryNameFormat geometryNameFormat) {
		this.geometryNameFormat = geometryNameFormat;
	}

	public void setDatasourceNamespaceConfigs(List<DatasourceNamespaceConfig> datasourceNSConfigs) {
		// The list reference is stored as given, and init later replaces it wholesale.
		this.datasourceNamespaceConfigs = datasourceNSConfigs;
	}

	public List<DatasourceNamespaceConfig> getDatasourceNamespaceConfigs() {
		return this.datasourceNamespaceConfigs;
	}

	/**
	 * A linear scan in insertion order with a null-safe comparison, so a null name matches a
	 * datasource whose name is null.
	 */
	public DatasourceNamespaceConfig get(String datasourceName) {
		if (this.datasourceNamespaceConfigs == null ||
			this.datasourceNamespaceConfigs.size() <= 0) {
			return null;
		}

		for (int i = 0; i < this.datasourceNamespaceConfigs.size(); i++) {
			if (StringUtils.equals(this.datasourceNamespaceConfigs.get(i).getDatasourceName(), datasourceName)) {
				return this.datasourceNamespaceConfigs.get(i);
			}
		}
		return null;
	}

	public boolean containsKey(String datasourceName) {
		if (this.datasourceNamespaceConfigs == null ||
			this.datasourceNamespaceConfigs.size() <= 0) {
			return false;
		}

		for (int i = 0; i < this.datasourceNamespaceConfigs.size(); i++) {
			if (StringUtils.equals(this.datasourceNamespaceConfigs.get(i).getDatasourceName(), datasourceName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * No check is made for an existing entry with the same name, so duplicates are kept and get
	 * only ever returns the first.
	 */
	public void put(DatasourceNamespaceConfig datasourceNSConfig) {
		if (this.datasourceNamespaceConfigs == null) {
			this.datasourceNamespaceConfigs = new ArrayList<DatasourceNamespaceConfig>();
		}
		this.datasourceNamespaceConfigs.add(datasourceNSConfig);
	}

	/**
	 * The order matters: merge reads the current list as the configured overrides and then drops
	 * it in favour of the built one. A configured datasource with no feature type in
	 * featureTypeList therefore disappears. featureTypeList must not be null.
	 */
	public void init(List<FeatureType> featureTypeList) {
		NamespaceConfig namespaceConfig = buildConfig(featureTypeList);
		merge(namespaceConfig);
	}

	/**
	 * 根据要素类型列表构造默认的命名空间配置，前缀即数据源名称
	 *
	 * @param featureTypeList 要素类型列表
	 * @return 构造出的命名空间配置
	 */
    private NamespaceConfig buildConfig(List<FeatureType> featureTypeList) {
    	// Each feature type adds one dataset whose name and local part are its QName's local part
    	// and whose datasource name and prefix are its QName's prefix. For example, prefix "world"
    	// and local part "Countries" give datasource "world" and dataset "Countries", with the
    	// default root plus "world" as the URL. A datasource is created the first time its prefix
    	// is seen and reused after that.
    	NamespaceConfig config = new NamespaceConfig();
    	for (int i = 0; i < featureTypeList.size(); i++) {
    		QName qname = featureTypeList.get(i).name;
    		DatasetNamespaceConfig datasetNSConfig = new DatasetNamespaceConfig();
    		datasetNSConfig.setDatasetName(qname.getLocalPart());
    		datasetNSConfig.setDatasourceName(qname.getPrefix());
    		datasetNSConfig.setLocalPart(qname.getLocalPart());
    		// For an unprefixed QName the prefix is "", so the setters store null and the URL is
    		// the default root with its trailing slash stripped.
    		datasetNSConfig.setNamespaceURL(defaultNamespaceURL + qname.getPrefix());
    		datasetNSConfig.setPrefix(qname.getPrefix());

    		// A null name matches a datasource whose name is null, so all unprefixed feature types
    		// end up in one shared datasource.
    		DatasourceNamespaceConfig datasourceNSConfig = config.get(datasetNSConfig.getDatasourceName());
    		if (datasourceNSConfig == null) {
    			datasourceNSConfig = new DatasourceNamespaceConfig();
    			datasourceNSConfig.setDatasourceName(qname.getPrefix());
    			datasourceNSConfig.setPrefix(qname.getPrefix());
    			datasourceNSConfig.setNamespaceURL(defaultNamespaceURL + qname.getPrefix());
    			config.put(datasourceNSConfig);
    		}

    		datasourceNSConfig.put(datasetNSConfig);
    	}

    	return config;
   	}

	/**
	 * Checks the current configuration for two conflicts: a prefix used by datasets of different
	 * datasources, and a local part repeated within one datasource. On the first conflict it logs
	 * a warning and stops. The map is local, so the check only produces warnings and does not stop
	 * merge from running.
	 */
	private void createPrefixIndex() {
		if (this.datasourceNamespaceConfigs == null) {
			return;
		}

		Map<String, String> map = new HashMap<String, String>();

		for (int i = 0; i < datasourceNamespaceConfigs.size(); i++) {
			// Datasources without datasets are skipped and add no prefixes to the map.
			if (datasourceNamespaceConfigs.get(i).getDatasetNamespaceConfigs() == null ||
				datasourceNamespaceConfigs.get(i).getDatasetNamespaceConfigs().size() <= 0) {
				continue;
			}

			List<String> localPartList = new ArrayList<String>();
			for (int j = 0; j < datasourceNamespaceConfigs.get(i).getDatasetNamespaceConfigs().size(); j++) {
				DatasetNamespaceConfig setting = datasourceNamespaceConfigs.get(i).getDatasetNamespaceConfigs().get(j);
				// 同一个前缀不能对应不同的数据源
				if (map.containsKey(setting.getPrefix()) && !map.get(setting.getPrefix()).equals(setting.getDatasourceName())) {
					logger.warn(resourceManager.getMessage("NamespaceConfig.createPrefixIndex.configNotValid.onePrefixPointDifDataSource"), setting.getPrefix());
					return ;
				}

				// 同一个数据源下 localPart 不能重复
				map.put(setting.getPrefix(), setting.getDatasourceName());
				// localPartList is reset for each datasource, so the same local part in two
				// different datasources passes this check.
				if (localPartList.contains(setting.getLocalPart())) {
					logger.warn(resourceManager.getMessage("NamespaceConfig.createPrefixIndex.configNotValid.onelocalpartPointDifDataset"),
							new Object[] { setting.getPrefix(), setting.getLocalPart() });
					return ;
				}
				localPartList.add(setting.getLocalPart());
			}
		}
	}

	/**
	 * 用当前对象中已配置的数据源和数据集命名空间更新传入的命名空间配置，
	 * 如果找不到对应数据集的命名空间配置，则该数据集使用其所在数据源的命名空间，
	 * 最后以传入的配置替换当前的数据源命名空间配置列表
	 *
	 * @param tmpNSConfig 待合并的命名空间配置对象
	 */
	private void merge(NamespaceConfig tmpNSConfig) {
		// create prefix index
		createPrefixIndex();

		// The freshly built configuration is the base, and this object's current list only
		// supplies overrides.
		List<DatasourceNamespaceConfig> localDNSCs = tmpNSConfig.getDatasourceNamespaceConfigs();
		if (localDNSCs == null || localDNSCs.size() == 0) {
			return;
		}

		for (int i = 0; i < localDNSCs.size(); i++) {
			List<DatasetNamespaceConfig> localDatasetList = localDNSCs.get(i).getDatasetNamespaceConfigs();

			// Datasources are matched by name, and one with no configured counterpart keeps the
			// defaults from buildConfig.
			DatasourceNamespaceConfig globalDSNC = this.get(localDNSCs.get(i).getDatasourceName());
			if (globalDSNC == null) {
				continue;
			}

			// datasource 中如果有相同的，用已有配置覆盖
			localDNSCs.get(i).setNamespaceURL(globalDSNC.getNamespaceURL());
			localDNSCs.get(i).setPrefix(globalDSNC.getPrefix());
			localDNSCs.get(i).setDatasourceName(globalDSNC.getDatasourceName());

			// 如果找到了对应的数据集命名空间，则使用该命名空间，如果没有找到，则使用 datasource 的命名空间
			for (int j = 0; j < localDatasetList.size(); j++) {
				// A configured dataset with the same name overrides the local part, URL and
				// prefix. Otherwise the dataset takes the configured datasource's URL and prefix
				// but keeps its own local part. For example, with datasource "world" configured to
				// prefix "w", an unconfigured dataset "Countries" becomes w:Countries.
				DatasetNamespaceConfig localDatasetConfig = localDatasetList.get(j);
				DatasetNamespaceConfig globalDatasetConfig = findDatasetConfig(localDatasetConfig.getDatasetName(), globalDSNC.getDatasetNamespaceConfigs());
				if (globalDatasetConfig != null) {
					localDatasetConfig.setLocalPart(globalDatasetConfig.getLocalPart());
					localDatasetConfig.setNamespaceURL(globalDatasetConfig.getNamespaceURL());
					localDatasetConfig.setPrefix(globalDatasetConfig.getPrefix());
				} else {
					localDatasetConfig.setNamespaceURL(globalDSNC.getNamespaceURL());
					localDatasetConfig.setPrefix(globalDSNC.getPrefix());
				}
			} // end of 数据集列表循环
		}

		// When the built list is empty, the early return above keeps the current list. Otherwise
		// it is replaced even if nothing matched, and configured datasets absent from the feature
		// types are dropped.
		this.datasourceNamespaceConfigs = tmpNSConfig.getDatasourceNamespaceConfigs();
	}

	private DatasetNamespaceConfig findDatasetConfig(String localPart, List<DatasetNamespaceConfig> datasetNamespaceConfigs) {
		// Each config's dataset name is compared with the argument, not its local part.
		if (datasetNamespaceConfigs == null || datasetNamespaceConfigs.size() == 0) {
			return null;
		}

		for (int i = 0; i < datasetNamespaceConfigs.size(); i++) {
			if (StringUtils.equals(datasetNamespaceConfigs.get(i).getDatasetName(), localPart)) {
				return datasetNamespaceConfigs.get(i);
			}
		}
		return null;
	}

	/**
	 * 获取数据集对应的要素类型名称
	 *
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @return 要素类型名称，数据源未配置时返回null
	 */
	public QName getFeatureTypeName(String datasourceName, String datasetName) {
		// Returns null for an unknown datasource. Otherwise a missing dataset entry is created and
		// stored, so this call changes the configuration and repeated calls give equal QNames. For
		// example, a datasource with prefix "w" and URL U plus a new dataset "Roads" gives
		// QName(U, "Roads", "w").
		DatasourceNamespaceConfig datasourceNSConfig = get(datasourceName);
		if (datasourceNSConfig == null) {
			return null;
		}

		// 如果没有找到，则补齐相应的数据集配置
		DatasetNamespaceConfig datasetNSConfig = datasourceNSConfig.get(datasetName);
		if (datasetNSConfig == null) {
			datasetNSConfig = new DatasetNamespaceConfig();
			datasetNSConfig.setDatasetName(datasetName);
			datasetNSConfig.setDatasourceName(datasourceName);
			datasetNSConfig.setLocalPart(datasetName);
			datasetNSConfig.setNamespaceURL(datasourceNSConfig.getNamespaceURL());
			datasetNSConfig.setPrefix(datasourceNSConfig.getPrefix());
			datasourceNSConfig.put(datasetNSConfig);
		}
		// The QName constructor throws IllegalArgumentException when the local part or the prefix
		// is null, and the setters produce null from blank strings. A null URL becomes the empty
		// namespace.
		return new QName(datasetNSConfig.getNamespaceURL(),
				datasetNSConfig.getLocalPart(), datasetNSConfig.getPrefix());
	}

	/**
     * 使用数据集的前缀和本地名称到对象中查找该数据集的命名空间配置对象，
     * 根据该命名空间配置对象得到对应的数据源名称和数据集名称
	 *
	 * @param featureTypeName 使用数据集的前缀和本地名称构造的查询参数
	 * @return 数据源名称和数据集名称，找不到时返回空数组
	 */
	public String[] decodeFeatureTypeName(QName featureTypeName) {
		// The result is an empty array rather than null, so callers test its length. A match
		// yields {datasourceName, datasetName}.
		if (featureTypeName == null || datasourceNamespaceConfigs == null) {
			return new String[0];
		}

		DatasetNamespaceConfig result = null;
		for (int i = 0; i < datasourceNamespaceConfigs.size(); i++) {
			// Only the dataset's prefix and local part are compared, not the namespace URI. The
			// break leaves only the inner loop, so a match in a later datasource replaces an
			// earlier one.
			List<DatasetNamespaceConfig> datasetNamespaceConfigs = datasourceNamespaceConfigs.get(i).getDatasetNamespaceConfigs();
			if (datasetNamespaceConfigs == null) {
				continue;
			}

			for (int j = 0; j < datasetNamespaceConfigs.size(); j++) {
				if (StringUtils.equals(datasetNamespaceConfigs.get(j).getPrefix(), featureTypeName.getPrefix())
						&& StringUtils.equals(datasetNamespaceConfigs.get(j).getLocalPart(), featureTypeName.getLocalPart())) {
					result = datasetNamespaceConfigs.get(j);
					break;
				}
			}
		}

		return (result != null) ?
			new String[] {
				result.getDatasourceName(),
				result.getDatasetName()
			} : new String[0];
	}
}
