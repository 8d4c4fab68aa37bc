package com.torrerio.server.config;

import java.io.Serializable;
import java.util.Date;

/**
 * A connected mobile or iExpress client, with the time it last connected (heartbeat).
 */
public class MobileInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Date lastConnectTime;

    public Date getLastConnectTime() {
        return lastConnectTime;
    }

    public void setLastConnectTime(Date lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }
}
