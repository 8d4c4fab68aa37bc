/*
 * Converts an AttributeFilter to and from JSON through the bean convertor base, registering three
 * properties: the field name and the value as strings, and the operator as an AttributeOperator.
 * Captions and descriptions come from ProcessesProperties.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.iobjects.processes.modelingtools.AttributeFilter;
import com.torrerio.iobjects.processes.modelingtools.AttributeOperator;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.utils.beans.BeanToJsonStringConvertor;

public class AttributeFilterStringConvertor extends BeanToJsonStringConvertor<AttributeFilter> {

    public static final String KEY_FIELD_NAME = "fieldName";

    public static final String KEY_VALUE = "value";

    /**
     * These keys are the names under which the properties are registered in the constructor.
     */
    public static final String KEY_OPERATOR = "operator";

    public AttributeFilterStringConvertor() {
        // The field name and the value each reuse one resource key for both caption and
        // description.
        addProperty(KEY_FIELD_NAME,
                ProcessesProperties.getString("Caption_ValueFieldName"),
                ProcessesProperties.getString("Caption_ValueFieldName"), String.class);

        addProperty(KEY_OPERATOR, ProcessesProperties.getString("Caption_Operators"),
                ProcessesProperties.getString("Description_Operators"), AttributeOperator.class);

        addProperty(KEY_VALUE, ProcessesProperties.getString("Caption_AttributeValue"),
                ProcessesProperties.getString("Caption_AttributeValue"), String.class);
    }

    @Override
    public Class<AttributeFilter> getSourceType() {
        return AttributeFilter.class;
    }
}
