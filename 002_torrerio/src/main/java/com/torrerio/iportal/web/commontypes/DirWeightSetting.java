/*
 * A directory id, a second directory id, a double weight, an update time and a before/after
 * placement type.
 */
package com.torrerio.iportal.web.commontypes;

public class DirWeightSetting {
    public enum DirReplaceType {
        before, after;
    }

    public Integer dirId;
    public Integer originalDirId;
    public double weight;
    public Long updateTime;
    public DirReplaceType type;
}
