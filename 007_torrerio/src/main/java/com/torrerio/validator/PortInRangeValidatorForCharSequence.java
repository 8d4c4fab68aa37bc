/*
 * Accepts text that parses to a port number from 1 to 65535. Null or empty text passes.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.PortInRange;

import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class PortInRangeValidatorForCharSequence extends AbstractValidatorForCharSequence<PortInRange> {
    @Override
    public boolean isValid(final CharSequence inputString,
                           final ConstraintValidatorContext constraintValidatorContext) {
        // isEmpty is true for null and zero length, so both pass. Whitespace-only text goes on,
        // trims to "", fails to parse and is rejected.
        if (StringUtils.isEmpty(inputString)) {
            return true;
        }
        try {
            // Surrounding whitespace is trimmed first, so " 8080 " passes. "0", "65536" and "80a"
            // fail, and numbers beyond int range throw and are rejected as well.
            int port = Integer.parseInt(inputString.toString().trim());
            return port > 0 && port <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
