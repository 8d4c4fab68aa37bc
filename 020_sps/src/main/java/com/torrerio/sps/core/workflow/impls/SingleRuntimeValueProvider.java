/*
 * Wraps a single value provider so its text is resolved against a workflow item at read time.
 * innerGetValue tries inline parameter resolution when the text contains a percent sign and
 * otherwise falls back to the wrapped provider's own value. Every other call is passed to the
 * wrapped provider. Both constructor arguments are required.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.inline.InlineParameterResolver;
import com.torrerio.sps.core.parameters.AbstractValueProvider;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.Objects;

public class SingleRuntimeValueProvider<T> extends AbstractValueProvider<T> {

  private IWorkflowItem currentItem;
  private ISingleValueProvider<T> originalValueProvider;

  public SingleRuntimeValueProvider(ISingleValueProvider<T> originalValueProvider,
      IWorkflowItem currentItem) {
    // Null arguments fail here with NullPointerException rather than later, during reads.
    Objects.requireNonNull(originalValueProvider);
    Objects.requireNonNull(currentItem);
    this.originalValueProvider = originalValueProvider;
    this.currentItem = currentItem;
  }

  public ISingleValueProvider<T> getOriginalValueProvider() {
    return this.originalValueProvider;
  }

  public ISingleDataDefinition<T> getDataDefinition() {
    return this.originalValueProvider.getDataDefinition();
  }

  public boolean isReady() {
    return this.originalValueProvider.isReady();
  }

  protected T innerGetValue() {
    String textValue = this.originalValueProvider.getTextValue();
    Object value = null;
    // Only text containing '%' is resolved as inline parameters. If the text has no '%' or
    // resolution returns null, the wrapped provider's value becomes the result.
    if (StrUtil.contains(textValue, '%')) {
      value = InlineParameterResolver.resolve(this.currentItem, textValue,
          this.getDataDefinition().getType());
    }

    if (value == null) {
      value = this.originalValueProvider.getValue();
    }

    return (T) value;
  }

  /**
   * Returns the raw text, not the resolved value.
   */
  public String getTextValue() {
    return Optional.ofNullable(this.originalValueProvider).map(
        ISingleValueProvider::getTextValue).orElse("");
  }

  public IWorkflowItem getCurrentItem() {
    return this.currentItem;
  }

  public void cleanValue() {
    this.originalValueProvider.cleanValue();
  }
}
