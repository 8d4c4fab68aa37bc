/*
 * Answers WFS 1.0.0 DescribeFeatureType requests by looking up feature types through the injected
 * GetCapabilities. A comma-separated list of datasource:dataset names is resolved one name at a
 * time with executeFeature. An empty or null request instead returns every feature type from the
 * cached capabilities built by execute.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.v_1_0_0.DescribeFeatureType;
import com.torrerio.services.wfs.v_1_0_0.GetCapabilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * WFS 1.0.0 DescribeFeatureType操作实现类
 * 获取数据集的描述信息，包括字段（属性）及其类型等
 * */
public class DescribeFeatureTypeImpl implements DescribeFeatureType, Serializable {
	private static ResourceManager wfsResource=new ResourceManager("com.torrerio.services.wfs.DefaultWFS");
	private static final long serialVersionUID = 94517487138447163L;
	/**
	 * Supplies both the per-dataset lookups and the full cached list; it is set only by the
	 * constructor.
	 */
	private GetCapabilities getCapabilities;	
	/**
	 * @param featureNames 由逗号分隔的多个要素名（格式为 数据源名:数据集名）
	 * @return featureNames对应的所有要素信息
	 * @throws OGCException
	 */
	@Override
	public FeatureType[] execute(String featureNames) throws OGCException {
		List<FeatureType> featureTypeList = new ArrayList<FeatureType>();
		if (featureNames != null && featureNames.length() != 0) {
			// For example, "World:Countries,World:Cities" gives two names, and each is split at
			// its colon into datasource and dataset. A name without a colon has no index 1, so it
			// fails with ArrayIndexOutOfBoundsException.
			String[] featureNameArray = featureNames.split(",");
			for (String name : featureNameArray) {
				String dsName = name.split(":")[0];
				String datasetName = name.split(":")[1];
				List<FeatureType> currentFeatureTypes = getCapabilities.executeFeature(dsName, datasetName).featureTypeList;
				// executeFeature returns an empty list for unsupported types; such names are
				// rejected like unknown ones, so only point, line or region datasets are described.
				if (currentFeatureTypes == null || currentFeatureTypes.isEmpty()) {
					throw new OGCException(false, wfsResource.getMessage("DescribeFeatureTypeImpl.execute.featureType.notExist", datasetName));
				}
				featureTypeList.add(new FeatureType(currentFeatureTypes.get(0)));
			}
		} else {
			featureTypeList = getCapabilities.execute().featureTypeList;
		}
		// Results keep the request's order, and a name repeated in the request yields a repeated
		// entry.
		return featureTypeList.toArray(new FeatureType[featureTypeList.size()]);
	}
	
	public DescribeFeatureTypeImpl(GetCapabilities getCapabilities) {
		this.getCapabilities = getCapabilities;
	}
}
