/*
 * Pairs a list of user names with one maximum data capacity value.
 */
package com.torrerio.iportal.web.commontypes;

@SuppressWarnings("serial")
public class UserDataCapacityParameter {
    public String[] userNames;
    public Long maxDataCapacity;
}
