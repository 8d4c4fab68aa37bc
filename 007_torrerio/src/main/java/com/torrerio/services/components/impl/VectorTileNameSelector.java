/*
 * Filter that accepts an object only when it is a TiledVectorProvider whose getNames list contains
 * the map name given at construction. VectorTileImpl.getProvider builds one for each lookup and
 * hands it to the context.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.TiledVectorProvider;

import java.util.List;

public class VectorTileNameSelector implements ProviderSelector {
    private final String mapName;

    /**
     * 构造函数
     *
     * @param mapName 矢量瓦片名称
     */
    public VectorTileNameSelector(String mapName) {
        this.mapName = mapName;
    }

    /**
     * 筛选对应的provider
     *
     * @param o 实现类
     * @return 选择结果boolean值
     *
     */
    @Override
    public boolean select(Object o) {
        boolean result = false;
        if (o instanceof TiledVectorProvider) {
            TiledVectorProvider provider = (TiledVectorProvider) o;
            List<String> names = provider.getNames();
            // The match is exact and case-sensitive, through String.equals inside List.contains.
            result = names.contains(mapName);
        }
        return result;
    }
}
