/*
 * Holds the settings of one image collection as a serializable bean: descriptive text, coordinate
 * system, raster layout and no-data handling, access and cache flags, and nested objects for data
 * connection, tiling, optimizing, monitoring, folder triggers and rendering. Both list properties
 * are copied when set and handed out as read-only views, while the raster parameter map is shared
 * as is. equals and hashCode take every field except the transient status, which lets callers tell
 * whether an edited setting differs from a stored one.
 */
package com.torrerio.services.components;

import com.torrerio.imageservice.components.AssetHref;
import com.torrerio.imageservice.components.DataConnectionInfo;
import com.torrerio.imageservice.components.FolderTriggerSetting;
import com.torrerio.imageservice.components.MonitoringSetting;
import com.torrerio.imageservice.components.OptimizingSetting;
import com.torrerio.imageservice.components.TileSchema;
import com.torrerio.imageservice.components.TilingTaskSetting;
import com.torrerio.imageservice.providers.ImageCollectionProvider;
import com.torrerio.services.components.commontypes.RenderingRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ImageCollectionSetting implements Serializable {


    /**
     * Fixed, so instances serialized before a compatible change to the fields can still be read
     * back.
     */
    private static final long serialVersionUID = 3044724699816722791L;

    private String id;

    private String title;

    /**
     * 关键字
     */
    private String keywords;

    private String license;

    private String crs;

    /**
     * Starts as an empty string, so a fresh instance returns "" here rather than null.
     */
    private String imageProductDefinition = "";

    /**
     * A fresh instance has one band, pixel format 1, an empty raster type, an empty mutable
     * parameter map, no-data handling off and a no-data value of 0.
     */
    private int bandCount = 1;
    private int  pixelFormat= 1;
    private  String rasterType="";
    private Map<String,String>  rasterParameter= new HashMap<>();
    private boolean noDataValueUse=false;
    private boolean noDataValueReplace=false;
    private double noDataValue=0;
    
    
    
    /**
     * 是否可编辑，true：可以对image collection进行增删改操作。false:不可以对image collection进行增删改操作
     */
    private boolean editable;
    
    /**
     * image collection是否可下载
     * true：可下载
     */
    private boolean downloadable;
    
    
    
    private boolean cacheEnable;
    
    /**
     * 数据连接信息
     */
    private DataConnectionInfo dataConnectionInfo;

    /**
     * 瓦片整理方案
     */
    private TileSchema tileSchema;
    
    /**
     * 瓦片切割任务信息
     */
    private TilingTaskSetting tilingTaskSetting;
    
    
    /**
     * 影像优化模型信息
     */
    @Deprecated
    private OptimizingSetting optimizingSetting;
    
    
    private MonitoringSetting monitoringSetting;
    
    private FolderTriggerSetting folderTriggerSetting;
    
    private RenderingRule renderingRule;

    // 关联的image collection提供者
    private List<ImageCollectionProvider> collectionProviders;


    private List<AssetHref> assetHrefMap;

    /**
     * Transient, so it is dropped on serialization and reads back as null; it is also left out of
     * equals and hashCode, so a status change never makes two settings differ.
     */
    private transient CollectionStatus status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCrs() {
        return crs;
    }

    public void setCrs(String crs) {
        this.crs = crs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
    
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

	public boolean isDownloadable() {
		return downloadable;
	}

	public void setDownloadable(boolean downloadable) {
		this.downloadable = downloadable;
	}

	public boolean isCacheEnable() {
		return cacheEnable;
	}

	public void setCacheEnable(boolean cacheEnable) {
		this.cacheEnable = cacheEnable;
	}

	/**
	 * Nothing in this class assigns a status; a new instance has none until setStatus is called.
	 */
	public enum CollectionStatus {
        UNAVAILABLE,
        INITIALIZING,
        OK
    }


    /**
     * Wraps the stored list in a read-only view, or returns an empty list when none was set;
     * trying to modify either throws UnsupportedOperationException.
     */
    public List<ImageCollectionProvider> getCollectionProviders() {
        if (collectionProviders != null) {
            return Collections.unmodifiableList(collectionProviders);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Stores a copy, so later changes to the caller's list do not leak in; null is ignored and
     * keeps the previous list, so this setter cannot clear the field.
     */
    public void setCollectionProviders(List<ImageCollectionProvider> collectionProviders) {
        if (collectionProviders != null) {
            this.collectionProviders = new ArrayList<>(collectionProviders);
        }
    }

   

    public DataConnectionInfo getDataConnectionInfo() {
		return dataConnectionInfo;
	}

	public void setDataConnectionInfo(DataConnectionInfo dataConnectionInfo) {
		this.dataConnectionInfo = dataConnectionInfo;
	}

	public TileSchema getTileSchema() {
        return tileSchema;
    }

    public void setTileSchema(TileSchema tileSchema) {
        this.tileSchema = tileSchema;
    }

    

    

    

    public TilingTaskSetting getTilingTaskSetting() {
		return tilingTaskSetting;
	}

	public void setTilingTaskSetting(TilingTaskSetting tilingTaskSetting) {
		this.tilingTaskSetting = tilingTaskSetting;
	}

	/**
	 * The deprecated setting still takes part in serialization, equals and hashCode.
	 */
	public OptimizingSetting getOptimizingSetting() {
		return optimizingSetting;
	}

	public void setOptimizingSetting(OptimizingSetting optimizingSetting) {
		this.optimizingSetting = optimizingSetting;
	}
	
	

	public MonitoringSetting getMonitoringSetting() {
		return monitoringSetting;
	}

	public void setMonitoringSetting(MonitoringSetting monitoringSetting) {
		this.monitoringSetting = monitoringSetting;
	}

	public RenderingRule getRenderingRule() {
		return renderingRule;
	}

	public void setRenderingRule(RenderingRule renderingRule) {
		this.renderingRule = renderingRule;
	}

	public String getImageProductDefinition() {
        return imageProductDefinition;
    }


    public void setImageProductDefinition(String imageProductDefinition) {
        this.imageProductDefinition = imageProductDefinition;
    }

    /**
     * Same read-only view or empty list as getCollectionProviders.
     */
    public List<AssetHref> getAssetHrefMap() {
        if (assetHrefMap != null) {
            return Collections.unmodifiableList(assetHrefMap);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Copies like setCollectionProviders, and likewise ignores null.
     */
    public void setAssetHrefMap(List<AssetHref> assetHrefMap) {
        if (assetHrefMap != null) {
            this.assetHrefMap = new ArrayList<>(assetHrefMap);
        }
    }

    public CollectionStatus getStatus() {
        return status;
    }

    public void setStatus(CollectionStatus status) {
        this.status = status;
    }

	public FolderTriggerSetting getFolderTriggerSetting() {
		return folderTriggerSetting;
	}

	public void setFolderTriggerSetting(FolderTriggerSetting folderTriggerSetting) {
		this.folderTriggerSetting = folderTriggerSetting;
	}

	public int getBandCount() {
		return bandCount;
	}

	public void setBandCount(int bandCount) {
		this.bandCount = bandCount;
	}
    
	

	public int getPixelFormat() {
		return pixelFormat;
	}

	public void setPixelFormat(int pixelFormat) {
		this.pixelFormat = pixelFormat;
	}

	public String getRasterType() {
		return rasterType;
	}

	public void setRasterType(String rasterType) {
		this.rasterType = rasterType;
	}

	/**
	 * Unlike the lists, the map is returned and stored by reference: a caller's changes alter this
	 * setting and its equals and hashCode result, and null is accepted.
	 */
	public Map<String, String> getRasterParameter() {
		return rasterParameter;
	}

	public void setRasterParameter(Map<String, String> rasterParameter) {
		this.rasterParameter = rasterParameter;
	}

	public double getNoDataValue() {
		return noDataValue;
	}

	public void setNoDataValue(double noDataValue) {
		this.noDataValue = noDataValue;
	}

	public boolean isNoDataValueUse() {
		return noDataValueUse;
	}

	public void setNoDataValueUse(boolean noDataValueUse) {
		this.noDataValueUse = noDataValueUse;
	}

	public boolean isNoDataValueReplace() {
		return noDataValueReplace;
	}

	public void setNoDataValueReplace(boolean noDataValueReplace) {
		this.noDataValueReplace = noDataValueReplace;
	}
	

	/**
	 * The getClass() comparison means an instance of a subclass is never equal to an instance of
	 * this class.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ImageCollectionSetting that = (ImageCollectionSetting) o;
		// Compares the list and map fields themselves, not the getters: a list never set (null)
		// and one set to an empty list read the same through the getters but are unequal here.
		// noDataValue goes through Double.equals, so NaN matches NaN while 0.0 and -0.0 differ.
		// Element order matters in both lists, and the nested settings objects are compared by
		// their own equals.
		return editable == that.editable && downloadable == that.downloadable && cacheEnable == that.cacheEnable
				&& Objects.equals(id, that.id) && Objects.equals(title, that.title)
				&& Objects.equals(keywords, that.keywords) && Objects.equals(license, that.license)
				&& Objects.equals(crs, that.crs)
				&& Objects.equals(imageProductDefinition, that.imageProductDefinition)
				&& Objects.equals(bandCount, that.bandCount)
				&& Objects.equals(noDataValue, that.noDataValue)
				&& Objects.equals(noDataValueUse, that.noDataValueUse)
				&& Objects.equals(noDataValueReplace, that.noDataValueReplace)
				&& Objects.equals(pixelFormat, that.pixelFormat)
				&& Objects.equals(rasterType, that.rasterType)
				&& Objects.equals(rasterParameter, that.rasterParameter)
				&& Objects.equals(assetHrefMap, that.assetHrefMap)
				&& Objects.equals(dataConnectionInfo, that.dataConnectionInfo)
				&& Objects.equals(collectionProviders, that.collectionProviders)
				&& Objects.equals(tileSchema, that.tileSchema)
				&& Objects.equals(tilingTaskSetting, that.tilingTaskSetting)
				&& Objects.equals(optimizingSetting, that.optimizingSetting)
				&& Objects.equals(monitoringSetting, that.monitoringSetting)
				&& Objects.equals(folderTriggerSetting, that.folderTriggerSetting)
				&& Objects.equals(renderingRule, that.renderingRule);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields as equals, so equal settings hash alike. Because every one of
		// them can be changed through a setter, changing a field after the object is put in a
		// hash-based collection leaves it under the old hash.
		return Objects.hash(id, title, keywords, license, crs, imageProductDefinition, bandCount, pixelFormat, rasterType, rasterParameter, noDataValue, noDataValueUse, noDataValueReplace,
				assetHrefMap, dataConnectionInfo, editable, downloadable, cacheEnable, collectionProviders,tileSchema, tilingTaskSetting,
				optimizingSetting, monitoringSetting, folderTriggerSetting, renderingRule);
	}
}
