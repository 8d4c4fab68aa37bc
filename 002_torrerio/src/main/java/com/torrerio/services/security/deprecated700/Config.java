/*
 * Plain bean with one flag saying whether authorization checking is enabled; the flag defaults to
 * false.
 */
package com.torrerio.services.security.deprecated700;

/**
 * ini的config配置初始信息
 */
public class Config {

    /**
        是否开启鉴权
    */
    private boolean enabled;


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
