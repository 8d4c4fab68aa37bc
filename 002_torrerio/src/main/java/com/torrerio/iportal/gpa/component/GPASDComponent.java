/*
 * Declares access to a PostgreSQL connection's settings and to data items and their meta info.
 */
package com.torrerio.iportal.gpa.component;

import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

import java.util.List;

public interface GPASDComponent {

    /**
     * Get sdpg jdbc info
     *
     * @return DatasourceConnectionInfo object of PostgreSQL connection information
     */
    public DatasourceConnectionInfo getSDPGConnectionInfo();


    /**
     * Looks meta info up by data name rather than by id.
     */
    public CommonDataMetaInfo getSimpleDataMetaInfo(String dataName);

    public DataItem copyData(DataItem newData);

    /**
     * Takes ids as Strings, whereas GPADataComponent.deleteDataItems takes Integers.
     */
    public boolean deleteDatas(List<String> ids);

    /**
     * Update takes a whole DataItem, while addDataMetaInfo below takes only a CommonDataMetaInfo.
     */
    public void updateDataMetaInfo(DataItem dataItem);

    public void addDataMetaInfo(CommonDataMetaInfo commonDataMetaInfo);


}
