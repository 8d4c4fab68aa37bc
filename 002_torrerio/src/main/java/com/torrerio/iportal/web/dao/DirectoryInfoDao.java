/*
 * Declares persistence for a folder tree that groups portal resources by resource type, with
 * folders scoped by group, owning user and a public flag. Folders link to their parents through
 * parent ids and carry a weight and a level. Resource ids are attached to folders by
 * insertResourceIdbyDirId and detached by the deleteDirResources overloads. The paged
 * getAvailable…ByDirId queries take a typed DirResSearchParameter. The get…OfDirId queries take a
 * String-keyed map and return plain lists.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.BasicDirInfo.DirectoryResourceType;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirWeightSetting;
import com.torrerio.iportal.web.commontypes.DirectoryResource;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DirectoryInfoDao {

	Map<Integer, Integer> selectDirResourceCount(List<Integer> dirIds); // 功能：根据文件夹ids查找其资源数量，返回值:map<dirId,
																		// count>

	List<BasicDirInfo> getDirInfosByIds(List<Integer> ids); // 功能：根据文件夹ids查找对应的文件夹信息，返回值：List<BasicDirInfo>

	Integer insertDirectoryInfo(BasicDirInfo basicDirInfo); // 功能：插入文件夹，有些属性可为null，返回值：文件夹id

	/**
	 * The scope in which dirName is checked is given by the parent folder, group, user names,
	 * resource type and public flag, all passed alongside the name.
	 */
	boolean verifyDirNameIsExist(Integer parentDirId, Integer groupId, List<String> userNames,
			DirectoryResourceType resourceType, String dirName, boolean isPublic); // 功能：验证文件夹名是否存在，返回值：文件夹名可以用就返回true

	List<String> selectDirNames(List<Integer> dirIds); // 功能：根据文件夹ids查找对应的文件夹的名字，返回值：List<字符串>

	boolean deleteDirectories(List<Integer> dirIds); // 功能：根据文件夹ids删除对应的文件夹，返回值：是否成功

	boolean keepValidThirdPartyDirectories(List<Integer> dirIds);

	/**
	 * One of two overloads that remove resource links. This form works by folder ids plus resource
	 * ids; the next one uses resource type, public flag and user name, with no folder ids.
	 */
	boolean deleteDirResources(List<Integer> dirIds, List<Integer> resourceIds); // 功能：根据文件夹ids和资源id删除对应的资源，返回值：是否成功

	boolean deleteDirResources(DirectoryResourceType resourceType, boolean isPublic, String userName,
			List<Integer> resourceIds);

	Integer getMaxLevel(); // 功能：获取文件夹的最大级别，用于用户创建文件夹时返回剩余的可添加子文件夹级别

	/**
	 * Unlike getMaxLevel, which takes no arguments, this maximum is scoped to one parent folder,
	 * resource type, group, public flag and user.
	 */
	Integer getMaxWeight(Integer parentDirId, DirectoryResourceType resourceType, Integer groupId, boolean isPublic,
			String userName); // 功能：获取某文件夹下最大级别的权重，返回：Integer level

	BasicDirInfo getDirInfoById(Integer id); // 功能：根据文件夹id查找对应的文件夹信息，返回值：文件夹信息

	/**
	 * This method takes a list of root folders, while getSubDirIdsByParentId takes one parent.
	 * Both return flat Integer lists without the tree shape.
	 */
	List<Integer> getDirAndSubDirIds(List<Integer> ids); // 功能：根据文件夹ids查找对应的文件夹及其子文件夹，返回值：List<Integer>

	List<Integer> getSubDirIdsByParentId(Integer parentDirId); // 功能：根据文件夹Id查找对应的文件夹及其子文件夹，返回值：List<Integer>

	List<Integer> getResourceIdsByDirIds(List<Integer> dirIds, DirectoryResourceType resourceType); // 功能：根据文件夹ids查找对应的资源(根据类型返回资源ids)，返回值：List<Integer>

	/**
	 * This overload adds an isPublic flag and a user name to the folder ids and resource type of
	 * the form above.
	 */
	List<Integer> getResourceIdsByDirIds(List<Integer> dirIds, DirectoryResourceType resourceType,
			boolean isPublic, String userName); // 功能：根据文件夹ids查找对应的资源(根据类型返回资源ids)，返回值：List<Integer>

	/**
	 * Each resource type has its own paged query with the same DirResSearchParameter, as
	 * getAvailableGPAModelsByDirId and getAvailableDesign3DsByDirId follow further down.
	 */
	Page<DirectoryResource> getAvailableMapsbyDirId(DirResSearchParameter searchParameter); // 功能：（私有文件夹）获取该文件夹下可用的Maps，即验证该个人可用查看的maps，返回值：资源信息对象

	Page<DirectoryResource> getAvailableServicesbyDirId(DirResSearchParameter searchParameter);

	Page<DirectoryResource> getAvailableScenesbyDirId(DirResSearchParameter searchParameter);

	Page<DirectoryResource> getAvailableDatasbyDirId(DirResSearchParameter searchParameter);

	Page<DirectoryResource> getAvailableInsightsbyDirId(DirResSearchParameter searchParameter); // 功能：获取该文件夹下可用的在指定节点（通常是site）下的所有文件夹的insights

	Page<DirectoryResource> getAvailableAppsByDirId(DirResSearchParameter searchParameter);

	boolean updateDirectory(BasicDirInfo basicDirInfo); // 功能：更新文件夹（更新文件夹名字就是通过此接口更新的），返回值：是否更新成功

	boolean insertResourceIdbyDirId(Integer resourceId, Integer dirId); // 功能：往协同分享文件夹里的某一个文件夹插入资源Id（dirId可为null，则插入到一级目录，dirId不为null，则是要求dirId存在，在此目录中插入，该目录必须是用户可管理的一个目录）

	Page<BasicDirInfo> getDirectories(DirectorySearchParameter searchParameter); // 功能：（公有文件夹）获取该文件夹下的子文件夹

	/**
	 * The params argument is an untyped Map<String, Object>, so the expected keys are set by the
	 * implementation and not checked by the compiler.
	 */
	List<DirectoryResource> getMapsOfDirId(Map<String, Object> params);

	List<DirectoryResource> getServicesOfDirId(Map<String, Object> params);

	List<DirectoryResource> getScenesOfDirId(Map<String, Object> params);

	List<DirectoryResource> getDatasOfDirId(Map<String, Object> params); // 功能：获取该文件夹下可用的资源，同上四个接口

	List<DirectoryResource> getInsightsOfDirId(Map<String, Object> params);

	List<DirectoryResource> getAppsOfDirId(Map<String, Object> params);

	List<Integer> getGroupIdsByCurrentUser(String userName); // 功能：根据当前用户查询所在团队信息，返回值：团队ids

	/**
	 * moveDirectory, updateDirResources and checkDirType all take the same MoveDirOrResSetting, so
	 * one setting object can be passed to the check and then to the moves.
	 */
	boolean moveDirectory(MoveDirOrResSetting moveSetting); // 功能：移动文件夹，返回值：是否移动成功

	boolean updateDirResources(MoveDirOrResSetting moveSetting); // 功能：移动文件夹下的资源，返回值：是否更新成功

	boolean checkDirType(MoveDirOrResSetting moveSetting);

	/**
	 * isPublic is a boxed Boolean here, unlike the primitive flag in the other methods, so null
	 * can be passed.
	 */
	boolean checkResourceInDir(List<Integer> resIds, DirectoryResourceType resourceType, Boolean isPublic); // 功能：检查资源是否在该用户下的某文件夹下面

	boolean checkResourceIsExist(List<Integer> resIds, Integer dirId); // 功能：检查收藏进来的资源是否已经存在于某个文件夹中

	boolean checkResourcesIsExistinDir(List<Integer> resIds, DirectoryResourceType resourceType); // 功能：检查收藏进来的资源是否已经存在于公共资源中

	boolean updateDirWeight(DirWeightSetting weightSetting); // 功能：更新文件夹的权重，返回值：是否更新成功

	// 功能：寻找对应的文件夹的id，返回值：文件夹id，若没找到就返回null
	Integer getDirId(BasicDirInfo dirinfo);

	void upgradePublicDirectory();

	List<String> selectDirNames(Integer groupId, DirectoryResourceType resourceType, boolean isPublic,
			String userName); // 功能：查询出某团队下的所有文件夹的名字

	/**
	 * This overload shares its name with getDirId(BasicDirInfo) but returns a List<Integer>, so
	 * callers handle several ids instead of one Integer.
	 */
	List<Integer> getDirId(Integer groupId, Integer parentDirId, String resourceUser, DirectoryResourceType resourceType,
			String dirName, boolean isPublic); // 功能：寻找对应的文件夹的id，返回值：文件夹id，若没找到就返回null

	Page<DirectoryResource> getAvailableGPAModelsByDirId(DirResSearchParameter searchParameter);

	Page<DirectoryResource> getAvailableDesign3DsByDirId(DirResSearchParameter searchParameter);

	List<DirectoryResource> getGPAModelsOfDirId(Map<String, Object> params);

	List<DirectoryResource> getDesign3DsOfDirId(Map<String, Object> params);

    List<BasicDirInfo> selectSiteLevelDirsByResType(DirectoryResourceType resourceType);

	/**
	 * 根据各自的资源类型，创建站点级别的默认文件夹
	 */
	Map<DirectoryResourceType, Integer> insertResourceSiteLevelDefaultDirectory(Set<DirectoryResourceType> resourceTypes, String creator);

	/**
	 * Maps each folder id to the list of resource ids it holds. selectDirResourceCount gives only
	 * counts per folder.
	 */
	Map<Integer, List<Integer>> selectResourceIdInDirIds(List<Integer> dirIds);

}
