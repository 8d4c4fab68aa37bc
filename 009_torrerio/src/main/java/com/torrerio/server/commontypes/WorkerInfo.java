/*
 * Describes one worker process by its id, host IP, port and service base URL. It is a serializable
 * bean with getters and setters. equals and hashCode both combine the same four fields in the same
 * order, so two instances matching on id, ip, port and baseURL are interchangeable as set members
 * or map keys. A null field on both sides counts as equal. An instance made with the no-arg
 * constructor has null strings and port 0 until its setters are called.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 工作进程的信息：标识、所在主机的 IP、端口和服务根地址。
 */
public class WorkerInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String ip;
    private int port;
    private String baseURL;

    public WorkerInfo() {
    }

    public WorkerInfo(String id, String ip, int port, String baseURL) {
        this.id = id;
        this.ip = ip;
        this.port = port;
        this.baseURL = baseURL;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also returns false for null, so no separate null check is needed.
        if (!(obj instanceof WorkerInfo)) {
            return false;
        }
        WorkerInfo other = (WorkerInfo) obj;
        return new EqualsBuilder().append(id, other.id).append(ip, other.ip).append(port, other.port)
                .append(baseURL, other.baseURL).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(id).append(ip).append(port).append(baseURL).toHashCode();
    }

    @Override
    public String toString() {
        return "WorkerInfo [id=" + id + ", ip=" + ip + ", port=" + port + ", baseURL=" + baseURL + "]";
    }
}
