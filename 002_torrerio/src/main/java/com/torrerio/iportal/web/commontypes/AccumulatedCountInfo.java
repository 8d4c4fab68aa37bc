/*
 * Pairs a time string with an accumulated count, and either may be left null.
 */
package com.torrerio.iportal.web.commontypes;

public class AccumulatedCountInfo {
    public String time;
    public Integer accumulatedCount;
    public AccumulatedCountInfo (){

    }
    public AccumulatedCountInfo (String time,Integer accumulatedCount){
        this.time=time;
        this.accumulatedCount=accumulatedCount;
    }
}
