/*
 * Converts a CoordSysTransParameter to and from JSON by fastjson bean serialization of its
 * properties.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;

/**
 * 坐标系转换参数
 */
public class CoordSysTransParameterStringConvertor extends TargetStringConvertor<CoordSysTransParameter> {

    @Override
    protected String internalValueTo(CoordSysTransParameter value) {
        if (value == null) {
            return "";
        } else {
            return JSONObject.toJSONString(value);
        }
    }

    @Override
    protected CoordSysTransParameter internalValueOf(String target) {
        // An empty string reads back as a default CoordSysTransParameter, the counterpart of
        // writing null as an empty string.
        if (target.isEmpty()) {
            return new CoordSysTransParameter();
        }
        // Properties are bound by name through fastjson, so the JSON must use the bean's property
        // names.
        return JSON.parseObject(target, CoordSysTransParameter.class);
    }

    @Override
    public Class<CoordSysTransParameter> getSourceType() {
        return CoordSysTransParameter.class;
    }
}
