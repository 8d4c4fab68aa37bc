/*
 * A checked exception with no fields, message or cause; only the implicit no-argument constructor
 * exists.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

/**
 * 表示数据包集合不存在
 *
 */
public class ChunksNotFoundException extends Exception {

    private static final long serialVersionUID = -930787152742311201L;

}
