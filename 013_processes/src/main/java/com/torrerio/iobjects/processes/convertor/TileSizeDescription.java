/*
 * Describes the TileSize enum for display: it maps each of five tile sizes, from 64 to 1024, to a
 * localized title from the processes_resources bundle and lists them in ascending order. A
 * constant missing from either member would have no title or no position.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.processing.TileSize;
import com.torrerio.iobjects.processes.utils.InternalResource;

import java.util.HashMap;
import java.util.Map;

public class TileSizeDescription implements SmEnumDescription<TileSize> {
    @Override
    public Class<TileSize> getEnumType() {
        return TileSize.class;
    }

    @Override
    public Map<TileSize, String> getTitles() {
        // A new map is built on each call, so the five strings are reloaded every time.
        Map<TileSize, String> map = new HashMap<TileSize, String>();
        map.put(TileSize.SIZE64, InternalResource.loadString("String_TileSize64", "processes_resources"));
        map.put(TileSize.SIZE128, InternalResource.loadString("String_TileSize128", "processes_resources"));
        map.put(TileSize.SIZE256, InternalResource.loadString("String_TileSize256", "processes_resources"));
        map.put(TileSize.SIZE512, InternalResource.loadString("String_TileSize512", "processes_resources"));
        map.put(TileSize.SIZE1024, InternalResource.loadString("String_TileSize1024", "processes_resources"));
        return map;
    }

    @Override
    public TileSize[] getSortedItems() {
        // Ascending size order, because the HashMap from getTitles keeps no order of its own.
        return new TileSize[]{TileSize.SIZE64, TileSize.SIZE128, TileSize.SIZE256, TileSize.SIZE512, TileSize.SIZE1024};
    }
}
