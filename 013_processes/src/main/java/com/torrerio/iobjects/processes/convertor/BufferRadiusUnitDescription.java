/*
 * Supplies display metadata for BufferRadiusUnit: a localized title for each of nine units and the
 * order to list them in. Titles are loaded from the processes_resources bundle through
 * InternalResource, and getSortedItems names the same nine units, so every listed item has a
 * title.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.analyst.spatialanalyst.BufferRadiusUnit;
import com.torrerio.iobjects.processes.utils.InternalResource;

import java.util.HashMap;
import java.util.Map;

/**
 * BufferRadiusUnitDescription <br>
 * 分析结果单位的元信息描述
 */
public class BufferRadiusUnitDescription implements SmEnumDescription<BufferRadiusUnit> {

    @Override
    public Class<BufferRadiusUnit> getEnumType() {
        return BufferRadiusUnit.class;
    }

    @Override
    public Map<BufferRadiusUnit, String> getTitles() {
        // A new map is built and the strings are reloaded on every call, so a caller may modify
        // the returned map without affecting other callers.
        Map<BufferRadiusUnit, String> map = new HashMap<>();
        map.put(BufferRadiusUnit.MiliMeter, InternalResource.loadString("String_Millimeter", "processes_resources"));
        map.put(BufferRadiusUnit.CentiMeter, InternalResource.loadString("String_Centimeter", "processes_resources"));
        map.put(BufferRadiusUnit.DeciMeter, InternalResource.loadString("String_Decimeter", "processes_resources"));
        map.put(BufferRadiusUnit.Meter, InternalResource.loadString("String_Meter", "processes_resources"));
        map.put(BufferRadiusUnit.KiloMeter, InternalResource.loadString("String_Kilometer", "processes_resources"));
        map.put(BufferRadiusUnit.Inch, InternalResource.loadString("String_Inch", "processes_resources"));
        map.put(BufferRadiusUnit.Foot, InternalResource.loadString("String_Foot", "processes_resources"));
        map.put(BufferRadiusUnit.Mile, InternalResource.loadString("String_Mile", "processes_resources"));
        map.put(BufferRadiusUnit.Yard, InternalResource.loadString("String_Yard", "processes_resources"));
        return map;
    }

    @Override
    public BufferRadiusUnit[] getSortedItems() {
        // Metric units run from millimetre to kilometre, then the imperial ones follow as inch,
        // foot, mile, yard. A unit missing from this array would still have a title but would not
        // appear in the sorted list.
        return new BufferRadiusUnit[] { BufferRadiusUnit.MiliMeter, BufferRadiusUnit.CentiMeter,
                BufferRadiusUnit.DeciMeter, BufferRadiusUnit.Meter, BufferRadiusUnit.KiloMeter, BufferRadiusUnit.Inch,
                BufferRadiusUnit.Foot, BufferRadiusUnit.Mile, BufferRadiusUnit.Yard };
    }
}
