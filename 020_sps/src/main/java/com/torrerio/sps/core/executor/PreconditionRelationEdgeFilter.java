/*
 * Decides a precondition edge from the relation's source value. Null, an empty list and an empty
 * array are all tested as a single null. A non-empty list or array passes when any element passes
 * the filter. Any other value is tested directly. Exceptions are logged and treated as not
 * passing.
 */
package com.torrerio.sps.core.executor;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.workflow.impls.PreconditionRelation;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Objects;

/**
 * 前置条件关系的输入边过滤器
 *
 * @see PreconditionRelation
 */
public class PreconditionRelationEdgeFilter extends AbstractNodeEdgeFilter implements NodeEdgeFilter {

    private final PreconditionRelation relation;

    public PreconditionRelationEdgeFilter(PreconditionRelation preconditionRelation, TaskNode from, TaskNode to) {
        super(preconditionRelation, from, to);
        // Both ends must exist; a missing one throws NullPointerException here, at construction,
        // rather than later during filtering.
        Objects.requireNonNull(preconditionRelation.getFrom());
        Objects.requireNonNull(preconditionRelation.getTo());
        this.filter = preconditionRelation.getFilter() != null ? preconditionRelation.getFilter() : AbstractNodeEdgeFilter.defaultFilter;
        this.relation = preconditionRelation;
    }

    @Override
    protected boolean innerFilter() {
        try {
            Object value = relation.getFromValue();

            if (value == null) {
                return filter.filter(null);
            }

            if (value instanceof List) {
                if (CollUtil.isEmpty((List<?>) value)) {
                    return filter.filter(null);
                }
                // The check stops at the first passing element.
                return ((List<?>) value).stream().anyMatch(filter::filter);
            }

            // Uses reflection so that primitive arrays such as int[] are handled as well as object
            // arrays.
            if (value.getClass().isArray()) {
                if (ArrayUtil.isEmpty(value)) {
                    return filter.filter(null);
                }
                for (int i = 0; i < Array.getLength(value); i++) {
                    if (filter.filter(Array.get(value, i))) {
                        return true;
                    }
                }
                return false;
            }

            return filter.filter(value);
        } catch (Exception e) {
            LoggerUtils.error(getClass(), e);
            return false;
        }
    }

}
