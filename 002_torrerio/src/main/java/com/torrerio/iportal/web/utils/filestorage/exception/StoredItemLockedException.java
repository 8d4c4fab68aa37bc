/*
 * A StoredItemStatusException subtype, and so an IOException, that always carries the item id and
 * a message but no cause.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

/**
 * 表示在多线程情况下，对应id的存储项被锁定
 *
 */
public class StoredItemLockedException extends StoredItemStatusException {

    private static final long serialVersionUID = 8359382533491481439L;

    public StoredItemLockedException(String id, String errorMsg) {
        super(id, errorMsg);
    }

}
