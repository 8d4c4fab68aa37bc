package com.torrerio.services.wfs;

/**
 * 几何信息的命名格式
 */
public enum GeometryNameFormat {
	/**
	 * 默认命名格式
	 */
	DEFAULT,

	/**
	 * 以 gml:featureschema 方式表示
	 */
	GML_FEATURE_SCHEMA
}
