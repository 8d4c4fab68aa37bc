/*
 * Interpolation result that declares no fields of its own; copying is left wholly to the parent's
 * copy constructor.
 */
package com.torrerio.services.components.commontypes;

/**
 * 插值分析的结果：结果栅格数据集。
 */
public class InterpolationResult extends DatasetSpatialAnalystResult {

    private static final long serialVersionUID = 1L;

    public InterpolationResult() {
        super();
    }

    public InterpolationResult(InterpolationResult other) {
        super(other);
    }
}
