/*
 * Validates the arguments of component-service methods before those methods run, as AspectJ
 * before-advice around the javax.validation Validator given to the constructor. It first checks
 * method-level parameter constraints, then validates each non-null argument as a bean. Both checks
 * use the groups from a Spring @Validated annotation found on the target method or on the
 * executing object's class. The first check that finds violations joins them into one message,
 * with each template's {name} terms filled from the resource/Validator bundle, and throws a 400
 * HttpException, so later checks do not run.
 */
package com.torrerio.server.impl;

import com.torrerio.services.rest.HttpException;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.Validator;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.hibernate.validator.internal.engine.messageinterpolation.InterpolationTermType;
import org.hibernate.validator.internal.engine.messageinterpolation.parser.TokenCollector;
import org.hibernate.validator.internal.engine.messageinterpolation.parser.TokenIterator;
import org.restlet.data.Status;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.validation.annotation.Validated;

/**
 * 对组件接口方法的参数进行校验
 */
@Aspect
public class GeneralRuleParamValidatorInServerAspect {

	private Validator validator;

	public GeneralRuleParamValidatorInServerAspect(Validator validator) {
		this.validator = validator;
	}

	/**
	 * Runs before every method in com.torrerio.services.components and its subpackages. Any
	 * violation aborts the call with 400 Bad Request.
	 */
	@Before("execution(* com.torrerio.services.components..*(..))")
	public void paramValidate(JoinPoint joinPoint) {
		this.paramValidateBase(joinPoint);
	}

	public void paramValidateBase(JoinPoint joinPoint) {
		Object[] args = joinPoint.getArgs();
		Signature sig = joinPoint.getSignature();
		// The groups are computed once and shared by both checks; an empty array makes the
		// validator use its default group.
		Class[] groups = determineValidationGroups(joinPoint);
		// Executable validation needs a Method, so for other signature kinds only the per-argument
		// bean validation below runs.
		if (sig instanceof MethodSignature) {
			Method method = ((MethodSignature) sig).getMethod();
			// 校验方法参数
			Set<ConstraintViolation<Object>> result = validator.forExecutables()
					.validateParameters(joinPoint.getTarget(), method, args, groups);
			checkViolations(result);
		}

		// Null arguments are skipped here because there is no bean to walk; constraints on the
		// parameters themselves were already checked above.
		if (args != null) {
			// 校验方法参数对象
			for (Object arg : args) {
				if (arg != null) {
					Set<ConstraintViolation<Object>> result = validator.validate(arg, groups);
					checkViolations(result);
				}
			}
		}
	}

	private void checkViolations(Set<ConstraintViolation<Object>> result) {
		if (result.isEmpty()) {
			return;
		}

		// Violations are joined with CRLF, so two violations give "first\r\nsecond" in one
		// response message.
		String message = result.stream().map(GeneralRuleParamValidatorInServerAspect::interpolateViolation)
				.collect(Collectors.joining("\r\n"));
		throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message);
	}

	private static String interpolateViolation(ConstraintViolation<Object> violation) {
		Locale locale = Locale.getDefault();
		String messageTemplate = violation.getMessage();

		// Extract interpolation terms
		TokenCollector tokenCollector = new TokenCollector(messageTemplate, InterpolationTermType.PARAMETER);
		// The tokenizer picks out only {…} parameter terms; all other template text passes through
		// unchanged.
		TokenIterator tokenIterator = new TokenIterator(tokenCollector.getTokenList());

		// Interpolate message template via interpolation terms
		ResourceBundle resourceBundle = ResourceBundle.getBundle("resource/Validator", locale);
		while (tokenIterator.hasMoreInterpolationTerms()) {
			String term = tokenIterator.nextInterpolationTerm();
			// Strips the enclosing braces, so the term "{x}" is looked up as key "x"; a term with
			// no matching key stays as written.
			String name = term.substring(1, term.length() - 1);
			if (resourceBundle.containsKey(name)) {
				String replacement;
				// The bundle text is itself a MessageFormat pattern, and its {0} receives the
				// violation's property path.
				replacement = MessageFormat.format(resourceBundle.getString(name), violation.getPropertyPath());
				tokenIterator.replaceCurrentInterpolationTerm(replacement);
			}
		}
		return tokenIterator.getInterpolatedMessage();
	}

	private static String formatMessage(String messageTemplate, Object... arguments) {
		if (StringUtils.isNotBlank(messageTemplate)) {
			try {
				return MessageFormat.format(messageTemplate, arguments);
			} catch (Exception e) {
				return messageTemplate;
			}
		}
		return messageTemplate;
	}

	private static void appendPathNode(Path.Node node, StringBuffer stringBuffer) {
		if (node.getIndex() != null) {
			stringBuffer.append('[').append(node.getIndex()).append(']');
		} else {
			stringBuffer.append('.').append(node.getName());
		}
	}

	/**
	 * Determine the validation groups to validate against for the given method
	 * invocation.
	 * <p>
	 * Detects the {@link Validated} annotation on the invoked method or on the
	 * class of the current proxy, and uses the {@code value} as list of
	 * validation groups.
	 *
	 * @param joinPoint the current join point
	 * @return the applicable validation groups as a Class array
	 */
	protected Class<?>[] determineValidationGroups(JoinPoint joinPoint) {
		Signature sig = joinPoint.getSignature();
		Validated validatedAnn = null;
		try {
			// Resolves the method on the target's runtime class by name and parameter types, so
			// annotations on the implementing method are found; getMethod sees only public
			// methods, and a miss yields no groups.
			Method method = joinPoint.getTarget().getClass().getMethod(sig.getName(),
					((MethodSignature) sig).getParameterTypes());
			validatedAnn = AnnotationUtils.findAnnotation(method, Validated.class);
			// Falls back to an annotation on the class of the executing object returned by
			// getThis().
			if (validatedAnn == null) {
				// checking itself
				validatedAnn = AnnotationUtils.findAnnotation(joinPoint.getThis().getClass(), Validated.class);
			}
			return (validatedAnn != null ? validatedAnn.value() : new Class<?>[0]);
		} catch (NoSuchMethodException e) {
			return new Class<?>[0];
		}
	}

}
