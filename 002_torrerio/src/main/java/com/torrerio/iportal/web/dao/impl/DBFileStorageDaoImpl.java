/*
 * Keeps file contents as binary rows through StoreFileBinary statements, with each row's id acting
 * as the storage key. create inserts a row and returns its id as a string, which save, read,
 * delete and deleteAll then take as the key. save overwrites the content of an existing row, and
 * read returns the stream held in the selected row.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.StoreFileBinary;
import com.torrerio.iportal.web.dao.DBFileStorageDao;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 数据库文件存储的实现类
 */
@Repository("dbFileStorageDao")
public class DBFileStorageDaoImpl implements DBFileStorageDao {

    @Autowired
    SqlSession session;

    @Override
    public String create(InputStream in, long size) {
        if (in == null) {
            return null;
        }
        StoreFileBinary storeFileBinary = new StoreFileBinary();
        storeFileBinary.inputStream = in;
        // The size is stored with the stream so the insert can write the binary content.
        storeFileBinary.size = size;
        // 插入到数据库，得到那条记录的 ID
        session.insert("StoreFileBinary.create", storeFileBinary);

        // 将 ID 作为 key 返回
        return String.valueOf(storeFileBinary.id);
    }

    @Override
    public boolean save(String key, InputStream in, long size) {
        if (in == null || key == null) {
            return false;
        }
        // 更新数据库中那条记录的二进制文件内容
        StoreFileBinary storeFileBinary = new StoreFileBinary();
        storeFileBinary.inputStream = in;
        // The key goes back in as the row id so the update targets the row that create returned.
        storeFileBinary.id = key;
        storeFileBinary.size = size;
        return session.update("StoreFileBinary.save", storeFileBinary) > 0;
    }

    @Override
    public boolean delete(String key) {
        // Only a null or empty key is rejected here.
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("id", key);
        return session.delete("StoreFileBinary.deleteById", param) > 0;
    }

    @Override
    public boolean deleteAll(List<String> keys) {
        if (CollectionUtils.isEmpty(keys)) {
            return false;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("ids", keys);
        // Any deleted row counts as success, even when some keys matched nothing.
        return session.delete("StoreFileBinary.deleteByIds", param) > 0;
    }

    @Override
    public InputStream read(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        // The key must be a decimal integer such as "42", as create returns; any other text makes
        // Integer.valueOf throw NumberFormatException.
        map.put("id", Integer.valueOf(key));
        StoreFileBinary fileObj = session.selectOne("StoreFileBinary.selectFile", map);
        // No matching row gives null, as does a null or empty key.
        return fileObj == null ? null : fileObj.inputStream;
    }

    /**
     * 升级文件存储表
     */
    @Override
    public void upgradeStoreFiles() {
        // Runs as an insert statement, and the inserted row count is discarded.
        session.insert("StoreFileBinary.upgradeStoreFiles");
    }

    /**
     * 升级文件存储的二进制内容
     */
    @Override
    public void updateStoreFilesBinary() {
        // Like upgradeStoreFiles, this runs as an insert and ignores the row count.
        session.insert("StoreFileBinary.upgradeStoreFilesBinary");
    }
}
