/*
 * Declares storage operations for notebooks: insert, update, delete, lookup by one or several ids,
 * a paged search over notebooks a caller can manage, and a count over a start and end time. It
 * also keeps a String token per user name, which can be read, inserted or updated, and deleted.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.NotebookSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface NotebookDao {

    boolean insertNotebook(Notebook notebook);

    /**
     * Deletion and content access take ids named as scene ids, while selectNotebookById and
     * selectNotebooksByIds take plain ids.
     */
    boolean deleteNotebooks(List<Integer> sceneIds);

    boolean updateNotebookContent(Integer sceneId,String content);

    String selectNotebookContent(Integer sceneId);

    boolean updateNotebook(Notebook notebook);

    Notebook selectNotebookById(Integer id);

    Page<Notebook> selectCanManagedNotebooks(NotebookSearchParameter notebookSearchParameter);

    String selectUserToken(String userName);
    boolean insertOrUpdateUserToken(String userName,String token);
    boolean deleteUserTokens(List<String> userNames);

    Integer selectNotebookCount(Long startTime,Long endTime);

    List<Notebook> selectNotebooksByIds(List<Integer> ids);
}
