/*
 * A checked base exception that ties a failure to a chunk set id and a chunk sequence. Every
 * constructor funnels into the four-argument one, which validates both values.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

import org.apache.commons.lang3.StringUtils;

/**
 * 表示与包状态有关的异常
 *
 */
public class ChunkStatusException extends Exception {
    
    private static final long serialVersionUID = 4684757523982731207L;

    private final String setId;
    private final Integer sequence;

    public ChunkStatusException(String setId, Integer sequence) {
        this(setId, sequence, null, null);
    }
    
    public ChunkStatusException(String setId, Integer sequence, String errorMsg) {
        this(setId, sequence, errorMsg, null);
    }
    
    public ChunkStatusException(String setId, Integer sequence, Throwable cause) {
        this(setId, sequence, null, cause);
    }


    /**
     * The superclass call must come first, so validation runs after it. An empty or null setId
     * throws IllegalArgumentException, and so does a negative sequence. A null sequence throws
     * NullPointerException when unboxed for the comparison.
     */
    public ChunkStatusException(String setId, Integer sequence, String errorMsg, Throwable cause) {
        super(errorMsg, cause);
        if (StringUtils.isEmpty(setId)) {
            throw new IllegalArgumentException("setId should not be empty");
        }
        if (sequence < 0) {
            throw new IllegalArgumentException("sequence should not be negative");
        }
        this.setId = setId;
        this.sequence = sequence;
    }

    public String getSetId() {
        return setId;
    }

    public Integer getSequence() {
        return sequence;
    }

}
