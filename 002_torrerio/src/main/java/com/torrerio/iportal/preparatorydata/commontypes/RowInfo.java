/*
 * Carries one parsed content through import: an id, its check result, the rows to insert, its
 * metadata and the content itself. storage builds one per content with
 * ProcessingDataCommon.collectRowInfoForStorage, puts it in a StorageInfo for the storage
 * component, and then gathers the check results of all of them for the response.
 */
package com.torrerio.iportal.preparatorydata.commontypes;

import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;

import java.util.List;

public class RowInfo {
    private String id;
    private CheckResult checkResult;

    //导入数据库前-已检查过后剔除掉错误的数据
    public List<List<Object>> needInsertRow;
    private CommonDataMetaInfo commonDataMetaInfo;
    private CommonDataContentInfo content;
    public RowInfo() {
    }

    public CommonDataContentInfo getContent() {
        return content;
    }

    public void setContent(CommonDataContentInfo content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<List<Object>> getNeedInsertRow() {
        return needInsertRow;
    }

    public void setNeedInsertRow(List<List<Object>> needInsertRow) {
        this.needInsertRow = needInsertRow;
    }

    public CheckResult getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(CheckResult checkResult) {
        this.checkResult = checkResult;
    }

    public CommonDataMetaInfo getCommonDataMetaInfo() {
        return commonDataMetaInfo;
    }

    public void setCommonDataMetaInfo(CommonDataMetaInfo commonDataMetaInfo) {
        this.commonDataMetaInfo = commonDataMetaInfo;
    }
}
