/*
 * Supplies product version details as additional infos: implementers give four version strings,
 * and the default methods supply the name and the map.
 */
package com.torrerio.sps.core.serializer;

import java.util.HashMap;
import java.util.Map;

/**
 * 附加信息中的 ProductInfos 版本信息
 *
 */
public interface ProductInfosSupplier extends AdditionalInfosSupplier {

	@Override
	default String getAdditionalInfosName() {
		return WorkflowKeys.ADDITIONAL_NAME_PRODUCTINFOS;
	}

	/**
	 * 系统名称
	 */
	String getProduct();

	/**
	 * 系统版本
	 */
	String getVersion();

	/**
	 * iobjects 版本
	 */
	String getObjectsVersion();

	/**
	 * 地理处理组件版本
	 */
	String getGPVersion();

	/**
	 * 汇总各项版本信息
	 *
	 */
	@Override
	default Map<String, String> getInfos() {
		// A new HashMap is built on every call, and any getter returning null becomes a
		// null-valued entry.
		Map<String, String> infos = new HashMap<>();
		infos.put(WorkflowKeys.PRODUCT, getProduct());
		infos.put("version", getVersion());
		infos.put("objectsVersion", getObjectsVersion());
		infos.put("GPAVersion", getGPVersion());
		return infos;
	}

}
