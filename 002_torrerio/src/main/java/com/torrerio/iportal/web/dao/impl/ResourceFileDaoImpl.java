/*
 * Stores files attached to portal resources through a MyBatis SqlSession, calling mapped
 * statements in the ResourceFile namespace. Inserting a file writes two rows: a stored-content row
 * first, then a resource-file row that refers to it through storeFileId and gets its own random
 * id. Deleting removes the stored rows and then the resource-file rows in one transaction. The
 * other methods check their arguments first and return false, null or an empty list instead of
 * querying when a required one is null.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceFile;
import com.torrerio.iportal.web.dao.ResourceFileDao;
import com.torrerio.iportal.web.utils.DaoTool;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("resourceFileDao")
public class ResourceFileDaoImpl implements ResourceFileDao {
    /**
     * Source of randomness that DaoTool.randomId draws on for new resource-file ids in
     * insertResourceFile.
     */
    private final SecureRandom secureRandom = new SecureRandom();

    @Autowired
    public SqlSession session;

    @Override
    public ResourceFile selectResourceFileById(Integer id) {
        if (id == null) {
            return null;
        }

        return session.selectOne("ResourceFile.selectResourceFileById", id);
    }

    @Override
    public boolean insertResourceFile(ResourceFile file) {
        int result = 0;
        Integer storeFileId = null;
        // Makes up to 5 attempts. Any exception clears the id, removes that attempt's stored row
        // and tries again. If all five fail, result stays 0 and the method returns false.
        for (int i = 0; i < 5; i++) {
            try {
                // The storage type is set to DATABASE on every attempt, before the stored-content
                // row is written.
                file.storageType = ResourceFile.StorageType.DATABASE;
                int storeFileResult = session.insert("ResourceFile.insertStoreFile", file);
                if (storeFileResult == 1) {
                    // After insertStoreFile, file.id is read as the stored row's id. The next line
                    // overwrites it, so this read must come first.
                    storeFileId = file.id;
                }
                // The same object now carries the random resource-file id into the second insert,
                // with the stored row's id passed beside it in the map.
                file.id = DaoTool.randomId(secureRandom);
                Map<Object, Object> params = new HashMap<>();
                params.put("storeFileId", storeFileId);
                params.put("file", file);
                result = session.insert("ResourceFile.insertResourceFile", params);
                break;
            } catch (Exception ex) {
                // Removes the stored row written in this attempt, so a failed second insert does
                // not leave it behind.
                file.id = null;
                if (storeFileId != null) {
                    session.delete("ResourceFile.deleteStoreFileById", storeFileId);
                }
                continue;
            }
        }
        return result == 1;
    }

    @Override
    public boolean isFileBelongToResource(Integer fileId, Integer resourceId, ResourceEntity.ResourceType resourceType) {
        if (!ObjectUtils.allNotNull(fileId, resourceId, resourceType)) {
            return false;
        }
        Map<Object, Object> params = new HashMap<>();
        params.put("fileId", fileId);
        params.put("resourceId", resourceId);
        params.put("resourceType", resourceType);
        // True only when exactly one row matches; no match or several matches give false.
        return session.selectList("ResourceFile.isFileBelongToResource", params).size() == 1;
    }

    /**
     * Both deletes run in one transaction, stored rows first. The return value reflects only the
     * stored-row delete.
     */
    @Transactional
    @Override
    public boolean deleteResourceFiles(List<Integer> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }
        int deleteStoreFilesResult = session.delete("ResourceFile.deleteStoreFiles", ids);
        session.delete("ResourceFile.deleteResourceFiles", ids);
        return deleteStoreFilesResult > 0;
    }

    @Override
    public boolean updateFileNameByStorageId(String storageId, ResourceFile.StorageType storageType, String fileName) {
        if (!ObjectUtils.allNotNull(storageId, storageType, fileName)) {
            return false;
        }
        Map<Object, Object> params = new HashMap<>();
        params.put("storageId", storageId);
        params.put("storageType", storageType);
        params.put("fileName", fileName);
         // Succeeds only when exactly one row changes; two rows with the same storage id would
         // both be renamed and still return false.
         return session.update("ResourceFile.updateFileNameByStorageId", params) == 1;
    }

    @Override
    public boolean updateFileNameByFileId(Integer fileId, String fileName) {
        if (!ObjectUtils.allNotNull(fileId, fileName)) {
            return false;
        }
        Map<Object, Object> params = new HashMap<>();
        params.put("fileId", fileId);
        params.put("fileName", fileName);
        return session.update("ResourceFile.updateFileNameByFileId", params) == 1;
    }

    @Override
    public List<ResourceFile> selectResourceFilesByResourceId(Integer resourceId, ResourceEntity.ResourceType resourceType) {
        if (!ObjectUtils.allNotNull(resourceId, resourceType)) {
            return Collections.emptyList();
        }
        Map<Object, Object> params = new HashMap<>();
        params.put("resourceId", resourceId);
        params.put("resourceType", resourceType);
        return session.selectList("ResourceFile.selectResourceFilesByResourceId", params);
    }

    @Override
    public void upgradeResourceFiles() {
        // Runs a mapped insert with no parameters; any effect comes from the statement itself.
        session.insert("ResourceFile.upgradeResourceFiles");
    }
}
