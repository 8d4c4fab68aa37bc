/*
 * UGCV5MetaData must still give a tileset id when only the map name and tile size are set, with no
 * name or storage type.
 */
package com.torrerio.services.tilesource;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class UGCV5MetaDataTest {

    @Test
    public void tilesetIdWithoutNameOrStorageTypeIsAHash() {
        UGCV5MetaData metaData = new UGCV5MetaData();
        metaData.mapName = "World";
        metaData.tileWidth = 256;
        metaData.tileHeight = 256;

        assertNotNull(metaData.getTilesetId());
    }
}
