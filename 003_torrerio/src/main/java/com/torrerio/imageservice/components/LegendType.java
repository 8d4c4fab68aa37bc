/*
 * Enumerates the kinds of image legend; each constant carries a fixed English display label, which
 * getValue returns.
 */
package com.torrerio.imageservice.components;

/**
 * 图例类型
 */
public enum LegendType {
    /**
     * 独立值
     */
    UNIQUE("Unique Values"),
    /**
     * 色带
     */
    COLORMAP("Colormap"),
    /**
     * 拉伸
     */
    STRETCHED("Stretched"),
    /**
     * 真彩色
     */
    COMPOSITE("RGB Composite"),
    /**
     * 数据源自带的分类图例
     */
    CLASSIFIED("Classified");

    private String value;

    LegendType(String text){
        this.value=text;
    }

    /**
     * Returns the label given at construction, for example "RGB Composite" for COMPOSITE.
     */
    public String getValue() {
        return value;
    }
}
