/*
 * Log4j filter that matches an event's source class by substring against the '|'-separated
 * ClassNames list. setClassNames keeps exps in step with that string, and decide maps a match or a
 * miss to ACCEPT, NEUTRAL or DENY through the two flags.
 */
package com.torrerio.services.util;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 根据事件来源的类名黑白名单过滤日志。
 * <p>
 * 例如：
 * &lt;appender name="console" class="org.apache.log4j.ConsoleAppender">
 * &lt;layout class="org.apache.log4j.PatternLayout">
 * &lt;param name="ConversionPattern" value="%d [%t] %-5p %c (%F:%L) - %m%n" />
 * &lt;/layout>
 * &lt;filter class="com.torrerio.services.util.ClassNameFilter">
 * &lt;param name="ClassNames" value="java.lang.String|String|com.torrerio|apache" />
 * &lt;param name="AcceptOnMatch" value="false" />
 * &lt;/filter>
 * &lt;/appender>
 * 如上述配置，放在console对应的appender节点下，来自'java.lang.String, String, com.torrerio, apache'的日志交由后续过滤器处理，其余日志被拒绝。
 */
public class ClassNameFilter extends Filter {

    /**
     * Empty until setClassNames runs, so by default nothing matches and the default denyOnNotMatch
     * rejects every event.
     */
    public String[] exps = new String[0];
    private String classNames;
    // 当日志来自ClassNames配置的类名时，是否接受
    private boolean acceptOnMatch = false;
    // 当日志不来自ClassNames配置的类名时，是否拒绝
    private boolean denyOnNotMatch = true;

    public void setClassNames(String classNames) {
        this.classNames = classNames;
        if (classNames != null) {
            // The bar is escaped because split takes a regex. Input such as "a||b" yields an empty
            // middle entry, and an empty entry matches every class name since indexOf("") is 0.
            exps = classNames.split("\\|");
        } else {
            exps = new String[0];
        }
    }

    public String getClassNames() {
        return this.classNames;
    }

    public void setAcceptOnMatch(boolean value) {
        this.acceptOnMatch = value;
    }

    public boolean isAcceptOnMatch() {
        return this.acceptOnMatch;
    }

    public void setDenyOnNotMatch(boolean value) {
        this.denyOnNotMatch = value;
    }

    public boolean isDenyOnNotMatch() {
        return this.denyOnNotMatch;
    }

    @Override
    public int decide(LoggingEvent e) {
        if (matchesClassName(e)) {
            // NEUTRAL hands the event to the next filter in the chain instead of deciding it here.
            return acceptOnMatch ? Filter.ACCEPT : Filter.NEUTRAL;
        } else {
            return denyOnNotMatch ? Filter.DENY : Filter.NEUTRAL;
        }
    }

    private boolean matchesClassName(LoggingEvent event) {
        LocationInfo location = event.getLocationInformation();
        // Events that lack location information or a class name count as not matching.
        if (location == null) {
            return false;
        }
        String actual = location.getClassName();
        if (actual == null) {
            return false;
        }
        for (String exp : exps) {
            if (actual.indexOf(exp) != -1) {
                return true;
            }
        }
        return false;
    }
}
