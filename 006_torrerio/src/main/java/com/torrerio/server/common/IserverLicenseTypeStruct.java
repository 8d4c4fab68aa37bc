/*
 * Records, as public boolean flags, which editions and modules LicenseChecker allows, plus a
 * product type label and a nested remote-sensing flag set. The no-argument constructor, or true,
 * runs every check at once. Passing false leaves every flag declared here false and leaves
 * productType and remoteSensingLicenseTypeStruct null. Edition flags of both product families are
 * set only in NORMAL start mode, while the basic, module and add-on flags ignore start mode.
 */
package com.torrerio.server.common;

import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;

/**
 * 模块许可授权状态
 */
public class IserverLicenseTypeStruct extends LicenseTypesStruct{
	/**
	 * Edition flags of the first product family; loadLicenses sets them only in NORMAL start mode.
	 */
	public boolean iServerStandard = false; //iServer标准版
    public boolean iServerProfessional = false; //iServer专业版
    public boolean iServerEnterprise = false; //iServer企业版
    public boolean iServerUltra = false; //iServer旗舰版
    
    /**
     * Matching edition flags of the second family, set under the same start-mode rule.
     */
    public boolean mServerStandard = false; //mServer标准版
    public boolean mServerProfessional = false; //mServer专业版
    public boolean mServerEnterprise = false; //mServer企业版
    public boolean mServerUltra = false; //mServer旗舰版
    
    /**
     * Module flags. loadLicenses sets each one from a single license type, regardless of start
     * mode; iServerTrafficTransfer is the only one fed by two types.
     */
    public boolean iServerSpatial = false; //iServer空间数据服务
    public boolean iServerNetwork = false; //iServer空间网络分析服务
    public boolean iServerTrafficTransfer = false; //iServer交通换乘服务
    /**
     * Set when the SPACE license type is allowed.
     */
    public boolean iServerSpace = false;
    public boolean iServerChart = false; //iServer图表服务
    public boolean iServerServiceNodeAddition = false; //iServer附加节点
    public boolean iServerSituationEvolution = false; //iServer态势服务
    public boolean iServerPlot = false; //iServer标绘服务
    public boolean iServerSpatialProcessing = false; //iServer空间数据处理与分析
    public boolean iServerGeoBlockchain = false; //iServer时空区块链服务
    public boolean iServerImage = false; //iServer影像服务
    public boolean iServerSpatialStreaming = false; //iServer空间流计算
    public boolean iServerThreeddesigner = false; //iServer三维设计工具
    public boolean iServerDataBaseEngine = false; //iServer数据库引擎
    public boolean iServerBasicSpatialAnalysis = false; //iServer基础空间分析
    public boolean iServerVideoService = false; //iServer视频服务
    public boolean iServerKnowledgeService = false; //iServer知识图谱服务
    public boolean iServerBasic = false; //标记基础版
    public boolean mServerBasic = false; //标记mServer基础版
    
    public boolean iServerSpaceBasic = false; //iServer太空服务基础版

    public boolean mServerBattlefield = false; //mServer战场态势专业版

    // iServer 安装类型
    public String productType;
    //遥感相关子类
    public RemoteSensingLicenseTypeStruct remoteSensingLicenseTypeStruct;

    public IserverLicenseTypeStruct() {
        this(true);
    }

    public IserverLicenseTypeStruct(boolean loadAllLicenses) {
        if (loadAllLicenses) {
            loadLicenses();
        }
    }

