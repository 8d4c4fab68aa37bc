/*
 * Carries nested decode options, one per field name, that JavaBeanJsonUtils reads when merging
 * JSON into an existing object.
 */
package com.torrerio.services.rest.util;

import java.util.Map;

/**
 * 解码设置。reference 为参照对象：JSON 中没有的字段保留参照对象的值；elementRemain 表示数组或集合按元素与参照对象合并；
 * fieldSettingMap 为各字段（按字段名）的解码设置。
 */
public class DecoderSetting {

    public Object reference;

    public boolean elementRemain;

    public Map<String, DecoderSetting> fieldSettingMap;
}
