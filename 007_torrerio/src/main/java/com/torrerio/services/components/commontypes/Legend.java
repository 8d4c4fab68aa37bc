package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 *  图层图例信息类
 */
public class Legend implements Serializable {
    /**
     * This is fixed. Changing it makes previously serialized legends unreadable by this class.
     */
    private static final long serialVersionUID = 202203311215L;

    /** 图例对应的 URL 地址 */
    public String url;

    /** 图例 Base64 字符串 */
    public String imageData;

    /** 图例图片内容类型，如 "image/png" 或 "image/svg" */
    public String contentType = "image/png";

    /** 图例标签，一般可设置图例所属的图层名称 */
    public String label;

    /** 图例的高度(单位是像素) */
    public int height;

    /** 图例的宽度(单位是像素) */
    public int width;

}
