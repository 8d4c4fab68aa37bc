/*
 * Serializable holder for the storage information in an ArcGIS cache description.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 作为Arcgis REST接入服务返回数据封装类。
 */
@SuppressWarnings("CanBeFinal")
public class ArcgisCacheInfo implements Serializable {

    public ArcgisStorageInfo storageInfo;
}
