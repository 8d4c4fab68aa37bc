/*
 * Builds a new title map for every FieldType constant on each call, looking each title up in
 * ProcessesProperties under "String_" plus the constant name.
 */
package com.torrerio.iobjects.processes.convertor.enumdes;

import com.torrerio.data.FieldType;
import com.torrerio.iobjects.processes.convertor.SmEnumDescription;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public class FieldTypeDescription implements SmEnumDescription<FieldType> {
    @Override
    public Class<FieldType> getEnumType() {
        return FieldType.class;
    }

    @Override
    public Map<FieldType, String> getTitles() {
        // Collectors.toMap throws if a lookup yields a null title or if getEnums returns the same
        // constant twice.
        return Arrays.stream(com.torrerio.data.Enum.getEnums(FieldType.class))
                .map(e -> (FieldType)e)
                .collect(Collectors.toMap(e -> e, this::loadTitle));
    }

    private String loadTitle(FieldType fieldType) {
        return ProcessesProperties.getString("String_" + fieldType.name());
    }
}
