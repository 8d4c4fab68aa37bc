/*
 * A checked exception pairing an item id with the name of the parameter that failed verification.
 * super(cause) sets the message to the cause's toString, or to null when there is no cause.
 * Neither the id nor verifyErrorParam enters the message, so read them through the getters.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

/**
 * 表示存储项验证异常
 *
 */
public class StoredItemVerifycationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String verifyErrorParam;


    public StoredItemVerifycationException(String id, String verifyErrorParam) {
        this(id, verifyErrorParam, null);
    }
    
    public StoredItemVerifycationException(String id, String verifyErrorParam, Throwable cause) {
        super(cause);
        this.id = id;
        this.verifyErrorParam = verifyErrorParam;
    }

    public String getVerifyErrorParam() {
        return verifyErrorParam;
    }
    
    public String getId() {
        return id;
    }
    
}
