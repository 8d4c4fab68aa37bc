/*
 * Describes a GPA server node: its service root URL, an access token and whether it supports
 * cloud-native mode, exposed both as public fields and through bean getters and setters.
 */
package com.torrerio.iportal.gpa.commontypes;

public class GPAServerNode {
    public String gpaServiceRootURL;
    /**
     * getToken and setToken read and write this field despite its capitalized name.
     */
    public String Token;
    public boolean supportCloudNative;

    public GPAServerNode() {

    }

    public GPAServerNode(String gpaServiceRootURL, String token, boolean supportCloudNative) {
        this.gpaServiceRootURL = gpaServiceRootURL;
        Token = token;
        this.supportCloudNative = supportCloudNative;
    }

    public String getGpaServiceRootURL() {
        return gpaServiceRootURL;
    }

    public void setGpaServiceRootURL(String gpaServiceRootURL) {
        this.gpaServiceRootURL = gpaServiceRootURL;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public boolean isSupportCloudNative() {
        return supportCloudNative;
    }

    public void setSupportCloudNative(boolean supportCloudNative) {
        this.supportCloudNative = supportCloudNative;
    }
}
