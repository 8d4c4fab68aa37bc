package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the version of a workspace file.
 */
public final class WorkspaceVersion extends Enum {
    public static final WorkspaceVersion UGC70 = new WorkspaceVersion(0, 0);

    private WorkspaceVersion(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
