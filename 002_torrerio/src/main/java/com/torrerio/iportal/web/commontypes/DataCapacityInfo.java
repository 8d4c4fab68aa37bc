/*
 * Holds a maximum and a used capacity as primitive longs, both 0 when unset.
 */
package com.torrerio.iportal.web.commontypes;

public class DataCapacityInfo {
    public long maxCapacity;
    public long usedCapacity;
}
