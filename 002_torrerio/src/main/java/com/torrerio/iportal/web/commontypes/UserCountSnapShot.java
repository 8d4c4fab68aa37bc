/*
 * Snapshot of a user count at a timestamp. Both constructors only pass their arguments on to
 * CountSnapShot.
 */
package com.torrerio.iportal.web.commontypes;

public class UserCountSnapShot extends CountSnapShot {
    public UserCountSnapShot(){
        super();
    }
    
    public UserCountSnapShot(long timestamp, long count){
        super(timestamp, count);
    }
}
