package com.torrerio.services.components.commontypes;

/**
 * RGBA is RGB plus an alpha (transparency) channel. CMYK is the four-ink print model.
 */
public enum ColorSpaceType {

    /**
     * @brief 使用 CMYK 颜色空间
     */
    CMYK,

    /**
     * @brief 使用 RGB 颜色空间
     */
    RGB,

    /**
     * @brief 使用 RGBA 颜色空间
     */
    RGBA

}
