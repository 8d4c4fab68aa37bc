/*
 * Lists the dataset kinds a DatasetInfo can carry. UNDEFINED is the default set by DatasetInfo's
 * constructor, and DatasetVideoInfo fixes VIDEO.
 */
package com.torrerio.services.components.commontypes;

/**
 * iServer 数据集类型。
 *
 */
public enum DatasetType {
    UNDEFINED,
    POINT,
    LINE,
    REGION,
    TEXT,
    NETWORK,
    GRID,
    IMAGE,
    CAD,
    LINEM,
    TABULAR,
    NETWORKPOINT,
    LINKTABLE,
    WCS,
    WMS,
    POINT3D,
    LINE3D,
    REGION3D,
    NETWORK3D,
    MODEL,
    POINTEPS,
    LINEEPS,
    REGIONEPS,
    TEXTEPS,
    VECTORCOLLECTION,
    MOSAIC,
    VOLUME,
    VIDEO
}
