/*
 * The two style formats that VectorStyle.getVectorStyleType can report.
 */
package com.torrerio.services.components.commontypes;

/**
 * 矢量瓦片风格类型
 */
public enum VectorStyleType {
    cartoCSS,
    MapBox_GL;
}
