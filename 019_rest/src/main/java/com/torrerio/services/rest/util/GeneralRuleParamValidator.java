/*
 * Runs Bean Validation on request parameter objects and turns all violations into a single 400
 * HttpException. generalRuleParamValidate checks a single object, or each element of an array or
 * collection of up to 1000 entries. interpolateMessage rewrites each message's parameter terms
 * from the resource/Validator bundle. The messages are then joined with CRLF into the exception
 * text. A single shared instance is used, and setEnable switches the check off for the whole
 * process.
 */
package com.torrerio.services.rest.util;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.services.rest.HttpException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.hibernate.validator.internal.engine.messageinterpolation.InterpolationTermType;
import org.hibernate.validator.internal.engine.messageinterpolation.parser.TokenCollector;
import org.hibernate.validator.internal.engine.messageinterpolation.parser.TokenIterator;
import org.restlet.data.Status;

/**
 *  参数校验器
 */
public class GeneralRuleParamValidator {
    /**
     * Created eagerly, so the default validator factory is built when the class loads.
     */
    private static final GeneralRuleParamValidator instance = new GeneralRuleParamValidator();
    private Validator validator;
    private boolean enabled = true;

    private GeneralRuleParamValidator() {
        validator = Validation.buildDefaultValidatorFactory().getValidator();
    }

    public static GeneralRuleParamValidator getInstance() {
        return instance;
    }

    public void generalRuleParamValidate(Object object) {
        // Uses the JVM default locale for message lookup.
        generalRuleParamValidate(object, Locale.getDefault());
    }

    public void generalRuleParamValidate(Object object, Locale locale) {
        // A disabled validator or a null argument passes without any check.
        if (object == null || !enabled) {
            return;
        }

        Set<ConstraintViolation<Object>> constraintViolations = null;
        if (object instanceof Object[]) {
            Object[] object1 = (Object[]) object;
            // Exactly 1000 elements are still accepted; 1001 is rejected before any element is
            // validated.
            if (object1.length > 1000) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "The length of the array is too long");
            }
            constraintViolations = new HashSet<>();
            for (Object o : object1) {
                if (null == o) {
                    continue;
                }
                // Each non-null element is validated on its own; constraints on the array itself
                // are not checked.
                constraintViolations.addAll(validator.validate(o));
            }
        } else if (object instanceof Collection) {
            Collection<Object> object1 = (Collection<Object>) object;
            if (object1.size() > 1000) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "The length of the array is too long");
            }
            constraintViolations = new HashSet<>();
            for (Object o : object1) {
                if (null == o) {
                    continue;
                }
                constraintViolations.addAll(validator.validate(o));
            }
        } else {
            constraintViolations = validator.validate(object);
        }

        final StringBuilder builder = new StringBuilder();
        final String lineSeparator = "\r\n";
        // Messages appear in HashSet iteration order, which is not fixed.
        constraintViolations.stream().forEach(item -> {
            builder.append(interpolateMessage(item, locale));
            builder.append(lineSeparator);
        });
        // Text exists only when there was a violation, for example "name must not be null\r\n",
        // whose trailing CRLF is removed before throwing.
        if (builder.length() > lineSeparator.length()) {
            builder.delete(builder.length() - lineSeparator.length(), builder.length());
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, builder.toString());
        }
    }

    /**
     * 实现国际化错误提示，用属性路径填充消息中的参数
     */
    private String interpolateMessage(ConstraintViolation<Object> violation, Locale locale) {
        String messageTemplate = violation.getMessage();
        TokenCollector tokenCollector = new TokenCollector(messageTemplate, InterpolationTermType.PARAMETER);
        TokenIterator tokenIterator = new TokenIterator(tokenCollector.getTokenList());
        ResourceBundle bundle = ResourceBundle.getBundle("resource/Validator", locale);
        while (tokenIterator.hasMoreInterpolationTerms()) {
            String term = tokenIterator.nextInterpolationTerm();
            // Strips the braces, so "{field.required}" becomes the key "field.required"; terms
            // with no key in the bundle stay as written.
            term = term.substring(1, term.length() - 1);
            if (bundle.containsKey(term)) {
                // The bundle text is formatted with the property path as {0}, so "{0} is required"
                // for path "name" gives "name is required".
                tokenIterator.replaceCurrentInterpolationTerm(MessageFormat.format(bundle.getString(term), violation.getPropertyPath()));
            }
        }
        return tokenIterator.getInterpolatedMessage();
    }

    @VisibleForTesting
    public void setEnable(boolean enable) {
        this.enabled = enable;
    }
}
