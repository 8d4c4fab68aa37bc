/*
 * Abstract base for 3D layer settings holding the dataset type; subclasses such as
 * Layer3DSettingImage set that type in their constructors and implement copy() through their copy
 * constructor.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 三维图层设置基类
 */
public abstract class Layer3DSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 图层所用数据集的类型
     */
    public Layer3DDatasetType layer3DDatasetType;

    public Layer3DSetting() {
        super();
    }

    /**
     * 返回此设置的副本
     */
    public abstract Layer3DSetting copy();
}
