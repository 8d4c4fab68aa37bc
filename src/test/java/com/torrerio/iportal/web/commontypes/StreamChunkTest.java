/*
 * Checks that a StreamChunkSet counts a chunk once: after the chunk's stream has been read, adding
 * the same chunk again keeps one chunk and a total size of 5 bytes.
 */
package com.torrerio.iportal.web.commontypes;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class StreamChunkTest {

    @Test
    public void aChunkReadAfterItWasAddedIsStillHeldOnce() throws Exception {
        StreamChunk chunk = new StreamChunk("c1", 0, new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5}));
        StreamChunkSet set = new StreamChunkSet("s1");
        set.addChunk(chunk);
        // Drains the chunk's stream, so the second add meets a chunk whose data has already been
        // consumed.
        IOUtils.toByteArray(chunk.openInputStream());
        assertEquals(5, set.getTotalSize());

        set.addChunk(chunk);

        assertEquals(1, set.getChunks().size());
        assertEquals(5, set.getTotalSize());
    }
}
