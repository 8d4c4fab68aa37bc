/*
 * A plain checked exception for chunk-combining failures that exposes the four standard Exception
 * constructors unchanged. ChunksNotContinuousException extends it, so catching this type also
 * catches that subtype.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

/**
 * 表示在合并数据包进行操作时的异常
 *
 */
public class CombineChunksException extends Exception {
    
    private static final long serialVersionUID = 820319669605794208L;
    
    public CombineChunksException() {
        super();
    }
    
    public CombineChunksException(String message) {
        super(message);
    }
    
    public CombineChunksException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public CombineChunksException(Throwable cause) {
        super(cause);
    }

}
