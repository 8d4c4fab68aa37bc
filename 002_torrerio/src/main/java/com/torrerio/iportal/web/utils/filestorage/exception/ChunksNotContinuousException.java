/*
 * A CombineChunksException subtype with only the implicit no-argument constructor, so it never
 * carries a message.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

public class ChunksNotContinuousException extends CombineChunksException {

    private static final long serialVersionUID = 2956263814615916401L;

}
