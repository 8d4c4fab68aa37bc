/*
 * Keeps a join's name, foreign table, filter and type in plain fields.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): join item.
 */
public class JoinItem {
    private String foreignTable;

    public void setForeignTable(String foreignTable) {
        this.foreignTable = foreignTable;
    }
    private String joinFilter;

    public void setJoinFilter(String joinFilter) {
        this.joinFilter = joinFilter;
    }
    private com.torrerio.data.JoinType joinType;

    public void setJoinType(com.torrerio.data.JoinType joinType) {
        this.joinType = joinType;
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
