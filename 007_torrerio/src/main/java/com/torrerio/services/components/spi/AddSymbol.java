package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.SymbolInfo;

/**
 * Capability to add a symbol. The returned int is the ID of the newly created symbol.
 */
public interface AddSymbol {

    /**
     * 创建符号。
     *
     * @param symbolName   添加的符号的名称。
     * @param symbol       添加的符号。
     * @param resourceType 资源类型
     * @return 新添加的符号的 ID
     */
    public int createSymbol(String symbolName, SymbolInfo symbol, ResourceType resourceType);
}
