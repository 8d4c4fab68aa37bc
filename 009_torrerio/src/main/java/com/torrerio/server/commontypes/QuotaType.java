/*
 * Kinds of resource a ResourceQuota limits, from data capacity to transfer file sizes.
 */
package com.torrerio.server.commontypes;

public enum QuotaType {
    DATA_CAPACITY,
    PUBLISHED_SERVICE,
    INSIGHT_WORKSPACE,
    MAP_DASHBOARD,
    NOTEBOOK,
    MAP,
    SCENE,
    GPA_MODEL,
    DESIGN_3D,
    WEB_SFS_UPLOAD_FILE_SIZE,
    WEB_SFS_DOWNLOAD_FILE_SIZE
}
