/*
 * Filter base class that joins property-description support for filter property descriptions with
 * the IFilter contract and adds no members of its own.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.AbstractPropertyDescriptionSupport;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;

public abstract class AbstractFilter<T> extends AbstractPropertyDescriptionSupport<IFilterPropertyDescription>
		implements IFilter<T> {

}
