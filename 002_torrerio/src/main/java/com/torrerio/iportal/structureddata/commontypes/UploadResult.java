/*
 * Upload outcome: the upload id and the content info entries of the uploaded data.
 */
package com.torrerio.iportal.structureddata.commontypes;

import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;

import java.util.List;

/**
 *<p>描述：上传结果</p>
 *<p>功能：定义上传结果和上传结果作用集属性</p>
 */
public class UploadResult {

	public String uploadId;

	public List<CommonDataContentInfo> datas;

}
