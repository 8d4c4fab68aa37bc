/*
 * Base captcha settings. enable defaults to false and captchaType to null unless a subclass or
 * constructor sets them.
 */
package com.torrerio.services.security.captcha.commontypes;

import java.io.Serializable;

public class CaptchaConfig implements Serializable {

    private static final long serialVersionUID = -2972224563357432158L;
    public boolean enable;
    public CaptchaType captchaType;

    /**
     * 验证码过期时间
     */
    public Long expireInSeconds;

    /**
     * 间隔时间：两次获取验证码的间隔时间
     */
    public Integer refreshIntervalInSeconds;

    {
        // Runs before either constructor body, so the no-arg form gets 120 s expiry and a 1 s
        // interval. The three-arg form overwrites both, even with null.
        this.expireInSeconds = 120L;
        this.refreshIntervalInSeconds = 1;
    }

    public CaptchaConfig() {
    }

    public CaptchaConfig(CaptchaType captchaType, Long expireInSeconds, Integer refreshIntervalInSeconds) {
        this.captchaType = captchaType;
        this.expireInSeconds = expireInSeconds;
        this.refreshIntervalInSeconds = refreshIntervalInSeconds;
    }

    public static enum CaptchaType {
        IMAGE_CAPTCHA;
    }
}
