/*
 * Request and result object passed to a StorageDataComponent: storage puts the rowInfo to store in
 * and reads dataMetaInfo back from the object returned. The imported id and table-name lists start
 * empty rather than null and are public, so entries can be appended without a setter, while the
 * setters replace the whole list.
 */
package com.torrerio.iportal.preparatorydata.commontypes;

import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;

import java.util.ArrayList;
import java.util.List;

public class StorageInfo {
    public List<String> importedDataids = new ArrayList<>();
    public List<String> importedTableNames = new ArrayList<>();
    private CommonDataMetaInfo dataMetaInfo;
    private RowInfo rowInfo;

    /**
     * 存储的具体数据
     */
    public RowInfo getRowInfo() {
        return rowInfo;
    }

    public void setRowInfo(RowInfo rowInfo){
        this.rowInfo = rowInfo;
    }

    public List<String> getImportedDataids() {
        return importedDataids;
    }

    public void setImportedDataids(List<String> importedDataids) {
        this.importedDataids = importedDataids;
    }

    public List<String> getImportedTableNames() {
        return importedTableNames;
    }

    public void setImportedTableNames(List<String> importedTableNames) {
        this.importedTableNames = importedTableNames;
    }

    public CommonDataMetaInfo getDataMetaInfo() {
        return dataMetaInfo;
    }

    public void setDataMetaInfo(CommonDataMetaInfo dataMetaInfo) {
        this.dataMetaInfo = dataMetaInfo;
    }
}
