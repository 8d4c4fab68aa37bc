/*
 * Contract for a captcha kind, typed by the answer it checks. Implementations read config,
 * generate for an identity, check an answer into a CaptchaResult, and drop one or all cached
 * entries.
 */
package com.torrerio.services.security.captcha.component;

import com.torrerio.services.security.captcha.commontypes.CaptchaConfig;
import com.torrerio.services.security.captcha.commontypes.CaptchaIdentityInfo;
import com.torrerio.services.security.captcha.commontypes.CaptchaResult;

public interface CaptchaComponent<T extends CaptchaIdentityInfo> {

    /**
     * 获取验证码配置
     *
     * @return 返回验证码的配置
     */
    CaptchaConfig getCaptchaConfig();

    /**
     * 生成验证码
     *
     * @return 返回验证码内容
     */
    Object generateCaptcha(CaptchaIdentityInfo identityInfo);

    /**
     * 检测验证码
     */
    CaptchaResult checkCaptcha(T data);

    /**
     * 清除验证码的缓存信息
     *
     * @param key 验证码信息对应的缓存key
     */
    void clearCaptcha(String key);

    void clearAll();
}
