package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): join item.
 */
public class JoinItem {
    private String foreignTable;

    public void setForeignTable(String arg0) {
        this.foreignTable = arg0;
    }
    private String joinFilter;

    public void setJoinFilter(String arg0) {
        this.joinFilter = arg0;
    }
    private com.torrerio.data.JoinType joinType;

    public void setJoinType(com.torrerio.data.JoinType arg0) {
        this.joinType = arg0;
    }

    public String getForeignTable() {
        return foreignTable;
    }

    public String getJoinFilter() {
        return joinFilter;
    }

    public com.torrerio.data.JoinType getJoinType() {
        return joinType;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
