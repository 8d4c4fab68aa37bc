/*
 * Spring service "fileStorageComponent" that implements FileStorageComponent by handing each file
 * operation, with its stream and size, straight to DBFileStorageDao and returning the DAO's
 * result.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.components.FileStorageComponent;
import com.torrerio.iportal.web.dao.DBFileStorageDao;

import java.io.InputStream;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("fileStorageComponent")
public class DBFileStorageComponentImpl implements FileStorageComponent {
    @Autowired
    private DBFileStorageDao dbFileStorageDao;

    /**
     * Returns the DAO's String result unchanged; unlike save, no item ID is passed in.
     */
    @Override
    public String create(InputStream inputStream, long fileSize) {
        return dbFileStorageDao.create(inputStream, fileSize);
    }


    @Override
    public boolean save(String itemId, InputStream inputStream, long fileSize) {
        return dbFileStorageDao.save(itemId, inputStream, fileSize);
    }

    @Override
    public boolean delete(String itemId) {
        return dbFileStorageDao.delete(itemId);
    }

    /**
     * Deletes the whole list in a single DAO call rather than calling delete per item.
     */
    @Override
    public boolean deleteAll(List<String> itemIds) {
        return dbFileStorageDao.deleteAll(itemIds);
    }


    @Override
    public InputStream read(String itemId) {
        return dbFileStorageDao.read(itemId);
    }

}
