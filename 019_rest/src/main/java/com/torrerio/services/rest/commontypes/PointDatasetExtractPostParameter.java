/*
 * Extraction parameter subtype for point datasets; it adds no fields.
 */
package com.torrerio.services.rest.commontypes;

/**
 * 从点数据集提取时的请求参数。
 */
public class PointDatasetExtractPostParameter extends ExtractPostParameter {
    private static final long serialVersionUID = 1L;
}
