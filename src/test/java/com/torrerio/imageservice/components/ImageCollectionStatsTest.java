package com.torrerio.imageservice.components;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

public class ImageCollectionStatsTest {

    /** Statistics JSON is read back the way the provider reads it; path sizes beyond the int range stay whole. */
    @Test
    public void parsedPathInfoKeepsSpacesBeyondIntRange() {
        ImageCollectionStats stats = JSON.parseObject(
                "{\"pathInfos\":[{\"path\":\"a\",\"occupiedSpace\":3000000000,\"attachmentSpace\":4000000000}]}", ImageCollectionStats.class);
        ImageCollectionStats.PathInfo info = stats.getPathInfos().get(0);
        assertEquals(3000000000L, info.getOccupiedSpace());
        assertEquals(4000000000L, info.getAttachmentSpace());
    }
}
