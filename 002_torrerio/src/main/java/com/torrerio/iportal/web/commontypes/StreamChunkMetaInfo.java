/*
 * Identifies a chunk by a non-empty storage id and a zero-based sequence, both fixed at
 * construction, and carries a mutable size that StreamChunk raises as data is read. Ordering uses
 * the sequence alone, while equality and hashing use all three fields.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class StreamChunkMetaInfo implements Serializable, Comparable<StreamChunkMetaInfo> {

    private static final long serialVersionUID = 1L;

    /**
     * ID
     * 作为只读字段暴露出来
     */
    public final String storageId;

    /**
     * 在整个数据中的序号，从0开始计数
     * 作为只读字段暴露出来
     */
    public final int sequence;

    /**
     * size兼作数据已读大小和整个Chunk大小
     * 其中前者由{@link StreamChunk#getMetaInfo()}方法更新
     */
    public long size;

    public StreamChunkMetaInfo(final String id, final int startPosition) {
        // Size starts at 0.
        this(id, startPosition, 0);
    }

    public StreamChunkMetaInfo(final String id, final int startPosition, final long size) {
        // StringUtils.isEmpty rejects null and "" but accepts whitespace-only ids such as " ".
        if (StringUtils.isEmpty(id)) {
            throw new IllegalArgumentException("id should not be empty");
        }

        if (startPosition < 0) {
            throw new IllegalArgumentException("startPosition should not be negative");
        }

        this.storageId = id;
        this.sequence = startPosition;
        this.size = size;
    }

    @Override
    public int compareTo(final StreamChunkMetaInfo other) {
        // Because only sequence is compared, metadata with ids "a" and "b" at sequence 0 compare
        // as 0 yet are not equal.
        return Integer.compare(this.sequence, other.sequence);
    }

    //<editor-fold desc="equals">
    @Override
    public int hashCode() {
        // Size is mutable and part of the hash, so the hash of this object changes whenever its
        // size is updated.
        return new HashCodeBuilder()
                .append(this.storageId)
                .append(this.sequence)
                .append(this.size)
                .hashCode();
    }

    @Override
    public boolean equals(final Object other) {
        // The exact class check means an instance never equals one of a subclass.
        if ((other == null) || (this.getClass() != other.getClass())) {
            return false;
        }

        StreamChunkMetaInfo otherStreamChunkMetaInfo = StreamChunkMetaInfo.class.cast(other);
        return new EqualsBuilder()
                .append(this.storageId, otherStreamChunkMetaInfo.storageId)
                .append(this.sequence, otherStreamChunkMetaInfo.sequence)
                .append(this.size, otherStreamChunkMetaInfo.size)
                .isEquals();
    }
    //</editor-fold>
}
