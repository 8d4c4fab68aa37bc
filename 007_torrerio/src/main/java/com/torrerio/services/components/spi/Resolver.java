package com.torrerio.services.components.spi;

import java.io.InputStream;

/**
 * 将 SPI 文件的内容解析为对象，见 {@link ServiceDiscovery}。
 *
 * @param <T> 解析结果的类型
 */
public interface Resolver<T> {

    /**
     * @param input SPI 文件的输入流
     * @return 解析结果，无法解析时返回 null
     */
    T resolve(InputStream input);
}
