/*
 * Wraps a single Integer resource id as a public field.
 */
package com.torrerio.iportal.web.commontypes;

public class DirectoryResource {
    public Integer resourceId;
}
