/*
 * Maps every PyramidResampleType constant to a localized title from the processes_resources
 * bundle, using the key "String_" plus the constant name, and rebuilds the map on each call.
 */
package com.torrerio.iobjects.processes.convertor.enumdes;

import com.torrerio.data.PyramidResampleType;
import com.torrerio.iobjects.processes.convertor.SmEnumDescription;
import com.torrerio.iobjects.processes.utils.InternalResource;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public class PyramidResampleTypeDescription implements SmEnumDescription<PyramidResampleType> {
    @Override
    public Class<PyramidResampleType> getEnumType() {
        return PyramidResampleType.class;
    }

    @Override
    public Map<PyramidResampleType, String> getTitles() {
        // Only the key mapper casts the element. toMap throws if a title comes back null or if a
        // constant repeats.
        return Arrays.stream(com.torrerio.data.Enum.getEnums(PyramidResampleType.class))
                .collect(Collectors.toMap(
                        e-> (PyramidResampleType) e,
                        e -> InternalResource.loadString("String_"+e.name(),"processes_resources")));
    }
}