    /**
     * Flags are only ever switched on here, so a type that is not allowed leaves its flag at
     * false.
     */
    private void loadLicenses() {
        // The basic-version check comes before the second-family check, so when both hold
        // productType gets the basic label; when neither holds, the default label is used.
        if (LicenseTool.getIsServerBasicVersion()) {
            this.productType = "iServerBasic";
        } else if (LicenseTool.getMServerVersion()) {
            this.productType = "mServer";
        } else {
            this.productType = "iServer";
        }
        // The nested struct uses its own no-argument constructor, so it queries its remote-sensing
        // license types right here.
        this.remoteSensingLicenseTypeStruct = new RemoteSensingLicenseTypeStruct();
        if (LicenseChecker.isAllowed(LicenseType.BASIC)) {
            this.iServerBasic = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.MSERVER_BASIC)) {
            this.mServerBasic = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.SPACE_BASIC)) {
            this.iServerSpaceBasic = true;
        }
        // Each edition check needs both NORMAL start mode and the license, so in any other start
        // mode all eight edition flags stay false even when the license is present.
        if (StartMode.NORMAL.equals(Tool.startMode) && LicenseChecker.isAllowed(LicenseType.ENTERPRISE)) {
            this.iServerEnterprise = true;

        }
        if (StartMode.NORMAL.equals(Tool.startMode) && LicenseChecker.isAllowed(LicenseType.STANDARD)) {
            this.iServerStandard = true;
        }
        if (StartMode.NORMAL.equals(Tool.startMode) && LicenseChecker.isAllowed(LicenseType.PROFESSIONAL)) {
            this.iServerProfessional = true;
        }
        // The top edition flag is tied to the ULTRA_16CORES license type specifically.
        if (StartMode.NORMAL.equals(Tool.startMode) && LicenseChecker.isAllowed(LicenseType.ULTRA_16CORES)) {
            this.iServerUltra = true;
        }

        if (StartMode.NORMAL.equals(Tool.startMode) && LicenseChecker.isAllowed(LicenseType.MSERVER_STANDARD)) {
            this.mServerStandard = true;
        }
        if (StartMode.NORMAL.equals(Tool.startMode) && LicenseChecker.isAllowed(LicenseType.MSERVER_PROFESSIONAL)) {
            this.mServerProfessional = true;
        }
        if (StartMode.NORMAL.equals(Tool.startMode) && LicenseChecker.isAllowed(LicenseType.MSERVER_ENTERPRISE)) {
            this.mServerEnterprise = true;
        }
        if (StartMode.NORMAL.equals(Tool.startMode) && LicenseChecker.isAllowed(LicenseType.MSERVER_ULTRA_16CORES)) {
            this.mServerUltra = true;
        }
        // From here on, the checks ignore start mode.
        if (LicenseChecker.isAllowed(LicenseType.SPATIAL)) {
            this.iServerSpatial = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.NETWORK)) {
            this.iServerNetwork = true;
        }
        // A NETWORK license alone turns on both iServerNetwork and iServerTrafficTransfer.
        if (LicenseChecker.isAllowed(LicenseType.NETWORK) || LicenseChecker.isAllowed(LicenseType.TRAFFIC_TRANSFER)) {
            this.iServerTrafficTransfer = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.CHART)) {
            this.iServerChart = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.SERVICE_NODE_ADDITION)) {
            this.iServerServiceNodeAddition = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.SITUATIONEVOLUTION)) {
            this.iServerSituationEvolution = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.PLOT)) {
            this.iServerPlot = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.SPATIAL_PROCESSING)) {
            this.iServerSpatialProcessing = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.GEO_BLOCKCHAIN_SERVICE)) {
            this.iServerGeoBlockchain = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.IMAGE_SERVICE)) {
            this.iServerImage = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.SPATIAL_STREAMING)) {
            this.iServerSpatialStreaming = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.THREEDDESIGNER_SERVICE)) {
            this.iServerThreeddesigner = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.SPACE)) {
            this.iServerSpace = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.KNOWLEDGE_SERVICE)) {
            this.iServerKnowledgeService = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.VIDEO_SERVICE)) {
            this.iServerVideoService = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.DATABASE_ENGINE)) {
            this.iServerDataBaseEngine = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.BASIC_SPATIAL_ANALYSIS)) {
            this.iServerBasicSpatialAnalysis = true;
        }
        // Unlike that family's edition flags, this second-family flag is not gated by start mode.
        if (LicenseChecker.isAllowed(LicenseType.BATTLEFIELD_SITUATION)) {
            this.mServerBattlefield = true;
        }
    }
}
