/*
 * Serializable response body describing one dataset: its basic info, null until set, the URIs of
 * its child resources in a list that starts empty and can be added to, and flags for attachments
 * and feature metadata.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Named;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DatasetContent implements Serializable {
    private static final long serialVersionUID = 4664583450193437503L;

    /**
     * 数据集基本信息
     */
    public Named datasetInfo = null;
    /**
     * 子资源地址列表
     */
    public List<String> childUriList = new ArrayList<String>();
    /**
     * 指示数据集是否存在附件信息
     */
    public boolean supportAttachments;
    /**
     * 指示数据集是否存在要素元数据
     */
    public boolean supportFeatureMetadatas;

}
