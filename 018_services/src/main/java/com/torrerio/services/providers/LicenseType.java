/*
 * An enum that maps each license name to its numeric feature id and looks a constant up again by
 * that id. Lookups scan a cached array in declaration order and return the first constant whose id
 * matches, or null when none does.
 */
package com.torrerio.services.providers;

import com.torrerio.ProductType;

public enum LicenseType {

	BASIC(31017),

	BASIC_16CORES(31100),

	BASIC_32CORES(31101),

	SPACE_BASIC(31018),

	@Deprecated
	SPACE_BASIC_16CORES(31103),

	@Deprecated
	SPACE_BASIC_32CORES(31104),

	ULTRA_16CORES(31107),

	ULTRA_32CORES(31106),

	STANDARD(31000),

	STANDARD_16CORES(31021),

	STANDARD_32CORES(31022),

	@Deprecated
	PROFESSIONAL(31001),

	@Deprecated
	PROFESSIONAL_16CORES(31024),

	@Deprecated
	PROFESSIONAL_32CORES(31025),

	ENTERPRISE(31002),

	ENTERPRISE_16CORES(31027),

	ENTERPRISE_32CORES(31028),

	// Express
	EXPRESS(31051),

	IPORTAL(31031),

	IPORTAL_BASIC(31035),

	IPORTAL_USERCOUNTER(31032),

	// SPATIAL
	SPATIAL(31003),

	@Deprecated
	SPATIAL_16CORES(31064),

	@Deprecated
	SPATIAL_32CORES(31065),

	BASIC_SPATIAL_ANALYSIS(31019),

	NETWORK(31004),

	@Deprecated
	NETWORK_16CORES(31067),

	@Deprecated
	NETWORK_32CORES(31068),

	@Deprecated
	TRAFFIC_TRANSFER(31005),

	@Deprecated
	TRAFFIC_TRANSFER_16CORES(31070),

	@Deprecated
	TRAFFIC_TRANSFER_32CORES(31071),

	SPACE(31006),

	@Deprecated
	SPACE_16CORES(31061),

	@Deprecated
	SPACE_32CORES(31062),

	CHART(31007),

	@Deprecated
	CHART_16CORES(31088),

	@Deprecated
	CHART_32CORES(31089),

	/**
	 * 服务节点增补
	 */
	SERVICE_NODE_ADDITION(31008),

	SITUATIONEVOLUTION(31009),

	@Deprecated
	SITUATIONEVOLUTION_16CORES(31085),

	@Deprecated
	SITUATIONEVOLUTION_32CORES(31086),

	PLOT(31010),

	@Deprecated
	PLOT_16CORES(31082),

	@Deprecated
	PLOT_32CORES(31083),

	SPATIAL_PROCESSING(31011),

	@Deprecated
	SPATIAL_PROCESSING_16CORES(31073),

	@Deprecated
	SPATIAL_PROCESSING_32CORES(31074),

	SPATIAL_STREAMING(31012),

	@Deprecated
	SPATIAL_STREAMING_16CORES(31076),

	@Deprecated
	SPATIAL_STREAMING_32CORES(31077),

	IDATAINSIGHTS(31033),
	
	IDESIGNERTHREED(31034),

	MACHINE_LEARNING_SERVICE(31013),

	@Deprecated
	MACHINE_LEARNING_SERVICE_16CORES(31079),

	@Deprecated
	MACHINE_LEARNING_SERVICE_32CORES(31080),

	GEO_BLOCKCHAIN_SERVICE(31014),
	@Deprecated
	GEO_BLOCKCHAIN_SERVICE_16CORES(31091),
	@Deprecated
	GEO_BLOCKCHAIN_SERVICE_32CORES(31092),

	IMAGE_SERVICE(31015),

	@Deprecated
	IMAGE_SERVICE_16CORES(31094),

	@Deprecated
	IMAGE_SERVICE_32CORES(31095),

	THREEDDESIGNER_SERVICE(31016),

	@Deprecated
	THREEDDESIGNER_SERVICE_16CORES(31097),

	@Deprecated
	THREEDDESIGNER_SERVICE_32CORES(31098),

	DATABASE_ENGINE(31020),

	// 视频解析
	VIDEO_SERVICE(31109),

	// 影像解译
	IMAGE_PROCESSING(31111),

	// 知识服务
	KNOWLEDGE_SERVICE(31110),

	// 三调二级分类
	LIM_LULC(33001),

	// 物联网建筑
	PIM_BUILDING(33101),

	// 物联网水
	PIM_WATER(33102),

	// 物联网农田
	PIM_FARMLAND(33103),

	// 物联网大棚
	PIM_GREENHOUSE(33104),

	// 物联网林地
	PIM_WOODLAND(33105),

	// 物联网云服务
	PIM_CLOUD(33106),

	MSERVER_BASIC(32704),

	MSERVER_BASIC_16CORES(32706),

	MSERVER_BASIC_32CORES(32707),

	MSERVER_STANDARD(32705),

	MSERVER_STANDARD_16CORES(32709),

	MSERVER_STANDARD_32CORES(32710),

	MSERVER_PROFESSIONAL(32701),

	MSERVER_PROFESSIONAL_16CORES(32712),

	MSERVER_PROFESSIONAL_32CORES(32713),

	MSERVER_ENTERPRISE(32702),

	MSERVER_ENTERPRISE_16CORES(32715),

	MSERVER_ENTERPRISE_32CORES(32716),

	MSERVER_ULTRA_16CORES(32718),

	MSERVER_ULTRA_32CORES(32719),

	BATTLEFIELD_SITUATION(32703);

	/**
	 * values() returns a new copy on each call, so one copy is cached here. Enum static fields
	 * start only after all constants exist, so the array is complete.
	 */
	private static LicenseType[] allLicenseType = LicenseType.values();
	/**
	 * The MIN_VALUE default is always replaced, because every constant goes through the
	 * constructor.
	 */
	private int featureId = Integer.MIN_VALUE;

	private LicenseType(int featureId) {
		this.featureId = featureId;
	}

	public int featureId() {
		return this.featureId;
	}

	public static LicenseType fromUGOProductType(ProductType productType) {
		// A null productType yields null; otherwise its value() is looked up like a feature id.
		return productType == null ? null : fromFeatureId(productType.value());
	}

	public static LicenseType fromFeatureId(int featureId) {
		// This is a linear scan: fromFeatureId(31002) returns ENTERPRISE, and an id no constant
		// carries, such as 65400, returns null instead of throwing.
		for (LicenseType license : allLicenseType) {
			if (license.featureId == featureId) {
				return license;
			}
		}
		return null;
	}
}
