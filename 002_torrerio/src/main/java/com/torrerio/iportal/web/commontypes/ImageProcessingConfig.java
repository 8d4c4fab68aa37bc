/*
 * Holds a server and a token for image processing in private fields, reached only through the
 * getters and setters.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 影像生产配置
 */
public class ImageProcessingConfig {
    private String server;
    private String token;

    public String getServer() {
        return server;
    }
    public void setServer( String server ) {
        this.server = server;
    }
    public String getToken() {
        return token;
    }
    public void setToken( String token ) {
        this.token = token;
    }


}
