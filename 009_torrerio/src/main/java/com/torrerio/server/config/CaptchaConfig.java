/*
 * Captcha switch, type, expiry and length, with defaults applied either by createDefault or by
 * filling nulls in useDefaultWhenNull. Its equality helpers come from commons-lang rather than
 * lang3.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CaptchaConfig {
    public boolean enable = false;
    public CaptchaType type;
    /**
     * Boxed types let these fields be null, for instance when a value is absent from the
     * configuration; useDefaultWhenNull then restores 120 and 4.
     */
    public Long expireInSeconds = 120L;
    public Integer length = 4;

    public CaptchaConfig() {
    }

    public CaptchaConfig(boolean enable, CaptchaType type, Long expireInSeconds, Integer length) {
        this.enable = enable;
        this.type = type;
        this.expireInSeconds = expireInSeconds;
        this.length = length;
    }

    public CaptchaConfig copy() {
        // Each value is a primitive, an enum constant or an immutable boxed number, so the copy
        // shares nothing mutable.
        return new CaptchaConfig(enable, type, expireInSeconds, length);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof CaptchaConfig)) {
            return false;
        }

        CaptchaConfig object = (CaptchaConfig) obj;

        return new EqualsBuilder().append(enable, object.enable)
                .append(type, object.type)
                .append(expireInSeconds, object.expireInSeconds)
                .append(length, object.length)
                .isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(enable);
        builder.append(type);
        builder.append(expireInSeconds);
        builder.append(length);

        return builder.toHashCode();
    }

    public static CaptchaConfig createDefault() {
        CaptchaConfig captcha = new CaptchaConfig();
        captcha.enable = false;
        // Unlike the field initializers, which leave type null, this also picks IMAGE_CAPTCHA.
        captcha.type = CaptchaType.IMAGE_CAPTCHA;
        captcha.expireInSeconds = 120L;
        captcha.length = 4;
        return captcha;
    }

    //配置中缺少相应值时使用默认值
    public void useDefaultWhenNull(){
        // enable is primitive and never null, so it is left alone; for example type null,
        // expireInSeconds 300 and length null end as IMAGE_CAPTCHA, 300 and 4.
        if (this.type == null){
            this.type = CaptchaType.IMAGE_CAPTCHA;
        }
        if (this.expireInSeconds == null){
            this.expireInSeconds = 120L;
        }
        if (this.length == null){
            this.length = 4;
        }
    }

    public enum CaptchaType {
        IMAGE_CAPTCHA
    }
}
