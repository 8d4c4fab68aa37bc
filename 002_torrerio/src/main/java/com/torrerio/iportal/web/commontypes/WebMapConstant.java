/*
 * Holds the compiled web map version pattern. The private constructor blocks instantiation.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.regex.Pattern;

public final class WebMapConstant
{
	private WebMapConstant()
	{
		//not used
	}

	/**
	 * The second form needs major version 2 and two numeric parts, for example 2.3.10.
	 */
	private static final String WEB_MAP_2_VERSION_REGEX = "(1.0|2[.]\\d+[.]\\d+)";
	public static final Pattern WEB_MAP_2_VERSION_Pattern = Pattern.compile(WEB_MAP_2_VERSION_REGEX);
}
