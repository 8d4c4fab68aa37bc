/*
 * Accepts a URL only if a connection to it opens, so validation does network I/O.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.UrlConnected;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class UrlConnectedValidatorForCharSequence extends AbstractValidatorForCharSequence<UrlConnected> {

    @Override
    public boolean isValid(CharSequence charSequence, ConstraintValidatorContext constraintValidatorContext) {
        // Null, empty or whitespace-only input passes without any connection attempt.
        if (StringUtils.isBlank(charSequence)) {
            return true;
        }

        try {
            // MalformedURLException is an IOException, so bad syntax also yields false.
            URL url = new URL(charSequence.toString());
            URLConnection urlConnection = url.openConnection();
            try {
                urlConnection.connect();
            } finally {
                // Runs whether or not connect throws, so HTTP connections are always released.
                if (urlConnection instanceof HttpURLConnection) {
                    ((HttpURLConnection) urlConnection).disconnect();
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
