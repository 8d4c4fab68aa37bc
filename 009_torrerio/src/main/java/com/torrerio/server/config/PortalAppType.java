/*
 * Lists the portal application kinds as plain constants; MAPSTYLER and APPBUILDER are marked
 * deprecated.
 */
package com.torrerio.server.config;

public enum PortalAppType {
    DATAVIZ,
    DATAINSIGHTS, //新版智能分析应用
    @Deprecated
    MAPSTYLER, // 制图
    EARTH, // 三维
    MAPDASHBOARD,
    @Deprecated
    APPBUILDER,
    MAPSTUDIO,// 新版制图应用
    NOTEBOOK,
    GPA_MODEL_BUILDER,
    DESIGNER_3D // 三维设计器
}
