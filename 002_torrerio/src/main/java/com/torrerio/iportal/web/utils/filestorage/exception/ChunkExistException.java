/*
 * A checked ChunkStatusException subtype. Both constructors pass setId and sequence up, where an
 * empty set id or a negative sequence is rejected.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

/**
 * 表示进行某些操作时，已经存在对应的对象
 *
 */
public class ChunkExistException extends ChunkStatusException {

    private static final long serialVersionUID = 1L;

    public ChunkExistException(String setId, Integer sequence) {
        super(setId, sequence);
    }
    
    public ChunkExistException(String setId, int sequence, Throwable cause) {
    	super(setId, sequence, cause);
    }

}
