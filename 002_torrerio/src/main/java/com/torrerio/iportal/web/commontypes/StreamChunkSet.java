/*
 * Collects the chunks of one stream under a non-blank id in a concurrent set, and offers
 * snapshots, a total size and a lookup by sequence.
 */
package com.torrerio.iportal.web.commontypes;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.CollectionUtils;

public class StreamChunkSet {

    private final String id;

    private Set<StreamChunk> chunks;

    public StreamChunkSet(final String id) {
        this(id, Collections.emptyList());
    }

    public StreamChunkSet(final String id, final List<StreamChunk> chunks) {
        // isBlank rejects null, empty and whitespace-only ids.
        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("id should not be null");
        }

        this.id = id;
        // StreamChunk.equals decides duplicates, so two chunks with the same storage id and
        // sequence but sizes 0 and 512 both stay in the set.
        this.chunks = Sets.newConcurrentHashSet();
        this.addChunks(chunks);
    }

    public String getId() {
        return this.id;
    }

    public void addChunk(final StreamChunk streamChunk) {
        Preconditions.checkNotNull(streamChunk);
        this.chunks.add(streamChunk);
    }

    public void addChunks(final List<StreamChunk> chunks) {
        // A null or empty list adds nothing; a null element throws NullPointerException after the
        // earlier elements were added.
        if (CollectionUtils.isEmpty(chunks)) {
            return;
        }

        for (StreamChunk chunk0 : chunks) {
            this.addChunk(chunk0);
        }
    }

    public List<StreamChunk> getChunks() {
        // The copy follows set iteration order, not sequence; sort it if order matters.
        return new ArrayList<>(this.chunks);
    }

    public long getTotalSize() {
        long result = 0;
        for (StreamChunk chunk : chunks) {
            // getMetaInfo also refreshes each size; for example sizes 100 and 0, with 50 bytes
            // read from the second chunk, total 150.
            result += chunk.getMetaInfo().size;
        }
        return result;
    }

    public boolean exist(int sequence) {
        for (StreamChunk chunk : chunks) {
            // Matches on sequence alone and ignores the storage id.
            if (chunk.getMetaInfo().sequence == sequence) {
                return true;
            }
        }
        return false;
    }
}
