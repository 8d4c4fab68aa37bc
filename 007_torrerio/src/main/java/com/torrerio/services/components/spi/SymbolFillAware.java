/*
 * Declares how a fill symbol is obtained for a given angle number and resource type.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.SymbolInfo;

/**
 * 符号填充图片提供方可用的方法，
 * 定制开发可以重写这个方法实现不同的填充图
 */
public interface SymbolFillAware {

    SymbolInfo getSymbolFillAware(int angleNumber, ResourceType type);
}
