/*
 * Adds a delete mode to the shared target settings. The mode starts as null here, and each
 * subclass sets it in its constructors.
 */
package com.torrerio.services.components.commontypes;

/**
 * 删除要素参数类。
 */
public class DeleteFeatureParameter extends FeatureOpsParameter {

    private static final long serialVersionUID = 1L;

    /**
     * 删除要素方式。
     */
    public DeleteMode         deleteMode;

}
