/*
 * Describes a bean type by its list of property descriptions.
 */
package com.torrerio.sps.core.utils.beans;

import java.util.List;

public interface IBeanDescribe {

    Class<?> getBeanType();

    List<IBeanProperty> getProperties();

}
