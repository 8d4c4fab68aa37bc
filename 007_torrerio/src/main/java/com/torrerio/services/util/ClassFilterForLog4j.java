/*
 * Log4j filter that first denies any event whose message contains stringToExclude. It then returns
 * ACCEPT, or DENY when acceptOnMatch is false, for events from a class whose name contains
 * classNameExp or at level WARN or above. All other events get NEUTRAL and pass to the next
 * filter.
 */
package com.torrerio.services.util;

import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class ClassFilterForLog4j extends Filter {


    private String classNameExp = "com.torrerio";

    private String stringToExclude = "OPERATION -"; //用于排除的日志

    private boolean acceptOnMatch = true;

    public void setExp(String exp) {
        this.classNameExp = exp;
    }

    public void setStringToExclude(String stringToExclude) {
        this.stringToExclude = stringToExclude;
    }

    public String getExp() {
        return classNameExp;
    }

    public String getStringToExclude() {
        return stringToExclude;
    }


    public void setAcceptOnMatch(boolean acceptOnMath) {
        acceptOnMatch = acceptOnMath;
    }

    public boolean getAcceptOnMatch() {
        return acceptOnMatch;
    }

    @Override
    public int decide(LoggingEvent event) {
        if (event.getMessage() != null) {
            String message = event.getMessage().toString();
            // This check runs before the class and level test, so an excluded message is denied
            // even at ERROR level.
            if (message.indexOf(this.stringToExclude) != -1) {
                return Filter.DENY;
            }
        }
        if (event.getLocationInformation().getClassName().indexOf(classNameExp) != -1 ||
                event.getLevel().isGreaterOrEqual(Level.WARN)) {
            if (acceptOnMatch) {
                return Filter.ACCEPT;
            } else {
                return Filter.DENY;
            }
        }
        return Filter.NEUTRAL;
    }
}
