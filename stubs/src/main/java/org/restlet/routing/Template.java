// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.routing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A URI template such as "/maps/{mapName}"; a variable matches one path segment. */
public class Template {
    public static final int MODE_STARTS_WITH = 1;
    public static final int MODE_EQUALS = 2;
    private static final Pattern VARIABLE = Pattern.compile("\\{([^}]+)\\}");
    private final String pattern;
    private final int matchingMode;
    private final List<String> variableNames = new ArrayList<>();
    private final Pattern regex;

    public Template(String pattern) {
        this(pattern, MODE_STARTS_WITH);
    }

    public Template(String pattern, int matchingMode) {
        this.pattern = pattern;
        this.matchingMode = matchingMode;
        StringBuilder sb = new StringBuilder();
        Matcher m = VARIABLE.matcher(pattern);
        int last = 0;
        while (m.find()) {
            sb.append(Pattern.quote(pattern.substring(last, m.start())));
            sb.append("([^/?#]+)");
            variableNames.add(m.group(1));
            last = m.end();
        }
        sb.append(Pattern.quote(pattern.substring(last)));
        this.regex = Pattern.compile(sb.toString());
    }

    public String getPattern() {
        return pattern;
    }

    public int getMatchingMode() {
        return matchingMode;
    }

    public List<String> getVariableNames() {
        return variableNames;
    }

    /** The number of characters of the formatted string that this template matches, or -1. */
    public int match(String formattedString) {
        if (formattedString == null) {
            return -1;
        }
        Matcher m = regex.matcher(formattedString);
        if (matchingMode == MODE_EQUALS) {
            return m.matches() ? formattedString.length() : -1;
        }
        return m.lookingAt() ? m.end() : -1;
    }

    /** Puts the variables' values into the map; returns the matched length or -1. */
    public int parse(String formattedString, Map<String, Object> variables) {
        Matcher m = regex.matcher(formattedString);
        boolean ok = matchingMode == MODE_EQUALS ? m.matches() : m.lookingAt();
        if (!ok) {
            return -1;
        }
        for (int i = 0; i < variableNames.size(); i++) {
            variables.put(variableNames.get(i), m.group(i + 1));
        }
        return m.end();
    }

    public String format(Map<String, ?> values) {
        Matcher m = VARIABLE.matcher(pattern);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object v = values.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
