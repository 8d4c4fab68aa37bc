package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.PropertyDescriptionImpl;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;

/**
 * Property description that also counts as a filter property description, passing name,
 * description and value type unchanged to the base class.
 */
public class FilterPropertyDescriptionImpl extends PropertyDescriptionImpl implements IFilterPropertyDescription {

    public FilterPropertyDescriptionImpl(String name, String desc, Class valueType) {
        super(name, desc, valueType);
    }

}
