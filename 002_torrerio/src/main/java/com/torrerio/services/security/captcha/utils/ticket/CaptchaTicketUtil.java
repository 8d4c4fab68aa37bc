/*
 * Checks a captcha ticket against the shared memory cache. The cache key is the MD5 hex digest of
 * the session id and browser info, joined by the key pattern. A ticket passes only if it is
 * non-empty, the key has not expired and the cached value equals it.
 */
package com.torrerio.services.security.captcha.utils.ticket;

import com.torrerio.services.security.captcha.commontypes.CaptchaIdentityInfo;
import com.torrerio.services.security.captcha.utils.cache.MemoryCacheUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

public class CaptchaTicketUtil {
    public static final String TICKET_KEY_MODEL = "TICKET_%s_%s";

    private static CaptchaTicketUtil instance = new CaptchaTicketUtil();

    private CaptchaTicketUtil(){}

    public static CaptchaTicketUtil getInstance() {
        return instance;
    }

    public boolean verifyTicket(String ticket, CaptchaIdentityInfo captchaIdentityInfo) {
        MemoryCacheUtil cacheCli = MemoryCacheUtil.getInstance();

        String ticketKey = md5Hex(String.format(TICKET_KEY_MODEL, captchaIdentityInfo.sessionId, captchaIdentityInfo.browserInfo));

        return (StringUtils.isNotEmpty(ticket) && cacheCli.exists(ticketKey) && ticket.equals(cacheCli.get(ticketKey)));
    }

    private static String md5Hex(String input) {
        StringBuilder sb = new StringBuilder();

        MessageDigest MD5;
        try {
            MD5 = MessageDigest.getInstance("MD5");

            MD5.update(input.getBytes(StandardCharsets.UTF_8));

            byte s[] = MD5.digest();

            for (int i = 0; i < s.length; i++) {
                // OR-ing with 0xFFFFFF00 forces eight hex digits, and dropping the first six
                // leaves two digits with any leading zero kept, e.g. byte 0x0A gives "ffffff0a"
                // and then "0a".
                sb.append(Integer.toHexString((0x000000FF & s[i]) | 0xFFFFFF00).substring(6));
            }
        } catch (NoSuchAlgorithmException ignore) {
        }

        return sb.toString();
    }
}
