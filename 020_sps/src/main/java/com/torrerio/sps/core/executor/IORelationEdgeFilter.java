/*
 * Decides whether an IORelation edge lets data flow from a data item into a process input. For a
 * single-valued source it applies the filter once. For a collection source it filters item by item
 * and hands the surviving items to the target. Those items are passed via setFilteredValues,
 * retyped to the target input's item definition, with each one's index in the source recorded. Any
 * exception is logged and the edge counts as not passing.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.parameters.impls.FilteredCollectionValueProvider;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.impls.IORelation;
import com.torrerio.sps.core.workflow.impls.SingleValueProviderConvertible;

/**
 * @see IORelation
 */
public class IORelationEdgeFilter extends AbstractNodeEdgeFilter implements NodeEdgeFilter {

    private final IDataItem<?> fromItem;
    private final IProcessItem toItem;
    private final String toInputName;

    public IORelationEdgeFilter(IORelation ioRelation, TaskNode from, TaskNode to) {
        super(ioRelation, from, to);
        // Falls back to the shared default filter, so innerFilter never has to handle a null
        // filter.
        this.filter = ioRelation.getFilter() != null ? ioRelation.getFilter() : AbstractNodeEdgeFilter.defaultFilter;
        this.fromItem = ioRelation.getFrom();
        this.toItem = ioRelation.getTo();
        this.toInputName = ioRelation.getToInputName();
    }

    @Override
    protected boolean innerFilter() {
        try {
            IValueProvider valueProvider = fromItem.getValueProvider();
            // A single value is decided by one filter call, and no filtered values are pushed to
            // the target in this case.
            if (valueProvider instanceof ISingleValueProvider) {
                return filter.filter(((ISingleValueProvider) valueProvider).getValue());
            }

            // Every non-single provider is treated as a collection. A null provider fails the
            // instanceof check above, reaches this point as null, and makes the edge fail.
            ICollectionValueProvider collectionValueProvider = (ICollectionValueProvider) valueProvider;
            if (collectionValueProvider == null) {
                return false;
            }

            IDataDefinition dataDefinition = fromItem.getDataDefinition();
            // A collection provider declared with a single data definition cannot be split into
            // items, so the edge fails.
            if (dataDefinition instanceof ISingleDataDefinition) {
                return false;
            }

            // The definition of the target process's input named toInputName. When it is a
            // collection, its item definition is the one used to wrap each passing item.
            IDataDefinition fromItemDataDefinition = toItem.getProcess().getParameters().getInput(toInputName).getDataDefinition();
            ISingleDataDefinition singleDataDefinition;
            if (fromItemDataDefinition instanceof ISingleDataDefinition) {
                singleDataDefinition = (ISingleDataDefinition) fromItemDataDefinition;
            } else {
                singleDataDefinition = (ISingleDataDefinition) ((ICollectionDataDefinition) fromItemDataDefinition).getItemDefinition();
            }
            // 使用目标输入的 DataProperty
            singleDataDefinition.setDataProperty(fromItemDataDefinition.getDataProperty());

            FilteredCollectionValueProvider filteredCollectionValueProvider = new FilteredCollectionValueProvider((ICollectionDataDefinition) dataDefinition);

            int size = collectionValueProvider.size();
            // With an empty source collection, the filter decides on null, and the target receives
            // no filtered values even when this returns true.
            if (size == 0) {
                return filter.filter(null);
            }

            int index;
            ISingleValueProvider singleValueProvider;
            // Null items are skipped without being tested. For a source [a, null, c] where only c
            // passes, the result holds one item, and its position 0 maps back to original index 2.
            for (index = 0; index < size; index++) {
                singleValueProvider = collectionValueProvider.getItem(index);
                if (singleValueProvider == null) {
                    continue;
                }

                if (filter.filter(singleValueProvider.getValue())) {
                    filteredCollectionValueProvider.addItem(
                            new SingleValueProviderConvertible(singleValueProvider, singleDataDefinition)
                    );

                    filteredCollectionValueProvider.setOriginalIndex(filteredCollectionValueProvider.size() - 1, index);
                }
            }

            // When nothing passes, the edge fails and setFilteredValues is not called.
            if (filteredCollectionValueProvider.size() == 0) {
                return false;
            }

            toItem.setFilteredValues(fromItem, filteredCollectionValueProvider);

            return true;
        } catch (Exception e) {
            LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
            return false;
        }
    }

}
