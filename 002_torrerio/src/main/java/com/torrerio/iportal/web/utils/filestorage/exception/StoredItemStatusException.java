/*
 * An IOException subtype carrying the affected item's id, so it can pass through methods that
 * declare only IOException, such as Storage.delete. All constructors delegate to the
 * three-argument one, which stores the id without any check, so the id may be null.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

import java.io.IOException;

/**
 * 表示与存储项状态相关的异常。如存储项不存在、损坏或已被锁定
 *
 */
public class StoredItemStatusException extends IOException {

    private final String id;

    private static final long serialVersionUID = -4676827107966767431L;

    public StoredItemStatusException(String id) {
        this(id, null, null);
    }
    
    public StoredItemStatusException(String id, String errorMsg) {
        this(id, errorMsg, null);
    }

    public StoredItemStatusException(String id, Throwable cause) {
        this(id, null, cause);
    }
    
    public StoredItemStatusException(String id, String errorMsg, Throwable cause) {
        super(errorMsg, cause);
        this.id = id;
    }

    public String getId() {
        return id;
    }


}
