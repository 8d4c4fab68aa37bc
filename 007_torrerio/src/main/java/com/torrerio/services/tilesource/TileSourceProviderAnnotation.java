package com.torrerio.services.tilesource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记用户扩展的 {@link TileSourceProvider}，infoType 为它能连接的 {@link TileSourceInfo} 类型，见 {@link TileSource}。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TileSourceProviderAnnotation {

    Class<? extends TileSourceInfo> infoType();
}
