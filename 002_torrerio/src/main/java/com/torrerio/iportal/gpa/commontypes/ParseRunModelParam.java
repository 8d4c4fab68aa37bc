/*
 * Holds state while a GPA run-model request is parsed: job and user, original and converted
 * parameters, new data items and the file paths to return.
 */
package com.torrerio.iportal.gpa.commontypes;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataItem;

import java.util.ArrayList;
import java.util.List;

public class ParseRunModelParam {
    /**
     * The lists start empty so callers can append without a null check.
     */
    public List<DataItem> newDataItems = new ArrayList<>();
    public String jobId;
    public String userName;
    //原始参数
    public JSONObject runModelOriginalParam;
    //转换后的参数
    public JSONObject runModelParam;
    //需要返回的原始文件路径
    public List<String> filePath = new ArrayList<>();
}
