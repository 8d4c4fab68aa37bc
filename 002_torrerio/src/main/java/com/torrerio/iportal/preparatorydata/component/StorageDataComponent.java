/*
 * Storage back end chosen by source type through StorageManager. storage passes storageData a
 * StorageInfo whose rowInfo is set and reads dataMetaInfo from the returned object, which it
 * allows to be null.
 */
package com.torrerio.iportal.preparatorydata.component;

import com.torrerio.iportal.preparatorydata.commontypes.StorageInfo;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.services.components.DataException;

public interface StorageDataComponent {

    StorageInfo storageData(StorageInfo storageInfo) throws DataException;

    void pagingStorageData(StorageInfo storageInfo) throws DataException;

    StorageInfo reStorageData(StorageInfo storageInfo) throws DataException;

    CommonDataMetaInfo selectMetaInfo(String dataId);

    String doExport(String sourceFilePath);
}
