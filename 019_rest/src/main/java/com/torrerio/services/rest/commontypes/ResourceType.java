package com.torrerio.services.rest.commontypes;

/**
 * REST 资源的类型。
 */
public enum ResourceType {
    /** 静态资源，如地图、图层。 */
    StaticResource,
    /** 目录资源，列出子资源。 */
    CatalogList,
    /** 领域运算资源，对请求参数做运算后返回结果。 */
    DomainArithmeticResource
}
