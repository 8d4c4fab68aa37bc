/*
 * A Log4j 2 filter that decides each event by whether the class that logged it contains any of a
 * set of substrings, returning one result on a match and another otherwise. Patterns come from one
 * "|"-separated string; by default a match is NEUTRAL, so later filters still decide, and a miss
 * is DENY.
 */
package com.torrerio.server.host.webapp.startup;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * 启动日志过滤器
 */
public class ClassNameFilter extends AbstractFilter {

	/**
	 * Patterns are plain substrings, not regular expressions; an empty element, as from "a||b" or
	 * "", matches every class name.
	 */
	public String[] exps = new String[0];
	private String classNames;
	private boolean acceptOnMatch = false;
	private boolean denyOnNotMatch = true;
	private Result resultOnMatch = Result.NEUTRAL;
	private Result resultOnDismatch = Result.DENY;
	
	
	  public void setClassNames(final String classNames)
	  {
	    this.classNames = classNames;
	    if (classNames != null)
	    {
	      // Example: "com.torrerio|org.apache" becomes two patterns, and "com.torrerio.Foo"
	      // matches the first.
	      this.exps = classNames.split("\\|");
	    }
	    else
	    {
	      this.exps = new String[0];
	    }
	  }
	  
	  public String getClassNames()
	  {
	    return this.classNames;
	  }
	  
	  @Deprecated
	  public void setAcceptOnMatch(final boolean acceptOnMatch)
	  {
	    // These deprecated boolean setters only map onto the result fields; setting a result
	    // directly leaves the boolean fields as they were.
	    this.resultOnMatch = (acceptOnMatch ? Result.ACCEPT : Result.NEUTRAL);
	    this.acceptOnMatch = acceptOnMatch;
	  }
	  
	  @Deprecated
	  public boolean isAcceptOnMatch()
	  {
	    return this.acceptOnMatch;
	  }
	  
	  @Deprecated
	  public void setDenyOnNotMatch(final boolean denyOnNotMatch)
	  {
	    this.resultOnDismatch = (denyOnNotMatch ? Result.DENY : Result.NEUTRAL);
	    this.denyOnNotMatch = denyOnNotMatch;
	  }
	  
	  @Deprecated
	  public boolean isDenyOnNotMatch()
	  {
	    return this.denyOnNotMatch;
	  }
	  
	  private boolean matchesClassName(final LogEvent event)
	  {
	    String name = null;
	    StackTraceElement source = event.getSource();
	    // An event whose source location is unavailable counts as a miss and gets the no-match
	    // result.
	    if (source == null) {
	      return false;
	    }
	    name = source.getClassName();
	    if (name == null) {
	      return false;
	    }
	    for (String exp: exps) {
	      if (name.indexOf(exp) != -1) {
	        return true;
	      }
	    }
	    return false;
	  }
	  
	  public Result getResultOnMatch()
	  {
	    return this.resultOnMatch;
	  }
	  
	  public void setResultOnMatch(final Result resultOnMatch)
	  {
	    this.resultOnMatch = resultOnMatch;
	  }
	  
	  public Result getResultOnDismatch()
	  {
	    return this.resultOnDismatch;
	  }
	  
	  public void setResultOnDismatch(final Result resultOnDismatch)
	  {
	    this.resultOnDismatch = resultOnDismatch;
	  }
	  
	  @Override
	  public Result filter(final LogEvent event)
	  {
	    return matchesClassName(event) ? this.resultOnMatch : this.resultOnDismatch;
	  }
}
