/*
 * A checked ChunkStatusException subtype with no message of its own. The int overload autoboxes
 * the sequence, and the base constructor rejects empty set ids and negative sequences.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

/**
 * 表示进行某些操作时，对应序号的包不是最后一个包，即最后一个包标志不存在
 *
 */
public class ChunkUnsupportedStopException extends ChunkStatusException {

    private static final long serialVersionUID = 1L;

    public ChunkUnsupportedStopException(String setId, Integer sequence) {
        super(setId, sequence);
    }

    public ChunkUnsupportedStopException(String setId, int sequence, Throwable cause) {
    	super(setId, sequence, cause);
    }
}
