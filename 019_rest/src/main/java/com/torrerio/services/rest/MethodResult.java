/*
 * Serializable bean that the default handler returns as the body of POST, PUT and DELETE. Its
 * fields are public and also reachable through getters and setters.
 */
package com.torrerio.services.rest;

import java.io.Serializable;

/**
 * 资源方法（POST、PUT、DELETE 等）的执行结果：是否成功、出错信息、新建资源的 ID 和地址，以及自定义结果。
 */
public class MethodResult implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * False by default; the default handler sets it to true only after the resource call has
     * returned without throwing.
     */
    public boolean succeed;
    public HttpError error;
    /**
     * Filled from a created child; it stays null for add-content POSTs and for PUT and DELETE.
     */
    public String newResourceID;
    public String newResourceLocation;
    /**
     * Any extra object the created child returned, encoded with the rest of the result.
     */
    public Object customResult;

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public HttpError getError() {
        return error;
    }

    public void setError(HttpError error) {
        this.error = error;
    }

    public String getNewResourceID() {
        return newResourceID;
    }

    public void setNewResourceID(String newResourceID) {
        this.newResourceID = newResourceID;
    }

    public String getNewResourceLocation() {
        return newResourceLocation;
    }

    public void setNewResourceLocation(String newResourceLocation) {
        this.newResourceLocation = newResourceLocation;
    }

    public Object getCustomResult() {
        return customResult;
    }

    public void setCustomResult(Object customResult) {
        this.customResult = customResult;
    }
}
