/*
 * Adds the user's typed answer to the requester identity, so both reach checkCaptcha together.
 */
package com.torrerio.services.security.captcha.commontypes;

public class ImageCaptcha extends CaptchaIdentityInfo {

    private static final long serialVersionUID = 2189723707224065797L;
    /**
     * 客户端校验验证码
     */
    public String captcha;

}
