package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's DatabaseToolkit operations, which need the native engine.
 */
public class DatabaseToolkit {

    public static boolean createDatabaseRole(DatasourceConnectionInfo info, String name, String password) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean createDatabaseUser(DatasourceConnectionInfo info, String name, String password) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static String[] getAllRoles(DatasourceConnectionInfo info) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean grantRoleToUser(DatasourceConnectionInfo info, String role, String user) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean revokeRoleFromUser(DatasourceConnectionInfo info, String role, String user) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
