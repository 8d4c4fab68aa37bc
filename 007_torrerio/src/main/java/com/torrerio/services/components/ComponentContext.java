package com.torrerio.services.components;

import com.torrerio.services.components.spi.ProviderSelector;

import java.util.List;

/**
 * 服务组件上下文。允许组件访问自己的配置信息以及注册的Porivder列表
 *
 */
public interface ComponentContext {
    /**
     * 获取一个组件的配置Bean对象。一个组件可能包含配置信息。配置信息在 XML中配置。
     * @param clz 组件配置类 @Component注解中相应server名称中的参数类型
     * @param &lt;T&gt; 参数类的任意类型
     * @return 参数类的实例化对象，若没有参数类则返回 null
     */
    <T> T getConfig(Class<T> clz);
    /**
     * 获取所有注册到服务组件中的适配器的列表
     * @param clz 适配器的类型
     * @param &lt;T&gt; 参数类的任意类型
     * @return 指定类型的所有适配器。若没有该类型的适配器，则返回空 List
     */
    <T> List<T> getProviders(Class<T> clz);

    /**
     * 获取组件上下文中注册到某类型上的一个适配器实例。
     *
     * @param clz 适配器的类型
     * @param selectors    {@link ProviderSelector}
     * @param &lt;T&gt; 参数类的任意类型
     * @return 指定类型的1个适配器实例。 不存在该类型的适配器则返回 null。
     */
    <T> T getProvider(Class<T> clz, List<ProviderSelector> selectors);

    /**
     * 获取组件的配置属性。配置属性在 services 节点下可配置相关参数，如发布相关信息
     *
     * @param name 组件的配置属性的 key
     * @return 组件的配置属性值
     */
    String getProperty(String name);
}
