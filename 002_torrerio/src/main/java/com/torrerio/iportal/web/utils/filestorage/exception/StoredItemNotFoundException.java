/*
 * Like the locked variant, an IOException subtype that requires an item id and a message and
 * records no cause.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

/**
 * 表示在进行某些操作时，对应的存储项不存在
 *
 */
public class StoredItemNotFoundException extends StoredItemStatusException {

    private static final long serialVersionUID = 1L;

    public StoredItemNotFoundException(String id, String errorMsg) {
        super(id, errorMsg);
    }

}
