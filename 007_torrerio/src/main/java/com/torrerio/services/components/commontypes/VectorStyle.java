package com.torrerio.services.components.commontypes;

import com.alibaba.fastjson.JSONObject;

/**
 * 矢量瓦片风格
 */
public interface VectorStyle {

    /**
     * 风格的文本形式
     */
    String toStyleString();

    /**
     * 风格类型
     */
    VectorStyleType getVectorStyleType();

    /**
     * 风格用到的符号
     */
    ResourceParameter[] getSymbols();

    /**
     * 风格的 JSON 形式
     */
    JSONObject toJsonObject();
}
