/*
 * Accepts empty input. Otherwise it parses the text with java.net.URI and accepts it only when
 * parsing succeeds and the URI has a scheme that isSupportedScheme allows. Any exception thrown
 * while parsing yields false instead of propagating.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsURL;

import java.net.URI;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class IsURLValidatorForCharSequence extends AbstractPatternValidatorForCharSequence<IsURL> {

    private final static Pattern urlPattern = Pattern.compile(
        // protocol identifier
        "^(?:(http|https|ftp):\\/\\/)?" +
        // domain name
        "(([\\w-]+\\.)+[a-z0-9]+)" +
        // port
        "(\\:[0-9]+)?" +
        // filename
        "(?:(\\/[^/?#]+)*)?" +
        // query string
        "(\\?[^#]+)?" +
        // fragment id
        "(#.+)?$");

    public IsURLValidatorForCharSequence() {
        super(urlPattern);
    }

    @Override
    public boolean isValid(final CharSequence inputString,
                           final ConstraintValidatorContext constraintValidatorContext) {
        if (StringUtils.isEmpty(inputString)) {
            return true;
        }

        try {
            URI uri = new URI(inputString.toString());
            // Text without a scheme, such as "example.com/a", parses as a relative URI and is
            // rejected here.
            if (uri.getScheme() == null) {
                return false;
            }
            // just support following uri scheme
            if (isSupportedScheme(uri.getScheme())) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares the scheme case-insensitively against http, https and ftp, so "HTTPS" passes and
     * "mailto" fails.
     */
    private boolean isSupportedScheme(final String scheme) {
        if (!scheme.equalsIgnoreCase("http")
            && !scheme.equalsIgnoreCase("https")
            && !scheme.equalsIgnoreCase("ftp")) {
            return false;
        }
        return true;
    }

}
