/*
 * Exposes a workflow data item as an inline parameter. Name, title and description are read from
 * the item. The value comes either from runtime data for a given workflow item or from the item's
 * own value provider. The type definition is chosen once in the constructor from the item's data
 * type and data property class.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.impls.OutputReferenceDataItem;

import java.lang.reflect.Array;
import java.util.Objects;

public class DataItemInlineParameter<T> extends AbstractInlineParameterRole<T>
		implements InlineParameter<T> {
	private IDataItem<T> dataItem;

	public DataItemInlineParameter(IDataItem<T> dataItem) {
		// The empty name passed up is never used, because getName returns the data item id.
		super("");
		Objects.requireNonNull(dataItem);
		this.dataItem = dataItem;
		final Class<T> type = this.dataItem.getDataDefinition().getType();
		final Class<? extends IDataProperty> dataPropertyClass = Optional.ofNullable(
				dataItem.getDataDefinition().getDataProperty()).map(
						IDataProperty::getClass).orElse(null);
		// The property class is null when the definition has no data property, so the factory then
		// picks a definition by type alone.
		this.setInlineParameterDef(Objects.requireNonNull(InlineParameterFactory.instance().create(
				type, dataPropertyClass)));
	}

	@Override
	public String getName() {
		return dataItem.getId();
	}

	@Override
	public String getTitle() {
		return dataItem.getTitle();
	}

	@Override
	public String getAbsoluteTitle() {
		// Output references are prefixed with the producing process title, e.g. "Step1-Area"; a
		// null process title gives "null-Area".
		if (dataItem instanceof OutputReferenceDataItem) {
			final String processTitle = ((OutputReferenceDataItem) dataItem).getFromProcess().getTitle();
			return new StringBuilder(String.valueOf(processTitle)).append("-").append(getTitle()).toString();
		}
		return getTitle();
	}

	@Override
	public String getDescription() {
		return dataItem.getDescription();
	}

	@Override
	public T getValue(IWorkflowItem currentItem) {
		// With no current item, or with the runtime manager disabled, the value comes from the
		// provider instead of from runtime data.
		if (currentItem == null || !currentItem.getWorkflow().getRuntimeManager().isEnabled()) {
			return readProviderValue();
		}
		Object tmpObj = currentItem.getWorkflow().getRuntimeManager().tryGetRuntimeData(
				currentItem.getId(), dataItem.getId());
		if (tmpObj == null) {
			return null;
		} else if (Object[].class.isAssignableFrom(tmpObj.getClass())) {
			final int length = Array.getLength(tmpObj);
			if (length > 0) {
				return (T) Array.get(tmpObj, length - 1);
			}
			return null;
		} else {
			return (T) tmpObj;
		}
	}

	private T readProviderValue() {
		IValueProvider valueProvider = dataItem.getValueProvider();
		// A single-value provider gives its value; a collection provider gives its last item, or
		// null when empty; any other provider gives null.
		if (valueProvider instanceof ISingleValueProvider) {
			return (T) ((ISingleValueProvider) valueProvider).getValue();
		} else if (valueProvider instanceof ICollectionValueProvider) {
			final int size = ((ICollectionValueProvider) valueProvider).size();
			if (size <= 0) {
				return null;
			}
			return (T) ((ICollectionValueProvider) valueProvider).getItem(size - 1).getValue();
		}
		return null;
	}
}
