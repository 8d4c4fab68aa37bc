/*
 * Declares how resource directories are listed in pages, read, added, moved, renamed, weighted and
 * deleted, and how resources are attached to or removed from a directory by id. Directories carry
 * a DirectoryResourceType, and site-level lookups find a site's root directory and its
 * subdirectories for one type.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DeleteDirOrResSetting;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirWeightSetting;
import com.torrerio.iportal.web.commontypes.DirectoryInfo;
import com.torrerio.iportal.web.commontypes.DirectoryResource;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

public interface DirectoryInfoComponent {

	Page<BasicDirInfo> getDirectories(DirectorySearchParameter parameter);

	DirectoryInfo getDirectoryInfo(Integer id, User user);

	boolean addDirectory(BasicDirInfo dirInfo);

	boolean moveDirectories(MoveDirOrResSetting moveDirOrResSetting);

	/**
	 * Takes the same six arguments as getDirId; this one answers with a boolean whether the name
	 * exists, while getDirId returns the matching ids.
	 */
	boolean verifyDirNameIsExist(Integer parentId, Integer id, String dirName, BasicDirInfo.DirectoryResourceType type,
			String userName, boolean dirAddStatus);
	
	boolean deleteDirectories(DeleteDirOrResSetting delDirOrResSetting);

	boolean deleteDirsOrResources(DeleteDirOrResSetting delDirOrResSetting);

	boolean updateDirectory(BasicDirInfo dirInfo);

	boolean addResourcesbyDirId(Integer dirId, List<Integer> resIds);

	boolean deleteResources(Integer dirId, DeleteDirOrResSetting delResSetting);

	BasicDirInfo getDirInfoById(Integer id);

	Page<DirectoryResource> getAvailableResourcesbyDirId(DirResSearchParameter searchParameter);

	boolean updateDirWeight(DirWeightSetting dirWeightSetting);

	List<Integer> getDirId(Integer parentId, Integer id, String dirName, BasicDirInfo.DirectoryResourceType type, String userName,
			boolean dirAddStatus);

	/**
	 * Returns many ids for a type and site, whereas getSiteLevelRootDirId returns one id for the
	 * same pair.
	 */
	List<Integer> getSiteLevelDirAndSubDirIds(BasicDirInfo.DirectoryResourceType directoryResourceType, Integer siteId);
	
	Integer getSiteLevelRootDirId(BasicDirInfo.DirectoryResourceType directoryResourceType, Integer siteId);
	
}
