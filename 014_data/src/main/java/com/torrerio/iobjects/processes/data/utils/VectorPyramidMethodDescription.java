/*
 * Supplies titles for the TOPOLOGY and GRID pyramid methods, loaded once in the constructor from
 * the processes_data_resources bundle through ProcessesProperties. getTitles wraps that map with
 * Collections.unmodifiableMap, so callers can read it but any put throws
 * UnsupportedOperationException.
 */
package com.torrerio.iobjects.processes.data.utils;

import com.torrerio.analyst.spatialanalyst.VectorPyramidMethod;
import com.torrerio.iobjects.processes.convertor.SmEnumDescription;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VectorPyramidMethodDescription implements SmEnumDescription<VectorPyramidMethod> {
	
	private final Map<VectorPyramidMethod, String> titles = new HashMap<>();
	
	public VectorPyramidMethodDescription() {
		titles.put(VectorPyramidMethod.TOPOLOGY, ProcessesProperties.getString("processes_data_resources", "Title_VectorPyramidMethod_TOPOLOGY"));
    	titles.put(VectorPyramidMethod.GRID, ProcessesProperties.getString("processes_data_resources", "Title_VectorPyramidMethod_GRID"));
    }

    @Override
    public Class<VectorPyramidMethod> getEnumType() {
        return VectorPyramidMethod.class;
    }

    @Override
    public Map<VectorPyramidMethod, String> getTitles() {
      return Collections.unmodifiableMap(titles);
    }
}
