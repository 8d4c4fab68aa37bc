package com.torrerio.services.components;

import java.util.List;

/**
 * 给出一个服务组件能提供服务的名称，见 {@link Component#nameMapping()}。
 *
 * @param <T> 服务组件类型
 */
public interface NameMapping<T> {

    /**
     * @param component 组件实现
     * @return 能提供的服务的名称
     */
    List<String> getNames(T component);
}
