/*
 * Role extended with a function that derives this member's value from its owner's value.
 */
package com.torrerio.sps.core.inline;

import java.util.function.Function;

/**
 * 如果要为成员提供新方法，应实现此接口
 */
public interface InlineParameterMember<T> extends InlineParameterRole<T> {
     void setValueSupport(Function<Object,T> valueSupport);
     Function<Object,T> getValueSupport();
}
