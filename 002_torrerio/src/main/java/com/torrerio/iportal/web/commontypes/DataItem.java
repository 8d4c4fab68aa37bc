/*
 * Describes a stored data item with its ownership, type, status, checksum, services,
 * authorization, metadata and review fields, plus nested enums. Each DataItemType constant
 * registers a file-extension pattern in a shared static map that getFileExtensionByType reads.
 * DataCoordType maps each coordinate type to a projection type.
 */
package com.torrerio.iportal.web.commontypes;

import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.PrjCoordSysType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataItem {
    public Integer                        id;
    public String                         storageId;
    public String                         fileName;
    public List<String>                   tags;
    public String                         userName;
    public String                         nickname;
    public DataItemType                   type;
    public StoredItemInfo.Status          status;
    /**
     * Starts as an empty string rather than null.
     */
    public String                         MD5              = "";
    public long                           size;
    public Long                           lastModfiedTime;
    public Long                           createTime;
    @Deprecated
    public String                         serviceId;
    @Deprecated
    public ServiceStatus                  serviceStatus;
    @Deprecated
    public DataPublishInfo                publishInfo;
    /**
     * Defaults to an immutable shared empty list, so adding to it throws
     * UnsupportedOperationException; assign a new list instead.
     */
    public List<DataServiceInfo>          dataItemServices = Collections.emptyList();
    public DataCoordType                  coordType;
    /**
     * Has the same immutable empty default as dataItemServices.
     */
    public List<IportalDataAuthorizeEntity> authorizeSetting = Collections.emptyList();
    public String                         description;
    public String                         thumbnail;
    /**
     * 检查结果
     */
    public DataCheckResult                dataCheckResult;
    public DataMetaInfo                   dataMetaInfo;
    /**
     * Both counters start at zero rather than null.
     */
    public Long                           downloadCount    = 0L;
    public String                         lastPushedNodeId;
    public Integer                        favoriteCount    = 0;
    public CheckStatus                    checkStatus;
    public String                         checkUser;
    public Long                           checkTime;
    public String                         verifyReason;
    public String                         checkUserNick;

    public enum ServiceStatus {
        /**
         * 未发布
         */
        UNPUBLISHED,
        /**
         * 发布中
         */
        PUBLISHING,
        /**
         * 已发布
         */
        PUBLISHED,
        /**
         * 发布失败
         */
        PUBLISH_FAILED,
        /**
         * 不涉及发布
         */
        DOES_NOT_INVOLVE,
        /**
         * 取消发布失败
         */
        UNPUBLISHED_FAILED,
        /**
         * 已发布，需同步服务列表
         */
        DISENGAGED
    }

	/**
	 * Written only by the DataItemType constructors, with one entry per constant as it is created.
	 */
	private static final Map<DataItemType, String> extensionsByType = Maps.<DataItemType, String>newHashMap();
    public enum DataItemType {
        /**
         * Patterns are semicolon-separated globs; for example, WORKSPACE maps to "*.smwu;*.sxwu".
         * Constants declared without a pattern, such as PHOTOS, get the empty string.
         */
        WORKSPACE("*.smwu;*.sxwu"),UDB("*.udb"), SMTILES("*.smtiles"),SVTILES("*.svtiles"), PHOTOS, AUDIO, VIDEO, UNKNOWN, UGCV5("*.sci;*.inf"), UGCV5_MVT("*.sci"),MBTILES("*.mbtiles"),TPK("*.tpk"), IMAGE, MAPTEMPLATE, THEMETEMPLATE, LAYERTEMPLATE, LAYOUTTEMPLATE, WORKENVIRONMENT, COLORSCHEME, COLOR,MARKERSYMBOL,LINESYMBOL,FILLSYMBOL, SHP("*.shp"), EXCEL("*.xlsx;*.xls"), CSV("*.csv"), JSON, GEOJSON("*.geojson"), HDFS, HBASE, STRUCTUREDDATA,MAPBOXSTYLE,IMAGESERVICE,MATERIAL,PDF,EPKG,MYSQL,POSTGIS,POSTGRESQL,KINGBASE,DM,HIGHGO,YUKON,GDB,DB_WORKSPACE;
    	DataItemType() {
    		// Delegates to the one-argument constructor so that every constant gets a map entry.
    		this("");
    	}
    	DataItemType(String paramExtention){
    		extensionsByType.put(this, paramExtention);
    	}
	}
	/**
	 * Returns the pattern registered for the type, for example "*.udb" for UDB and "" for JSON; a
	 * null type gives null.
	 */
	public static String getFileExtensionByType(DataItemType dataType) {
		return extensionsByType.get(dataType);
	}
	
	/**
	 * Each constant stores the projection type passed to its constructor; for example, GCJ02 holds
	 * PCS_GCJ02.
	 */
	public enum DataCoordType {
        WGS84(PrjCoordSysType.PCS_WGS84), MACTOR(PrjCoordSysType.PCS_MERCATOR), CGCS2000(PrjCoordSysType.PCS_WGS84), 
        GCJ02(PrjCoordSysType.PCS_GCJ02), GCJ02_MACTOR(PrjCoordSysType.PCS_GCJ02MERCATOR), BD09(PrjCoordSysType.PCS_BD), 
        BD09_MACTOR(PrjCoordSysType.PCS_BDMERCATOR), NONE(null),@Deprecated OTHER(null);
		private PrjCoordSysType  prjCoordSysType;
		DataCoordType(PrjCoordSysType paramPrjCoordSysType){
			prjCoordSysType = paramPrjCoordSysType;
		}
		/**
		 * Returns null for NONE and OTHER, so callers must check the result before using the
		 * projection.
		 */
		public PrjCoordSysType getPrjCoordSysType(){
			return prjCoordSysType;
		}
	}
}
