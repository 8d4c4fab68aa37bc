/*
 * Gives the geoprocessing side access to shared-directory data by passing each call to
 * DataSharedDirComponent. Deletion is the exception: it goes straight to DataSharedDirDao. None of
 * the methods add checks or change results.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.gpa.component.GPASharedDirComponent;
import com.torrerio.iportal.web.commontypes.DataInSharedDir;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.SharedDirPathMapping;
import com.torrerio.iportal.web.components.DataSharedDirComponent;
import com.torrerio.iportal.web.dao.DataSharedDirDao;

import java.util.Arrays;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 共享目录组件impl层
 */
@Service("gpaSharedDirComponent")
public class GPASharedDirComponentImpl implements GPASharedDirComponent {

    @Autowired
    private DataSharedDirComponent dataSharedDirComponent;
    @Autowired
    private DataSharedDirDao dataSharedDirDao;

    @Override
    public DataInSharedDir getDataInSharedDir(Integer id) {
        return dataSharedDirComponent.getDataInSharedDir(id);
    }

    @Override
    public boolean deleteDataInSharedDir(Integer id) {
        // The DAO deletes a batch of ids, so the single id is wrapped in a one-element list; the
        // DAO's boolean is returned unchanged.
        return dataSharedDirDao.deleteDataInSharedDir(Arrays.asList(id));
    }

    @Override
    public SharedDirPathMapping getSharedDirPathMapping() {
        // Returns the mapping the component keeps for the geoprocessing server, not a general one.
        return dataSharedDirComponent.getGPAServerSharedDirPathMapping();
    }

    @Override
    public Future<?> asyncImportToSharedDirectory(DataItem dataItem) {
        // The caller gets the component's Future and can wait on it or check whether the import
        // finished.
        return dataSharedDirComponent.asyncImportToSharedDirectory(dataItem);
    }

    @Override
    public void asyncImportToDataCatalog(DataItem dataItem) {
        dataSharedDirComponent.asyncImportToDataCatalog(dataItem);
    }

    @Override
    public boolean isImportRunning(Integer id) {
        return dataSharedDirComponent.isImportRunning(id);
    }

    @Override
    public Future<?> asyncReadDataMetaInfoFromDB(DataItem dataItem) {
        // The metadata read runs asynchronously; the Future reports when it is done.
        return dataSharedDirComponent.asyncReadDataMetaInfoFromDB(dataItem);
    }

    @Override
    public String getUserIdByName(String userName) {
        return dataSharedDirComponent.getUserIdByName(userName);
    }

}
