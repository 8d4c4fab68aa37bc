/*
 * Serializable outcome of a POST: the child's URL, ID and content, a custom result, and whether
 * processing is asynchronous.
 */
package com.torrerio.services.rest;

import java.io.Serializable;

public class PostResult implements Serializable {
    /**
     *SerialVersionUID
     */
    private static final long serialVersionUID = 1L;


    public String childUrl;
    
    public String childID;
    
    public Object customResult;
    
    public Object childContent;

    /**
     * Resource 处理是否异步
     */
    public boolean isAsynchronizedReturn;

}
