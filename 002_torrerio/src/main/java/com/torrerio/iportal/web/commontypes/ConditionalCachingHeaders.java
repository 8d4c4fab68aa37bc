/*
 * Holds the four conditional request header values as raw, unparsed strings.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 
 * 条件请求缓存Headers
 *
 */
public class ConditionalCachingHeaders {
	public String ifNoneMatchStr;
	public String ifMatchStr;
	public String ifModifiedSinceStr;
	public String ifUnmodifiedSinceStr;

}
