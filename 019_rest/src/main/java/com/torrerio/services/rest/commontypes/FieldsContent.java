/*
 * Response body for a field list, where each entry of childUriList is the field resource URI for
 * the name at the same position in fieldNames.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * 字段名列表资源返回对象类型
 */
public class FieldsContent implements Serializable {

    private static final long serialVersionUID = -3761683696112671469L;

    public FieldsContent() {

    }

    /**
     * 字段名称列表
     */
    public List<String> fieldNames;

    /**
     * 对应的字段名称的字段资源URI列表
     */
    public List<String> childUriList;

}
