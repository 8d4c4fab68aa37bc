/*
 * Declares storage of file records for resources: fetching, adding, listing and deleting them by
 * Integer file id or by owning resource id and type. Renaming is keyed either by file id or by a
 * storage id plus a ResourceFile.StorageType.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceFile;

import java.util.List;

public interface ResourceFileComponent {

	ResourceFile getResourceFileById(Integer fileId);

	boolean addResourceFile(ResourceFile resourceFile);

	boolean isFileBelongToResource(Integer fileId, Integer resourceId, ResourceEntity.ResourceType resourceType);

	boolean deleteResourceFiles(List<Integer> fileIds);

	boolean updateFileNameByStorageId(String fileStorageId, ResourceFile.StorageType fileStorageType, String fileName);

	boolean updateFileNameByFileId(Integer fileId, String fileName);
	
	List<ResourceFile> getResourceFiles(Integer resourceId,ResourceEntity.ResourceType resourceType);
}
