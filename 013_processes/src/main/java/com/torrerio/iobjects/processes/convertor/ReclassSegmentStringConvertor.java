/*
 * Serializes a ReclassSegment to a fastjson object holding its start, end and new values plus its
 * segment type, and parses that text back into a segment. The segment type goes through one enum
 * convertor, looked up from the Convertors registry and shared by every instance, so both
 * directions rely on that convertor writing and reading the same string form.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.analyst.spatialanalyst.ReclassSegment;
import com.torrerio.analyst.spatialanalyst.ReclassSegmentType;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ReclassSegmentStringConvertor extends TargetStringConvertor<ReclassSegment> {

    /**
     * Static, so the registry lookup runs once when the class loads.
     */
    private static IConvertor<ReclassSegmentType, String> segmentTypeConvertor = Convertors.instance().<ReclassSegmentType, String>find(ReclassSegmentType.class, String.class);
    /**
     * These four keys are the JSON field names, and internalValueTo and internalValueOf must use
     * the same ones.
     */
    private String startValueKey = "m_StartValue";
    private String endValueKey = "m_EndValue";
    private String newValueKey = "m_NewValue";
    private String segmentTypeKey = "m_SegmentType";

    @Override
    public Class<ReclassSegment> getSourceType() {
        return ReclassSegment.class;
    }

    @Override
    protected String internalValueTo(ReclassSegment reclassSegment) {
        // Null becomes empty text, but reading empty text gives a default segment, not null, so a
        // null does not survive the round trip.
        if (reclassSegment == null){
            return "";
        }
        Map map = new HashMap();
        map.put(startValueKey, reclassSegment.getStartValue());
        map.put(endValueKey, reclassSegment.getEndValue());
        map.put(newValueKey, reclassSegment.getNewValue());
        String str = segmentTypeConvertor.valueTo(reclassSegment.getSegmentType());
        map.put(segmentTypeKey, str);
        return JSONObject.toJSONString(map);
    }

    @Override
    protected ReclassSegment internalValueOf(String value) {
        ReclassSegment segment = new ReclassSegment();
        // Null or empty text yields a default-constructed segment rather than null.
        if (StringUtils.isNullOrEmpty(value)){
            return segment;
        }
        JSONObject jsonObject = JSONObject.parseObject(value);
        // Each value is read with toString and then parseDouble, so a JSON number and a numeric
        // string both work; a missing key gives null here and throws NullPointerException.
        segment.setStartValue(Double.parseDouble(jsonObject.get(startValueKey).toString()));
        segment.setEndValue(Double.parseDouble(jsonObject.get(endValueKey).toString()));
        segment.setNewValue(Double.parseDouble(jsonObject.get(newValueKey).toString()));
        segment.setSegmentType(segmentTypeConvertor.valueOf((String) jsonObject.get(segmentTypeKey)));
        return segment;
    }


}
