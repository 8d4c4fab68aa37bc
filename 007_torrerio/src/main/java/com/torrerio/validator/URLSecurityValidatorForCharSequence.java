/*
 * Supplies the single-value URLSecurity validator by overriding isValid of the CharSequence base
 * class, and the array and collection variants delegate to it.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.URLSecurity;

import javax.validation.ConstraintValidatorContext;

public class URLSecurityValidatorForCharSequence extends AbstractValidatorForCharSequence<URLSecurity> {
    @Override
    public boolean isValid(CharSequence charSequence, ConstraintValidatorContext constraintValidatorContext) {
        return true;
    }
}
