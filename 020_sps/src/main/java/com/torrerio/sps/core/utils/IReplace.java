/*
 * Converts a string to a target value via a settable function and separator.
 */
package com.torrerio.sps.core.utils;

public interface IReplace<Source, Target> {
	
	public Target replace(String data);
	
	public void setFunction(ReplaceFunction<Source, Target> function);
	
	public void setSeparator(char separator);

}
