/*
 * Holds the status code and body text of a call to a remote server, and decides through isStatusOK
 * whether that call succeeded.
 */
package com.torrerio.iportal.web.commontypes;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang3.StringUtils;

public class RemoteIserverResponseInfo {

    private int statusCode;

    private String responseEntity;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponseEntity() {
        return responseEntity;
    }

    public void setResponseEntity(String responseEntity) {
        this.responseEntity = responseEntity;
    }

    /**
     * Negative codes for a reset or refused connection. Since they are below 200, isStatusOK
     * returns false for them.
     */
    public enum ConnectionFailedStatusCode{
        CONNECTION_RESET(-200),
        CONNECTION_REFUSED(-201);

        private int code;

        ConnectionFailedStatusCode(int code){
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * A 2xx code alone is not enough: a non-blank body that starts with { and contains isSucceed
     * decides the result. For 200 with {"isSucceed":false} it returns false, while 204 with an
     * empty body, or 200 with a JSON array, returns true.
     */
    public boolean isStatusOK(){
        if (statusCode < 200 || statusCode >= 300) {
            return false;
        }
        if (StringUtils.isNotBlank(responseEntity) &&
                responseEntity.startsWith("{") &&
                JSON.parseObject(responseEntity).containsKey("isSucceed")
                ) {
            return JSON.parseObject(responseEntity).getBooleanValue("isSucceed");
        }
        return true;
    }

}
