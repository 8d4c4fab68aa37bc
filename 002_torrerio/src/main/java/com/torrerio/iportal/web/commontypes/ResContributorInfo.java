/*
 * Pairs a user name with a count, one row per contributor.
 */
package com.torrerio.iportal.web.commontypes;

public class ResContributorInfo {
    public String userName;
    public int count;
}
