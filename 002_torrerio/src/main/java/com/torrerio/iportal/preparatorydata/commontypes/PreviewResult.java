/*
 * Preview response: the sourceId from upload plus its parsed contents, each cut to the requested
 * row count.
 */
package com.torrerio.iportal.preparatorydata.commontypes;

import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;

import java.util.List;

public class PreviewResult {
    public String sourceId;
    public List<CommonDataContentInfo> datas;
}
