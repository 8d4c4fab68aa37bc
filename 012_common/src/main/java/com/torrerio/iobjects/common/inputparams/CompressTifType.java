package com.torrerio.iobjects.common.inputparams;

import com.torrerio.iobjects.common.utils.CommonProperties;

/**
 * tif压缩算法
 */
public enum CompressTifType {
    LZW,
    DEFLATE,
    JPEG,
    NONE;

    /**
     * Titles match the constant names except NONE, whose text comes from resource strings and may
     * be localised. Because toString returns the title, valueOf(toString()) does not always
     * round-trip.
     */
    public String getTitle() {
        if (this == LZW) {
            return "LZW";
        } else if (this == DEFLATE) {
            return "DEFLATE";
        } else if (this == JPEG) {
            return "JPEG";
        } else if (this == NONE) {
            return CommonProperties.getString("String_TifCompressNone");
        }
        return "";
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
