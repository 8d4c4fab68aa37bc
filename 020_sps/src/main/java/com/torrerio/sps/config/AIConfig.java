/*
 * Holds two string settings, a server value and a token, which JAXB reads from or writes to XML
 * under a root element named configurations.
 */
package com.torrerio.sps.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "configurations")
@XmlAccessorType(XmlAccessType.FIELD)
public class AIConfig {

    @XmlElement(name = "aiServer")
    private String aiServer;

    @XmlElement(name = "token")
    private String token;

    public String getAiServer() {
        return aiServer;
    }

    public void setAiServer(String aiServer) {
        this.aiServer = aiServer;
    }

    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
}
