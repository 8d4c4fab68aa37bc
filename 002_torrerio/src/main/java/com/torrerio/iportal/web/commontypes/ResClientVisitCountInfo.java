/*
 * Extends per-resource visit counts with the visiting address and a displayAttribute value.
 */
package com.torrerio.iportal.web.commontypes;

public class ResClientVisitCountInfo extends ResVisitCountInfo {
    public String remoteAddress;
    /**
     * 扩展字段 displayAttribute
     */
    public String displayAttribute;
}
