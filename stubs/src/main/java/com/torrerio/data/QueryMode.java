package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the mode of a query.
 */
public final class QueryMode extends Enum {

    private QueryMode(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final QueryMode GeneralQuery = new QueryMode(0, 0);
}
