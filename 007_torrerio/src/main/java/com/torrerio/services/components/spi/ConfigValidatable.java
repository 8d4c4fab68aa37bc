package com.torrerio.services.components.spi;

/**
 * 检查输入的配置数据是否有效。
 */
public interface ConfigValidatable {

    /**
     * 检查输入的配置数据是否有效。
     *
     * @throws InvalidConfigException
     *             如果配置数据无效
     */
    public void validate() throws InvalidConfigException;
}
