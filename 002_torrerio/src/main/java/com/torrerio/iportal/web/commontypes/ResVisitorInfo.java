/*
 * Adds a user name and nickname to a resource visit count.
 */
package com.torrerio.iportal.web.commontypes;

public class ResVisitorInfo extends ResVisitCountInfo{

    public String userName;
    public String nickName;


    public ResVisitorInfo() {
    }

    /**
     * Also sets the inherited resource fields; nickName stays null until it is assigned directly.
     */
    public ResVisitorInfo(String resourceName, String resourceId, String userName, Long visitCount) {
        this.resourceName = resourceName;
        this.resourceId = resourceId;
        this.userName = userName;
        this.visitCount = visitCount;
    }
}
