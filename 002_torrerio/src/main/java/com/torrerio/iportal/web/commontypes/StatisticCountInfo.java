package com.torrerio.iportal.web.commontypes;

public class StatisticCountInfo {

    //<editor-fold desc="标识信息">
    public int id;
    //</editor-fold>
    //<editor-fold desc="名称信息">
    public String name;
    //</editor-fold>
    //<editor-fold desc="计数">
    public long count;
    //</editor-fold>
    //<editor-fold desc="子统计计数信息集合">
    public StatisticCountInfoSet subStatisticCountInfoSet;
    //</editor-fold>

    public void setStringId(String strid) {
        // Derives the int id from the string's hash code, so distinct strings can map to the same
        // id. A null strid throws.
        this.id = strid.hashCode();
    }
}
