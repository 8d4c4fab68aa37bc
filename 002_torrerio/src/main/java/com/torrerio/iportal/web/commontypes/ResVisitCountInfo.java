/*
 * Holds one resource's name, string-typed id and visit count; the visitor and client rows extend
 * it.
 */
package com.torrerio.iportal.web.commontypes;

public class ResVisitCountInfo {
    public String resourceName;
    public String resourceId;
    public Long visitCount;
}
