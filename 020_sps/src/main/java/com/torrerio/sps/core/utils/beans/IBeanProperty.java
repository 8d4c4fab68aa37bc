/*
 * One property of a described bean: its name, title, description, type and reflective accessors.
 */
package com.torrerio.sps.core.utils.beans;

import com.torrerio.sps.core.Optional;

import java.lang.reflect.Method;
import java.util.List;

public interface IBeanProperty {

    String getName();

    String getTitle();

    String getDescription();

    Class<?> getType();

    /**
     * Returns the properties of the describe registered for this property's type, or null when
     * that type has none.
     */
    default List<IBeanProperty> getPropertyDescribe() {
        return Optional.ofNullable(BeansManager.getInstance().getBeanDescribe(getType())).map(IBeanDescribe::getProperties).orElse(null);
    }

    Method getSetter();

    Method getGetter();


}
