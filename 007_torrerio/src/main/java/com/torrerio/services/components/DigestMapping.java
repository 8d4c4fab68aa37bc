package com.torrerio.services.components;

/**
 * 给出服务组件某项服务的摘要，服务的内容变化时摘要随之变化，见 {@link Component#digestMapping()}。
 *
 * @param <T> 服务组件类型
 */
public interface DigestMapping<T> {

    /**
     * @param component 组件实现
     * @param name 服务的名称
     * @return 摘要
     */
    String getDigest(T component, String name);
}
