/*
 * Looks up, registers, checks ownership of, renames and deletes resource files by passing each
 * call unchanged to ResourceFileDao, with no validation or transaction of its own. A file is
 * addressed either by its numeric file id or by a storage id qualified by a storage type. Files
 * are grouped under a resource id plus a resource type.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceFile;
import com.torrerio.iportal.web.components.ResourceFileComponent;
import com.torrerio.iportal.web.dao.ResourceFileDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("resourceFileComponent")
public class ResourceFileComponentImpl implements ResourceFileComponent {

    @Autowired
    ResourceFileDao resourceFileDao;

    @Override
    public ResourceFile getResourceFileById(Integer fileId) {
        return resourceFileDao.selectResourceFileById(fileId);
    }

    @Override
    public boolean addResourceFile(ResourceFile file) {
        return resourceFileDao.insertResourceFile(file);
    }

    @Override
    public boolean isFileBelongToResource(Integer fileId, Integer resourceId, ResourceEntity.ResourceType resourceType) {
        return resourceFileDao.isFileBelongToResource(fileId, resourceId, resourceType);
    }

    @Override
    public boolean deleteResourceFiles(List<Integer> fileIds) {
        return resourceFileDao.deleteResourceFiles(fileIds);
    }

    @Override
    public boolean updateFileNameByStorageId(String storageId, ResourceFile.StorageType storageType, String fileName) {
        return resourceFileDao.updateFileNameByStorageId(storageId, storageType, fileName);
    }

    @Override
    public boolean updateFileNameByFileId(Integer fileId, String fileName) {
        return resourceFileDao.updateFileNameByFileId(fileId, fileName);
    }

    @Override
    public List<ResourceFile> getResourceFiles(Integer resourceId, ResourceEntity.ResourceType resourceType) {
        return resourceFileDao.selectResourceFilesByResourceId(resourceId, resourceType);
    }
}
