/*
 * Adapts a single value provider of one type to a target data definition, converting each value
 * when it is read. Readiness, text value, cleanup and the reported data definition all come from
 * the source provider. Only innerGetValue uses the target definition.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.util.ClassUtil;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.sps.core.parameters.AbstractValueProvider;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.utils.NumberUtils;

import java.text.MessageFormat;

public class SingleValueProviderConvertible<S, T> extends AbstractValueProvider<T> {

  private ISingleValueProvider<S> sourceValueProvider;
  private ISingleDataDefinition<T> targetDefinition;

  public SingleValueProviderConvertible(ISingleValueProvider<S> sourceVP,
      ISingleDataDefinition<T> targetDefinition) {
    this.sourceValueProvider = sourceVP;
    this.targetDefinition = targetDefinition;
  }

  protected T innerGetValue() {
    Object value = this.sourceValueProvider.getValue();
    // Conversion is attempted only when both definitions exist and their types differ. Otherwise
    // the source value is returned unchanged.
    if (this.getSourceDefinition() != null && this.targetDefinition != null &&
        this.getSourceDefinition().getType() != this.targetDefinition.getType()) {
      // Incompatible definitions fail at read time, not at construction, with a message naming
      // both types.
      if (!this.targetDefinition.isAcceptable(this.getSourceDefinition())) {
        throw new IllegalArgumentException(
            MessageFormat.format("unsupported connection from {0} to {1}",
                this.getSourceDefinition().getType(),
                this.targetDefinition.getType()));
      } else {
        // The general converter is tried first. If it returns null for a non-null numeric value
        // and the target type is numeric, NumberUtils parses the value into the target number
        // class instead.
        Object tmp = ConvertorUtils.tryConvert(value, this.targetDefinition.getType());
        if (tmp == null && value != null &&
            ClassUtil.isAssignable(Number.class, value.getClass()) &&
            ClassUtil.isAssignable(Number.class, this.targetDefinition.getType())) {
          tmp = NumberUtils.tryParse((Class<? extends Number>) this.targetDefinition.getType(),
              value);
        }

        // May still be null when neither conversion succeeds.
        return (T) tmp;
      }
    } else {
      return (T) value;
    }
  }

  public ISingleDataDefinition<S> getSourceDefinition() {
    return this.sourceValueProvider.getDataDefinition();
  }

  public ISingleDataDefinition<T> getTargetDefinition() {
    return this.targetDefinition;
  }

  /**
   * Reports the source definition, not the target one.
   */
  public ISingleDataDefinition getDataDefinition() {
    return this.getSourceDefinition();
  }

  public String getTextValue() {
    return this.sourceValueProvider.getTextValue();
  }

  public void cleanValue() {
    this.sourceValueProvider.cleanValue();
  }

  public boolean isReady() {
    return this.sourceValueProvider.isReady();
  }
}
