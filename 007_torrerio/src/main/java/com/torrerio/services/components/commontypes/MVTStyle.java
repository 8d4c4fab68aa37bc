/*
 * Wraps a MapBox GL style held as a JSON object. toStyleString serializes it, or returns null when
 * none was given. toJsonObject returns the same object it holds. getSymbols always returns null.
 */
package com.torrerio.services.components.commontypes;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class MVTStyle implements VectorStyle, Serializable {


    private static final long serialVersionUID = -6040215833628550194L;
    private JSONObject styleJsonObj;

    public MVTStyle(JSONObject jsonObj){
        this.styleJsonObj = jsonObj;
    }
    @Override
    public String toStyleString() {
        return (styleJsonObj==null) ? null : styleJsonObj.toJSONString();
    }

    @Override
    public VectorStyleType getVectorStyleType() {
        return VectorStyleType.MapBox_GL;
    }

    @Override
    public ResourceParameter[] getSymbols() {
        return null;
    }

    @Override
    public JSONObject toJsonObject() {
        return styleJsonObj;
    }
}
