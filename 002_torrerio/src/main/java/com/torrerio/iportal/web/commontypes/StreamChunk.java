/*
 * Represents one numbered piece of a stream as a StreamChunkMetaInfo plus an optional input stream
 * wrapped in a byte counter. Data is attached by the three-argument constructor or by reloadDatas
 * and read through openInputStream. The bytes counted so far feed sizeHasRead, stop and the size
 * refresh in getMetaInfo. Only the metadata survives serialization, because both stream fields are
 * transient; after deserialization the chunk acts as if no stream were attached.
 */
package com.torrerio.iportal.web.commontypes;

import com.google.common.base.Preconditions;
import com.torrerio.iportal.web.utils.filestorage.stream.InputStreamUtil;
import com.torrerio.iportal.web.utils.filestorage.stream.ReadCountingInputStream;

import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.http.impl.io.EmptyInputStream;

public class StreamChunk implements Serializable, Comparable<StreamChunk> {

    private static final long serialVersionUID = 1443072733226215877L;

    private final StreamChunkMetaInfo metaInfo;

    private transient InputStream inputStream;
    /**
     * Reads must go through this wrapper rather than through inputStream for sizeHasRead to see
     * them.
     */
    private transient ReadCountingInputStream countingInputStream;

    public StreamChunk(final StreamChunkMetaInfo metaInfo) {
        Preconditions.checkNotNull(metaInfo);
        this.metaInfo = metaInfo;
    }

    public StreamChunk(final String preferredId, final int startPosition) {
        this(new StreamChunkMetaInfo(preferredId, startPosition));
    }

    public StreamChunk(final String preferredId, final int startPosition, final InputStream in) {
        this(preferredId, startPosition);
        this.reloadDatas(in);
    }

    private ReadCountingInputStream newReadCountingInputStream(final InputStream src) {
        return new ReadCountingInputStream(Preconditions.checkNotNull(src));
    }

    /**
     * Raises metaInfo.size to the number of bytes read so far but never lowers it. For example,
     * size 0 with 512 bytes read becomes 512, while size 1024 with 512 read stays 1024. Because of
     * this, a call can change equals, but not hashCode, which leaves size out.
     */
    public StreamChunkMetaInfo getMetaInfo() {
        long size = this.sizeHasRead();
        if (size >= metaInfo.size) {
            metaInfo.size = size;
        }
        return metaInfo;
    }

    /**
     * Note: prevent concurrently to protect works in {@link #countingInputStream}
     */
    public synchronized void reloadDatas(InputStream in) {
        // Replacing the stream also replaces the counter, so sizeHasRead then reports the new
        // wrapper's count. A size already recorded in metaInfo by getMetaInfo is kept.
        this.inputStream = Preconditions.checkNotNull(in);
        this.countingInputStream = this.newReadCountingInputStream(this.inputStream);
    }

    public long sizeHasRead() {
        if (this.countingInputStream == null) {
            return 0L;
        }

        return this.countingInputStream.getCount();
    }

    public InputStream openInputStream() {
        if (this.countingInputStream == null) {
            return EmptyInputStream.INSTANCE;
        }

        // Each call makes a new buffered wrapper over the same counter, so the count includes
        // bytes the buffer reads ahead, not only those the caller consumed.
        return IOUtils.buffer(this.countingInputStream);
    }

    public long stop() throws UnsupportedOperationException {
        // Stops the raw stream rather than the counter, then returns the count reached.
        InputStreamUtil.tryToStop(this.inputStream);
        return this.sizeHasRead();
    }

    //<editor-fold desc="比较、排序、和equals">
    @Override
    public int compareTo(final StreamChunk other) {
        // Orders by sequence only; getMetaInfo on both sides may raise their sizes as a side
        // effect.
        return this.getMetaInfo().compareTo(other.getMetaInfo());
    }

    @Override
    public boolean equals(final Object other) {
        if ((other == null) || (this.getClass() != other.getClass())) {
            return false;
        }

        StreamChunk otherStreamChunk = StreamChunk.class.cast(other);
        // Reads metaInfo directly, without the size refresh, so two chunks match only when storage
        // id, sequence and last recorded size all agree.
        return new EqualsBuilder()
                .append(this.metaInfo, otherStreamChunk.metaInfo)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Leaving size out keeps chunks findable in hash sets such as StreamChunkSet's as their
        // size grows.
        return new HashCodeBuilder()
                .append(this.metaInfo.storageId)
                .append(this.metaInfo.sequence)
                .hashCode();
    }
    //</editor-fold>
}
