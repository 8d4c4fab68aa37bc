/*
 * Records files attached to resources: lookup by file id or by owning resource, an ownership
 * check, renames, bulk delete and an upgrade step. isFileBelongToResource and
 * selectResourceFilesByResourceId both need the resource id together with its ResourceType.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceFile;

import java.util.List;

public interface ResourceFileDao {

    ResourceFile selectResourceFileById(Integer fileId);

    boolean insertResourceFile(ResourceFile resourceFile);

    boolean isFileBelongToResource(Integer fileId, Integer resourceId, ResourceEntity.ResourceType resourceType);

    boolean deleteResourceFiles(List<Integer> fileIds);

    /**
     * Matches on storage type and storage id together, unlike updateFileNameByFileId, which uses
     * the file's own id.
     */
    boolean updateFileNameByStorageId(String fileNewName, ResourceFile.StorageType storageType, String storageId);

    boolean updateFileNameByFileId(Integer fileId, String fileNewName);

    List<ResourceFile> selectResourceFilesByResourceId(Integer resourceId, ResourceEntity.ResourceType resourceType);

    void upgradeResourceFiles();
}
