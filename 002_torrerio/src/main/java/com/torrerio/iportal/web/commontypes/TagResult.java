/*
 * Wraps a single tag string as a public field.
 */
package com.torrerio.iportal.web.commontypes;

public class TagResult {
    public String tag;
}
