/*
 * Static helpers that validate candidate user names and nicknames and build an unused fallback
 * name for accounts created through OAuth logins.
 */
package com.torrerio.services.security;

import com.torrerio.server.common.ChineseSpelling;

import java.util.Optional;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

public class OAuth2Util {
    private OAuth2Util() {
    }

    /**
     * Returns true only if the name is not blank, Manager.checkUsername accepts it without
     * throwing, and no user with that name exists yet.
     */
    public static boolean checkName(String name) {
        if (StringUtils.isBlank(name)) {
            return false;
        }
        Manager manager = Manager.getInstance();
        try {
            manager.checkUsername(name, "");
        } catch (Exception e) {
            return false;
        }
        return manager.getUser(name) == null;
    }

    public static boolean checkNickname(String name) {
        // Rejects blank names, names containing <, >, ' or ", and names with leading or trailing
        // whitespace, because both trim() and the markup removal are compared with the original name.
        return StringUtils.isNotBlank(name) && name.trim().length() == name.length()
                && name.length() == name.replaceAll("[<>'\"]", "").length();
    }

    /**
     * Builds loginType_spelling_guid and appends _2, _3 and so on until no user has that name.
     * Example: "github" with a spelling of "Bob Lee" gives "github_BobLee_kq04718263". A null
     * sourceName leaves the middle part empty, as in "github__kq04718263".
     */
    public static String getAlternativeName(String loginType, String sourceName) {
        loginType = Optional.ofNullable(loginType).orElse("");
        sourceName = Optional.ofNullable(sourceName).orElse("");
        String guid = OAuth2Util.getGUID();
        String lastname = OAuth2Util.toChineseSpelling(sourceName);

        lastname = OAuth2Util.stripUnsafeChars(lastname);
        String alternativeBaseName = loginType + "_" + lastname + "_" + guid;
        String alternativeName = alternativeBaseName;
        int Suffixes = 2;
        while (Manager.getInstance().getUser(alternativeName) != null) {
            alternativeName = alternativeBaseName + "_" + Suffixes;
            Suffixes++;
        }
        return alternativeName;
    }


    /**
     * Two random lowercase letters followed by eight random digits; the result is random but not
     * checked for uniqueness, which getAlternativeName's loop handles.
     */
    public static String getGUID() {
        return RandomStringUtils.random(2, "abcdefghijklmnopqrstuvwxyz")
                + RandomStringUtils.random(8, "0123456789");
    }

    private static String toChineseSpelling(String lastname) {
        if (StringUtils.isBlank(lastname))
            return "";
        ChineseSpelling spelling = new ChineseSpelling();
        return spelling.getSpelling(lastname);
    }

    private static String stripUnsafeChars(String lastname) {
        // Removes every character outside the class, so spaces, punctuation and non-ASCII letters
        // are dropped.
        return RegExUtils.replacePattern(lastname, "[^A-Za-z0-9-_]", "");
    }
}
