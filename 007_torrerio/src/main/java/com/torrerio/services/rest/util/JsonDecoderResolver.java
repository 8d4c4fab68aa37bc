/*
 * Contract for a custom JSON decoder: callers check canDecoder for a class before calling either
 * toObject overload, which may throw JSONException.
 */
package com.torrerio.services.rest.util;

import org.json.JSONException;

/**
 * 自定义的 JSON 解码器，处理 {@link #canDecoder(Class)} 接受的类型。
 */
public interface JsonDecoderResolver {

    @SuppressWarnings("rawtypes")
    boolean canDecoder(Class clz);

    @SuppressWarnings("rawtypes")
    Object toObject(String jsonStr, Class clz) throws JSONException;

    @SuppressWarnings("rawtypes")
    Object toObject(String jsonStr, Class clz, DecoderSetting decoderSetting) throws JSONException;
}
