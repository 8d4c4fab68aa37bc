/*
 * Image captcha settings (text length, font, noise and size) on top of the base config.
 */
package com.torrerio.services.security.captcha.commontypes;

public class ImageCaptchaConfig extends CaptchaConfig {

    private static final long serialVersionUID = 8968387043329134413L;
    /**
     * 验证码随机字符串长度
     */
    public Integer length;
    /**
     * 字体
     */
    public String fontName;

    /**
     * 字体大小
     */
    public Integer fontSize;
    /**
     * 噪点率
     */
    public Float noiseRate;
    public Integer width;
    public Integer height;
    {
        // Defaults: 4 characters, font size 16, 5% noise, 100 by 30.
        length = 4;
        fontName = "";
        fontSize = 16;
        noiseRate = 0.05f;
        width = 100;
        height = 30;
    }
    {
        // Pins the type to IMAGE_CAPTCHA for every instance.
        this.captchaType = CaptchaType.IMAGE_CAPTCHA;
    }


}
