/*
 * Outcome of one captcha check, carrying a ticket on success.
 */
package com.torrerio.services.security.captcha.commontypes;

import java.io.Serializable;

public class CaptchaResult implements Serializable {

    private static final long serialVersionUID = 4021514393352056225L;
    /**
     * 验证结果
     */
    public Boolean status;

    public String errorMsg;

    /**
     * 成功的验证码生成唯一凭证
     * 使用该凭证可以完成登录
     */
    public String ticket;

    {
        // Starts as a failure with an empty message and ticket, so callers set only what changes.
        status = false;
        errorMsg = "";
        ticket = "";
    }

}
