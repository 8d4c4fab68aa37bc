/*
 * Combines several edge filters with logical AND. Null entries are skipped and an empty list
 * passes. Evaluation stops at the first rejecting filter, so the filters after it are not run.
 */
package com.torrerio.sps.core.executor;

import java.util.ArrayList;
import java.util.List;

public class ComplexNodeEdgeFilter extends AbstractNodeEdgeFilter implements NodeEdgeFilter {
    private final List<NodeEdgeFilter> filters = new ArrayList<>();

    ComplexNodeEdgeFilter(TaskNode from, TaskNode to) {
        super(null, from, to);
    }

    void addFilter(NodeEdgeFilter nodeEdgeFilter) {
        filters.add(nodeEdgeFilter);
    }

    @Override
    protected boolean innerFilter() {
        for (NodeEdgeFilter filter : filters) {
            if (filter != null && !filter.filter()) {
                return false;
            }
        }
        return true;
    }

}
