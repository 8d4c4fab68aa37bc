/*
 * Holds one String per licensable service or extension module, in the same public-field style as
 * LicenseInfo, which carries an instance as summaryInfo; nothing here sets or checks the values,
 * so every field starts null until a caller fills it.
 */
package com.torrerio.services.util;

/**
 * The class has no methods, so adding a module only means adding another public String field here.
 */
public class LicenseSummaryInfo {
    /** 地图服务 */
    public String mapService;

    /** 数据构建与一体化服务 */
    public String dataService;

    public String aggregationService;

    public String clusterService;

    /** GP地理处理服务 */
    public String gpSpatialService;

    public String spaceExtendService;

    /** 空间分析组件 */
    public String spatialExtendService;

    /** 综合网络分析组件 */
    public String networkExtendService;

    /** 流量传输组件 */
    public String traficTransferExtendService;

    /** 专题图组件 */
    public String chartExtendService;

    public String plotExtendService;

    /** 态势演进组件 */
    public String situationEvolutionExtendService;

    public String serviceNodeAdditionExtendService;

    /** 空间数据处理 */
    public String spatialProcessingExtendService;

    public String spatialStreamingExtendService;

    /** 机器学习 */
    public String machineLearningExtendService;

    /** 区块链 */
    public String geoBlockChainExtendService;

    /** image组件 */
    public String imageExtendService;
    public String threeddesignerExtendService;
    public String spaceBasicExtendService;
    public String basicSpatialAnalysisExtendService;

    /** 视频组件 */
    public String videoExtendService;
    /**知识图谱*/
    public String knowledgeExtendService;
    
    /**数据库引擎*/
    public String dataBaseEngineExtendService;
    /**
     * Fields with underscores must be set and read under exactly these spellings by any code that
     * accesses them by name.
     */
    public String lim_lulcExtendService; // 真彩色/光谱
    public String pim_BuildingExtendService; // 建筑物分割

    public String pim_WaterExtendService; // 水体
    public String pim_FarmlandExtendService; // 农作物
    public String pim_GreenhouseExtendService; // 大棚房
    public String pim_WoodlandExtendService; // 林地
    public String pim_CloudExtendService; // 云
    
    public String imageProcessingExtendService;
}
