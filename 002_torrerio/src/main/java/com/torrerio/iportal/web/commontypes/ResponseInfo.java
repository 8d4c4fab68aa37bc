/*
 * Holds a status code and a response body string; isStatusOK accepts codes 200 through 299, so 200
 * passes and 300 fails.
 */
package com.torrerio.iportal.web.commontypes;

public class ResponseInfo {
    public int statusCode;
    public String responseEntity;
    public boolean isStatusOK(){
        return statusCode >= 200 && statusCode < 300;
    }
}
