/*
 * Manages notebook records and keeps their side data in step. Each write goes to the notebook DAO
 * first. Only when that call reports success are tags, permission entries, the search index,
 * recent and favorite records and a count snapshot updated. Reads load the row, then attach tags,
 * authorize settings and favorite counts through per-notebook DAO calls. Deletion on behalf of a
 * user is all-or-nothing: every id must carry DELETE permission before any row is removed.
 * Searches temporarily rewrite the caller's search parameter to narrow by directory, and restore
 * it before returning.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.NotebookSearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.NotebookComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.NotebookDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.dao.UserRecentResourceDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName NotebookComponentImpl
 */
@Service("notebookComponent")
public class NotebookComponentImpl implements NotebookComponent {
    /**
     * Looks up localized message text, used here for the unauthorized-delete error.
     */
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    @Autowired
    NotebookDao notebookDao;
    @Autowired
    TagDao tagDao;
    @Autowired
    IportalPermissionDao iportalPermissionDao;
    @Autowired
    private ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;
    @Autowired
    private UserRecentResourceDao userRecentResourceDao;
    @Autowired
    private UserFavoriteResourceDao userFavoriteResourceDao;
    @Autowired
    private DirectoryInfoDao directoryInfoDao;

    /**
     * 保存notebook
     *
     * @param notebook 要保存的notebook
     * @return 返回表示是否保存了notebook的boolean
     */
    public boolean addNotebook(Notebook notebook) {
        // The insert runs first. The tags and permissions below are keyed by notebook.id, so it
        // must hold the new notebook's id by the time they run. A false result returns at once
        // with nothing else written.
        boolean insertNotebook = notebookDao.insertNotebook(notebook);
        if (insertNotebook) {
            tagDao.insertTags(notebook.userName, notebook.tags, TagType.NOTEBOOK, notebook.id);
            iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.NOTEBOOK, notebook.id, notebook.authorizeSetting);
            ResourceESMessenger.getInstance().createResource(notebook,null);
            // Takes a fresh count after the insert, so the snapshot includes the new notebook.
            saveNotebookCountSnapShot();
            return true;
        }
        return insertNotebook;
    }

    /**
     * 删除notebook
     *
     * @param notebookIds 要删除的notebook的id
     * @return 返回表示是否删除了notebook的boolean
     */
    public boolean deleteNotebooks(List<Integer> notebookIds) {

        // Removes rows without any permission check; the User overload runs that check before
        // calling this one. Only after the DAO reports success are permissions, tags, search
        // entries, recent-use records and favorites cleared for the same ids.
        boolean deleteNotebooks = notebookDao.deleteNotebooks(notebookIds);
        if (deleteNotebooks) {
            iportalPermissionDao.deletePermissions(ResourceEntity.ResourceType.NOTEBOOK, notebookIds);
            tagDao.deleteTags(TagType.NOTEBOOK, notebookIds);
            ResourceESMessenger.getInstance().deleteResources(ResourceEntity.ResourceType.NOTEBOOK,notebookIds);
            userRecentResourceDao.deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType.NOTEBOOK, notebookIds);
            // Favorites are cleared one id at a time, so three ids make three DAO calls.
            notebookIds.forEach(integer -> {
                userFavoriteResourceDao.deleteFavoriteResourceRecordByResource(ResourceEntity.ResourceType.NOTEBOOK,integer);
            });
            return true;
        }
        return deleteNotebooks;
    }


    public boolean deleteNotebook(User user, Integer notebookId) {
        // Wraps the single id in a one-element list, so it gets the same permission check and
        // cleanup as a batch.
        return deleteNotebooks(user, Arrays.asList(notebookId));
    }

    /**
     * 删除多个notebook
     *
     * @param notebookIds 要删除的notebook ID
     * @return 返回表示成功对它进行删除的标志
     */
    public boolean deleteNotebooks(User user, List<Integer> notebookIds) {
        // A null or empty list returns false without touching the DAO.
        if (CollectionUtils.isEmpty(notebookIds)) {
            return false;
        }

        // 检查权限
        if (!checkDeletePermissions(notebookIds, user)) {
            // One id without DELETE permission aborts the whole batch with a 401 before anything
            // is deleted. For ids [4, 9] where only 4 is deletable, neither is removed.
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }

        return deleteNotebooks(notebookIds);
    }


    /**
     * Returns true only if the user holds DELETE on every id, stopping at the first id that fails.
     * An empty list yields true, though the caller has already rejected that case.
     */
    private boolean checkDeletePermissions(List<Integer> notebookIds, User user) {

        // 逐个检查notebook的删除权限
        for (Integer notebookId : notebookIds) {
            if (!iportalPermissionDao.hasPermission(ResourceEntity.ResourceType.NOTEBOOK, notebookId, user, IportalAuthorizeEntity.PermissionType.DELETE.name())) {
                return false;
            }
        }

        return true;
    }

    /**
     * 更新notebook文档内容
     *
     * @param notebookId 要更新内容的notebook ID
     * @param content    内容
     * @return 返回表示成功更新内容的标志
     */
    public boolean updateNotebookContent(Integer notebookId, String content) {
        // Writes only the content; tags, permissions and the search index are not refreshed here.
        return notebookDao.updateNotebookContent(notebookId, content);
    }

    /**
     * 更新Notebook
     *
     * @param notebook 要更新的Notebook
     * @return 返回表示是否保存到数据库的boolean
     */
    public boolean updateNotebook(Notebook notebook) {
        boolean updateNotebook = notebookDao.updateNotebook(notebook);
        if (updateNotebook) {
            // Tags are replaced wholesale: the stored notebook tags are deleted, then the current
            // notebook.tags inserted, so a tag dropped from the list disappears. Permission
            // entries are left as they are.
            tagDao.deleteTags(TagType.NOTEBOOK, Arrays.asList(notebook.id));
            tagDao.insertTags(notebook.userName, notebook.tags, TagType.NOTEBOOK, notebook.id);
            ResourceESMessenger.getInstance().updateNotebook(notebook);
        }
        return updateNotebook;
    }

    /**
     * 根据notebook ID查询到notebook
     *
     * @param notebookId 要查询的notebook的ID
     * @return 返回查询结果
     */
    public Notebook getNotebookById(Integer notebookId) {
        // Returns null when no row matches. Otherwise tags, authorize settings and favorite count
        // are filled in on the returned object.
        Notebook notebook = notebookDao.selectNotebookById(notebookId);
        if (notebook != null) {
            notebook.tags = tagDao.selectTags(TagType.NOTEBOOK, notebookId);
            loadAuthorizeSettings(Arrays.asList(notebook));
            notebook.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceEntity.ResourceType.NOTEBOOK,notebookId);
        }
        return notebook;
    }

    /**
     * 根据notebookId查询notebook内容
     *
     * @param notebookId 要查询内容的notebook ID
     * @return 返回查询结果
     */
    public String getNotebookContent(Integer notebookId) {
        return notebookDao.selectNotebookContent(notebookId);
    }

    /**
     * 根据条件查询notebook
     *
     * @param notebookSearchParameter 查询条件，比如关键字，用户名等
     * @return 返回查询结果
     */
    public Page<Notebook> getCanManagedNotebooks(NotebookSearchParameter notebookSearchParameter) {
        // Directories narrow the search to the notebooks they hold; isNotInDir leaves out every
        // notebook in a directory. The caller's dirIds are put back afterwards.
        Integer[] dirIds = notebookSearchParameter.dirIds;
        if (ArrayUtils.isNotEmpty(dirIds)) {
            // getDirIdsWithSubDirIdsOrNot decides, from returnSubDir, whether subdirectory ids
            // join dirIds. resourceIds then holds the notebook ids found in that final directory
            // list.
            notebookSearchParameter.dirIds = IportalManagerUtil.getDirIdsWithSubDirIdsOrNot(directoryInfoDao, notebookSearchParameter.returnSubDir, dirIds);
            notebookSearchParameter.resourceIds = ListTool.toArray(directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(notebookSearchParameter.dirIds), BasicDirInfo.DirectoryResourceType.NOTEBOOK));
        } else if (Boolean.TRUE.equals(notebookSearchParameter.isNotInDir)) {
            // isNotInDir is consulted only when no dirIds were given, so directory filtering takes
            // precedence over it.
            notebookSearchParameter.resourceIds = ListTool.toArray(directoryInfoDao.getResourceIdsByDirIds(null, BasicDirInfo.DirectoryResourceType.NOTEBOOK));
        }
        // The fallback result is an empty page whose content list is non-null, so the loaders
        // below run on it unchanged.
        Page<Notebook> page = new Page<>();
        page.content = new ArrayList<>();
        // Directories that hold no notebooks give an empty page, as an empty id list would not narrow the query.
        if (ArrayUtils.isEmpty(dirIds) || ArrayUtils.isNotEmpty(notebookSearchParameter.resourceIds)) {
            page = notebookDao.selectCanManagedNotebooks(notebookSearchParameter);
        }
        // Restoring the original dirIds and clearing resourceIds lets the caller reuse the same
        // parameter object without the expanded ids carrying into another query.
        notebookSearchParameter.dirIds = dirIds;
        notebookSearchParameter.resourceIds = null;

        // Enriches page.content in place and returns that same page object.
        loadAuthorizeSettings(page.content);
        loadTagsAndFavoriteCounts(page.content);

        return page;
    }

    /**
     * 根据用户名查询到
     *
     * @param user 用户名
     * @return 返回查询到的userToken
     */
    public String getUserToken(String user) {
        return notebookDao.selectUserToken(user);
    }

    /**
     * 插入或更新用户的token
     **/
    public boolean insertOrUpddateUsertoken(String user, String userToken) {
        return notebookDao.insertOrUpdateUserToken(user, userToken);
    }

    /**
     * 为notebook加载授权设置
     **/
    private void loadAuthorizeSettings(List<Notebook> notebooks) {
        // Null or empty lists are skipped. For each notebook the setting is rebuilt from three DAO
        // reads (user entries first, then group, then department), replacing any previous
        // authorizeSetting.
        if (CollectionUtils.isNotEmpty(notebooks)) {
            for (Notebook notebook : notebooks) {
                List<IportalAuthorizeEntity> entityList = new ArrayList<>();

                // Each user-level entry is cast to IportalAuthorizeEntity so it fits the shared
                // list.
                entityList.addAll(
                        iportalPermissionDao.selectPermissionsToUser(ResourceEntity.ResourceType.NOTEBOOK, notebook.id).stream()
                                .map(it -> (IportalAuthorizeEntity) it)
                                .collect(Collectors.toList()));
                entityList.addAll(iportalPermissionDao.selectPermissionsToGroup(ResourceEntity.ResourceType.NOTEBOOK, notebook.id));
                entityList.addAll(iportalPermissionDao.selectPermissionsToDepartment(ResourceEntity.ResourceType.NOTEBOOK, notebook.id));
                notebook.authorizeSetting = entityList;
            }
        }
    }

    /**
     * 为notebook加载标签和收藏数
     **/
    private void loadTagsAndFavoriteCounts(List<Notebook> notebooks) {
        // Makes two DAO reads per notebook, so a page of 20 notebooks gives 40 reads.
        if (CollectionUtils.isNotEmpty(notebooks)) {
            for (Notebook notebook : notebooks) {
                notebook.tags = tagDao.selectTags(TagType.NOTEBOOK, notebook.id);
                notebook.favoriteCount = userFavoriteResourceDao.selectResourceFavoriteCount(ResourceEntity.ResourceType.NOTEBOOK,notebook.id);
            }
        }
    }

    /**
     * 根据用户名删除userTokens
     */
    public boolean deleteUserTokens(User user, List<String> userNames) {
        // A null or empty name list returns false without a DAO call.
        if (CollectionUtils.isEmpty(userNames))
            return false;

        return notebookDao.deleteUserTokens(userNames);
    }

    /**
     * 根据notebookIds集合查询notebooks
     */
    public List<Notebook> getNotebooksAllInfo(List<Integer> notebookIds) {
        // Fills tags and authorize settings but not favoriteCount, unlike getNotebookById.
        List<Notebook> notebooks = notebookDao.selectNotebooksByIds(notebookIds);
        for (Notebook notebook : notebooks) {
            notebook.tags = tagDao.selectTags(TagType.NOTEBOOK, notebook.id);
        }
        loadAuthorizeSettings(notebooks);
        return notebooks;
    }

    /**
     * Stores a NOTEBOOK snapshot stamped with the current epoch-millisecond time. Its count comes
     * from selectNotebookCount with both filter arguments null, narrowed from the numeric result
     * to int.
     */
    private void saveNotebookCountSnapShot() {
        ResourceCountSnapShot snapShoot = new ResourceCountSnapShot();
        snapShoot.time = System.currentTimeMillis();
        snapShoot.resourceType = ResourceEntity.ResourceType.NOTEBOOK;
        snapShoot.count = notebookDao.selectNotebookCount(null, null).intValue();
        resourcesCountSnapShotComponent.addSnapShot(snapShoot);
    }
}
