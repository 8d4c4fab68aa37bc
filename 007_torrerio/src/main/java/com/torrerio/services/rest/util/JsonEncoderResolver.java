package com.torrerio.services.rest.util;

/**
 * 自定义的 JSON 编码器，处理 {@link #canEncoder(Class)} 接受的类型。
 */
public interface JsonEncoderResolver {

    @SuppressWarnings("rawtypes")
    boolean canEncoder(Class clz);

    /**
     * @return 编码结果：org.json 的 JSONObject、JSONArray，或 JSON 文本。
     */
    Object toFormatedObject(Object sourceObj);
}
