/*
 * Where GPA input data comes from: portal data or a locally uploaded file.
 */
package com.torrerio.iportal.gpa.commontypes;

public enum IportalDataProviderEnum {
    /**
     * 门户数据
     */
    PORTAL_DATA,
    /**
     * 本地上传文件
     */
    LOCAL_FILE
}
