package com.torrerio.services.components.spi;

/**
 * 综合的 Geometry 相关 provider 接口。包括几何处理、转换、量算及 esri 类型支持相关能力。
 *
 *
 */
public interface GeometryProvider extends ArcGISGeometryProvider, CoordTransferCapabilities, GeometrySpatialAnalyst, Measurable {
}
