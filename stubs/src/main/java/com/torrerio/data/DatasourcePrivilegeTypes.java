package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class DatasourcePrivilegeTypes {

    private final java.util.List<DatasourcePrivilegeType> types = new java.util.ArrayList<>();

    public boolean add(DatasourcePrivilegeType type) {
        return type != null && !types.contains(type) && types.add(type);
    }

    /**
     * Stand-in for the engine's privilege of a database user on a datasource.
     */
    public static final class DatasourcePrivilegeType extends Enum {

        private DatasourcePrivilegeType(int value, int ugcValue) {
            super(value, ugcValue);
        }
    }
}
