/*
 * Response body for one field: its FieldInfo plus links to the resources below it. The no-argument
 * constructor leaves both null until they are assigned.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.FieldInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 字段资源返回对象类型
 */
public class FieldContent implements Serializable {

    private static final long serialVersionUID = 216682909953841063L;

    public FieldContent() {

    }

    /**
     * 字段对象
     */
    public FieldInfo fieldInfo;

    /**
     * 字段下一层资源的链接列表
     */
    public List<String> childUriList;

}
