/*
 * Names a block of extra key-value information. By default getInfos returns a new empty map, so
 * isEmpty stays true unless getInfos is overridden, and isEmpty calls getInfos twice.
 */
package com.torrerio.sps.core.serializer;

import java.util.HashMap;
import java.util.Map;

public interface AdditionalInfosSupplier {
    /**
     * 获取附加信息名称
     *
     * @return name
     */
    String getAdditionalInfosName();

    /**
     * 获取附加信息
     *
     * @return map
     */
    default Map<String, String> getInfos() {
        return new HashMap<>();
    }

    /**
     * 检查附加信息是否为空
     *
     * @return 如果为空返回true
     */
    default boolean isEmpty() {
        return getInfos() == null || getInfos().isEmpty();
    }
}
