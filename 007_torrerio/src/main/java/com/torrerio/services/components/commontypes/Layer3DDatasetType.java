/*
 * Layer3DSettingImage fixes IMAGE and Layer3DSettingVector fixes VECTOR in their constructors.
 */
package com.torrerio.services.components.commontypes;

/**
 * 三维图层所用数据集的类型
 */
public enum Layer3DDatasetType {
    IMAGE,
    GRID,
    VECTOR;
}
