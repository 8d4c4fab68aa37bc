/*
 * Text captcha service keyed on a requester's session id and browser info. generateCaptcha refuses
 * repeats within the refresh interval, then caches a random string under a hashed key.
 * checkCaptcha compares an answer with that entry ignoring case and deletes it. On success it
 * caches a random ticket under a second hashed key. Each call rereads server settings through
 * refreshConfig, and all other state lives in the injected cache.
 */
package com.torrerio.services.security.captcha.component.impl;

import com.torrerio.server.config.CaptchaConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.captcha.commontypes.CaptchaIdentityInfo;
import com.torrerio.services.security.captcha.commontypes.CaptchaResult;
import com.torrerio.services.security.captcha.commontypes.ImageCaptcha;
import com.torrerio.services.security.captcha.commontypes.ImageCaptchaConfig;
import com.torrerio.services.security.captcha.component.CaptchaCacheComponent;
import com.torrerio.services.security.captcha.component.CaptchaComponent;
import com.torrerio.services.security.captcha.utils.ImageCaptchaUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("imageCaptchaComponent")
public class ImageCaptchaComponentImpl implements CaptchaComponent<ImageCaptcha> {

    private static final ResourceManager resourceManager = new ResourceManager(SecurityResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ImageCaptchaUtils.class);

    // 验证码缓存key格式
    private final static String captchaKeyFormat = "CAPTCHA_%s_%s";

    /**
     * A single config object, rewritten in place by every refreshConfig call and returned to
     * callers.
     */
    private ImageCaptchaConfig captchaConfig;

    @Autowired
    protected CaptchaCacheComponent captchaCacheComponent;

    {
        captchaConfig = new ImageCaptchaConfig();
    }


    private ImageCaptchaConfig refreshConfig() {
        // Length, expiry and enable come from server settings. Interval, noise, size and font size
        // are fixed here and replace the class defaults.
        CaptchaConfig config = Manager.getInstance().getSetting().captchaConfig;
        captchaConfig.length = config.length;
        captchaConfig.expireInSeconds = config.expireInSeconds;
        captchaConfig.refreshIntervalInSeconds = 1;
        captchaConfig.enable = config.enable;
        captchaConfig.noiseRate = 0.1f;
        captchaConfig.width = 120;
        captchaConfig.height = 40;
        captchaConfig.fontSize = 25;
        return captchaConfig;
    }

    @Override
    public com.torrerio.services.security.captcha.commontypes.CaptchaConfig getCaptchaConfig() {
        return refreshConfig();
    }

    @Override
    public Object generateCaptcha(CaptchaIdentityInfo captchaIdentityInfo) {
        // 校验请求验证码次数间隔是否过快
        String captchaCountKey = md5(captchaIdentityInfo.sessionId + captchaIdentityInfo.browserInfo);
        // Rate limit: session id and browser info are joined without a separator and hashed. While
        // that entry lives, a repeat request gets HTTP 429.
        if (captchaCacheComponent.exists(captchaCountKey)) {
            throw new HttpException(429, resourceManager.getMessage(SecurityResource.CAPTCHA_TOO_MANY_REQUESTS));
        }
        // The interval is forced to 1 s, so a second request for the same identity within about a
        // second is refused. Only the key's presence matters, not the stored time.
        ImageCaptchaConfig config = refreshConfig();

        // 请求次数数限制
        captchaCacheComponent.add(captchaCountKey, String.valueOf(System.currentTimeMillis()), config.refreshIntervalInSeconds.intValue());

        // 生成随机字符串
        String randomStr = ImageCaptchaUtils.generateRandomStr(config.length);

        // 缓存验证码
        String captchaKey = md5(String.format(captchaKeyFormat, captchaIdentityInfo.sessionId, captchaIdentityInfo.browserInfo));
        // For session "s1" and browser "b1", the key is the md5 of "CAPTCHA_s1_b1". A new captcha
        // for the same identity overwrites the old one and lives for expireInSeconds.
        captchaCacheComponent.add(captchaKey, randomStr, config.expireInSeconds);
        return randomStr;
    }

    @Override
    public CaptchaResult checkCaptcha(ImageCaptcha t) {
        // Built exactly as in generateCaptcha, so the identity fields must match those used when
        // generating.
        String captchaKey = md5(String.format(captchaKeyFormat, t.sessionId, t.browserInfo));
        CaptchaResult result = new CaptchaResult();
        String cachedCaptcha = captchaCacheComponent.exists(captchaKey) ? captchaCacheComponent.get(captchaKey) : null;
        // A missing entry or a null answer fails, and case is ignored. The entry is deleted below
        // either way, so each code can be checked once.
        result.status = cachedCaptcha != null && cachedCaptcha.equalsIgnoreCase(t.captcha);
        // 验证码正确
        if (result.status) {

            // 生成ticket
            result.ticket = ImageCaptchaUtils.generateRandomStr(8);
            // The TICKET_ prefix keeps this key apart from the captcha key. The 8-character ticket
            // shares the captcha's expiry.
            String ticketKey = md5(String.format("TICKET_%s_%s", t.sessionId, t.browserInfo));
            ImageCaptchaConfig config = refreshConfig();
            captchaCacheComponent.add(ticketKey, result.ticket, config.expireInSeconds);
        } else {
            // 验证码错误
            result.errorMsg = resourceManager.getMessage(SecurityResource.CAPTCHA_INVALID);
        }
        // 清除验证码
        captchaCacheComponent.delete(captchaKey);
        return result;
    }

    @Override
    public void clearCaptcha(String captchaKey) {
        // Expects the hashed cache key, not a session id.
        captchaCacheComponent.delete(captchaKey);
    }

    @Override
    public void clearAll() {
        // Clears the whole cache, including rate-limit and ticket entries.
        captchaCacheComponent.clear();
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, 32 characters long. If MD5 is unavailable,
     * it logs the error and returns an empty string.
     */
    private String md5(String originData) {
        String md5Str = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(originData.getBytes(StandardCharsets.UTF_8));
            byte[] bytes = digest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : bytes) {
                // OR-ing with 0xFFFFFF00 fixes the hex at eight digits, so the last two keep a
                // leading zero: byte 0x0A gives ffffff0a, then 0a.
                stringBuilder.append(Integer.toHexString((b & 0xFF) | 0xFFFFFF00).substring(6));
            }
            md5Str = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            logger.error(e.getMessage(), e);
        }
        return md5Str;
    }

}
