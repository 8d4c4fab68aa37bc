/*
 * Reads the cache file at the given path with the password through the data-layer Toolkit and
 * returns its bytes.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Toolkit;
import com.torrerio.services.components.spi.UseUgo;

@UseUgo
public class TerrainzCacheReaderUseUgo implements TerrainzCacheReader  {
    @Override
    public byte[] extractCacheFile(String path,String password){
        return Toolkit.extractCacheFile2(path, password);
    }
}
