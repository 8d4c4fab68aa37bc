package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of a query.
 */
public class QueryParameter extends InternalHandleDisposable {

    /** A spatial relation matrix is valid when it is 3 x 3 with no null entry. */
    static boolean isValidMatrix(RelationValue[][] matrix) {
        if (matrix == null || matrix.length != 3) {
            return false;
        }
        for (RelationValue[] row : matrix) {
            if (row == null || row.length != 3) {
                return false;
            }
            for (RelationValue value : row) {
                if (value == null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
