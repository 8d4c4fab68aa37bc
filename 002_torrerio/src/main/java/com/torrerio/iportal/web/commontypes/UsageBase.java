/*
 * Tracks a usage count against a maximum, where a maxCount of -1 means no limit. The static checks
 * treat a null usage as unlimited.
 */
package com.torrerio.iportal.web.commontypes;

public class UsageBase {
    public int count;
    public int maxCount;
    protected static final int NO_COUNT_LIMIT_IDENTIFICATION = -1;
    public static boolean hasCountLimited(UsageBase usageBase){
        boolean countLimited = true;
        if(null == usageBase){
            countLimited = false;
            return countLimited;
        }
        if(usageBase.maxCount == NO_COUNT_LIMIT_IDENTIFICATION){
            countLimited = false;
        }
        return countLimited;
    }
    
    public static boolean isReachMax(UsageBase usageBase){
        boolean reachMax = false;
        if(hasCountLimited(usageBase)){
            // With maxCount 5, a count of 5 gives true and a count of 4 gives false. With maxCount
            // -1 this line is never reached.
            reachMax = usageBase.count >= usageBase.maxCount;
        }
        return reachMax;
    }
    
    public static boolean isNotReachMax(UsageBase usageBase){
        // A null argument returns true here, because isReachMax(null) is false.
        return !isReachMax(usageBase);
    }
}
