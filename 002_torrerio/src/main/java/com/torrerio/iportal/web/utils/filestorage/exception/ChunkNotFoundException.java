/*
 * A checked ChunkStatusException subtype. Its int overload autoboxes the sequence, and the base
 * constructor validates the set id and sequence for both overloads.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

/**
 * 表示在进行某些操作时，对应序号的包不存在
 *
 */
public class ChunkNotFoundException extends ChunkStatusException {

    private static final long serialVersionUID = 1L;

    public ChunkNotFoundException(String setId, Integer sequence) {
        super(setId, sequence);
    }

    public ChunkNotFoundException(String setId, int sequence, Throwable cause) {
    	super(setId, sequence, cause);
    }
}
