/*
 * Lists the ArcGIS map cache storage modes: exploded, compact and compact version two.
 */
package com.torrerio.services.components.commontypes;

/**
 * 作为Arcgis REST接入服务返回数据封装类。
 */
@SuppressWarnings("CanBeFinal")
public enum ArcgisStorageFormat {
    esriMapCacheStorageModeExploded,
    esriMapCacheStorageModeCompact,
    esriMapCacheStorageModeCompactV2
}
