/*
 * Exposes a single-valued data item as a value provider by passing readiness, value, text value
 * and cleanup to the item's own value provider. The constructor rejects items whose definition is
 * not single-valued, and the definition cast in getDataDefinition relies on that check. The
 * value-provider casts assume the item's provider is single-valued.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.parameters.AbstractValueProvider;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.workflow.IDataItem;

public class SingleDataReferenceValueProvider<T> extends AbstractValueProvider<T> {

  private IDataItem<T> dataItem;

  public SingleDataReferenceValueProvider(IDataItem<T> dataItem) {
    if (dataItem.getDataDefinition() instanceof ISingleDataDefinition) {
      this.dataItem = dataItem;
    } else {
      // Thrown without a message.
      throw new IllegalArgumentException();
    }
  }

  public boolean isReady() {
    return this.dataItem.getValueProvider().isReady();
  }

  public ISingleDataDefinition<T> getDataDefinition() {
    return (ISingleDataDefinition) this.dataItem.getDataDefinition();
  }

  protected T innerGetValue() {
    return (T) ((ISingleValueProvider) this.dataItem.getValueProvider()).getValue();
  }

  public String getTextValue() {
    return ((ISingleValueProvider) this.dataItem.getValueProvider()).getTextValue();
  }

  public void cleanValue() {
    ((ISingleValueProvider) this.dataItem.getValueProvider()).cleanValue();
  }
}
