/*
 * Identifies who asked for a captcha by session id and browser info; the image component builds
 * its cache keys from both fields.
 */
package com.torrerio.services.security.captcha.commontypes;

import java.io.Serializable;

public class CaptchaIdentityInfo implements Serializable {

    private static final long serialVersionUID = 4787688030093182884L;
    /**
     * 请求获取验证码的会话id
     */
    public String sessionId;

    /**
     * 请求获取验证码的浏览器信息
     */
    public String browserInfo;

}
