/*
 * Gives ReclassSegmentType titles for CLOSEOPEN and OPENCLOSE, read once in the constructor from
 * the processes_data_resources bundle through ProcessesProperties. getTitles returns a read-only
 * view of that one map, so a put on it throws UnsupportedOperationException and every call sees
 * the same titles.
 */
package com.torrerio.iobjects.processes.data.utils;

import com.torrerio.analyst.spatialanalyst.ReclassSegmentType;
import com.torrerio.iobjects.processes.convertor.SmEnumDescription;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReclassSegmentTypeDescription implements SmEnumDescription<ReclassSegmentType> {
    private final Map<ReclassSegmentType, String> titles = new HashMap<>();

    public ReclassSegmentTypeDescription() {
        titles.put(ReclassSegmentType.CLOSEOPEN,
                ProcessesProperties.getString("processes_data_resources", "Title_ReclassSegmentType_CloseOpen"));
        titles.put(ReclassSegmentType.OPENCLOSE,
                ProcessesProperties.getString("processes_data_resources", "Title_ReclassSegmentType_OpenClose"));
    }

    @Override
    public Class<ReclassSegmentType> getEnumType() {
        return ReclassSegmentType.class;
    }

    @Override
    public Map<ReclassSegmentType, String> getTitles() {
      return Collections.unmodifiableMap(titles);
    }
}
