package com.torrerio.server.host.webapp.handlers;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Checks {@link PropertyRequirements} against the system properties (then the environment).
 */
public class PropertyMatcher {

	private PropertyMatcher() {
	}

	/**
	 * Passes when there are no requirements or each property matches its pattern.
	 *
	 * @throws MatchPropertyException when the requirements themselves are not usable
	 * @throws MatchPropertyFailedException when a property is missing or does not match
	 */
	public static void match(PropertyRequirements requirements) throws MatchPropertyException, MatchPropertyFailedException {
		if (requirements == null) {
			return;
		}
		String[] names = requirements.names();
		String[] patterns = requirements.patterns();
		if (names.length != patterns.length) {
			throw new MatchPropertyException("names and patterns differ in number: " + names.length + " and " + patterns.length);
		}
		for (int i = 0; i < names.length; i++) {
			Pattern pattern;
			try {
				pattern = Pattern.compile(patterns[i]);
			} catch (PatternSyntaxException e) {
				throw new MatchPropertyException("invalid pattern " + patterns[i], e);
			}
			String value = System.getProperty(names[i], System.getenv(names[i]));
			if (value == null || !pattern.matcher(value).matches()) {
				throw new MatchPropertyFailedException(names[i], value, patterns[i]);
			}
		}
	}

	/** The requirements cannot be checked. */
	public static class MatchPropertyException extends Exception {
		private static final long serialVersionUID = 1L;

		public MatchPropertyException(String message) {
			super(message);
		}

		public MatchPropertyException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A property is missing or does not match its pattern. */
	public static class MatchPropertyFailedException extends Exception {
		private static final long serialVersionUID = 1L;
		private final String name;
		private final String value;
		private final String pattern;

		public MatchPropertyFailedException(String name, String value, String pattern) {
			super("property " + name + "=" + value + " does not match " + pattern);
			this.name = name;
			this.value = value;
			this.pattern = pattern;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public String getPattern() {
			return pattern;
		}
	}
}
