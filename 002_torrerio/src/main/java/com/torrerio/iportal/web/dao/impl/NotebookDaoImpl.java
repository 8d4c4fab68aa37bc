/*
 * Persists notebooks and per-user tokens through MyBatis statements in the Notebook namespace. New
 * notebooks get random ids, with a retry when a unique index clashes. Both insert and full update
 * set the check status to SUCCESSFUL before writing. The listing method wraps its statements in
 * DaoTool's keyword build and restore steps. List arguments go into maps under the key each
 * statement reads. The token methods pick insert or update by first reading the current token.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.NotebookSearchParameter;
import com.torrerio.iportal.web.dao.NotebookDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;

@Repository("notebookDao")
public class NotebookDaoImpl implements NotebookDao {
    @Autowired
    public SqlSession session;

    /**
     * A per-instance generator, unlike the static one in the news DAO; it supplies every notebook
     * id.
     */
    private SecureRandom secureRandom = new SecureRandom();

    /**
     * Map keys for the statistics count; the statement reads its range bounds under these two
     * names.
     */
    private static final String startTimeKey = "startTime";
    private static final String endTimeKey = "endTime";

    /**
     * 这里采用因为索引字段唯一性约束进行重试重复id的方式进行id生成
     */
    @Override
    public boolean insertNotebook(Notebook notebook) {
        // Replaced on every insert, whatever status the caller set.
        notebook.checkStatus = CheckStatus.SUCCESSFUL;
        int rowCount = 0;
        int tryCount = 0;
        // Five attempts, each with a new random id. A unique-index clash moves on to the next id;
        // any other failure is thrown. After five clashes the id is null and false is returned.
        while (tryCount < 5) {
            try {
                notebook.id = DaoTool.randomId(secureRandom);
                rowCount = session.insert("Notebook.insertNotebook", notebook);
                break;
            } catch (DuplicateKeyException e) {
                notebook.id = null;
                tryCount++;
            }
        }
        // True when one row was written; five clashes leave rowCount at 0 and return false.
        return rowCount == 1;
    }

    @Override
    public boolean deleteNotebooks(List<Integer> notebookIds) {
        // An empty or null list skips the delete and returns false; the ids travel under the key
        // "ids".
        int rowCount = 0;
        if (!CollectionUtils.isEmpty(notebookIds)) {
            Map<String, Object> params = new HashMap<>();
            params.put("ids", notebookIds);
            rowCount = session.delete("Notebook.deleteNotebooks", params);
        }

        return rowCount > 0;
    }

    @Override
    public boolean updateNotebookContent(Integer notebookId, String notebookContent) {
        // Only the id is checked; a null content is still sent to the update.
        if (notebookId == null) {
            return false;
        }

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("notebookId", notebookId);
        parameter.put("content", notebookContent);
        return session.update("Notebook.updateNotebookContent", parameter) == 1;
    }

    @Override
    public String selectNotebookContent(Integer id) {
        if (id == null) {
            return null;
        }
        return session.selectOne("Notebook.selectNotebookContentById", id);
    }

    @Override
    public boolean updateNotebook(Notebook notebook) {
        if (notebook == null || notebook.id == null) {
            return false;
        }
        // Same SUCCESSFUL stamp as on insert; needs a non-null notebook and id, and exactly one
        // changed row.
        notebook.checkStatus = CheckStatus.SUCCESSFUL;
        return session.update("Notebook.updateNotebook", notebook) == 1;
    }

    @Override
    public Notebook selectNotebookById(Integer id) {
        if (id == null) {
            return null;
        }
        return session.selectOne("Notebook.selectNotebookById", id);
    }

    @Override
    public Page<Notebook> selectCanManagedNotebooks(NotebookSearchParameter searchParameter) {
        Page<Notebook> notebooks = new Page<>();
        // A null parameter returns a fresh Page with nothing filled in and no query run.
        if (searchParameter == null) {
            return notebooks;
        }

        // Unlike the news listing, no search parameter is attached to the returned page.
        DaoTool.buildKeyword(searchParameter.keywords);
        notebooks.content = session.selectList("Notebook.selectCanManagedNotebooks", searchParameter);
        notebooks.currentPage = searchParameter.currentPage;
        notebooks.pageSize = searchParameter.pageSize;
        notebooks.total = session.selectOne("Notebook.selectCanManagedNotebooksCount", searchParameter);
        notebooks.calculateTotalPage();
        DaoTool.restoreKeyword(searchParameter.keywords);

        return notebooks;
    }

    @Override
    public String selectUserToken(String userName) {
        // Null when the user has no stored token, which is how insertOrUpdateUserToken tells
        // insert from update.
        return session.selectOne("Notebook.selectUserToken", userName);
    }

    @Override
    public boolean insertOrUpdateUserToken(String userName, String token) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("userName", userName);
        parameter.put("token", token);

        int rows = 0;
        // A non-null stored token means update, otherwise insert, and the lookup and the write are
        // two separate statements; e.g. a first call for a user inserts and a second call updates.
        if (selectUserToken(userName) != null) {
            rows = session.update("Notebook.updateUserToken", parameter);
        } else {
            rows = session.insert("Notebook.insertUserToken", parameter);
        }

        return rows > 0;
    }

    @Override
    public boolean deleteUserTokens(List<String> userNames) {
        int rowCount = 0;
        // Same empty-list guard as deleteNotebooks; the names travel under "userNames".
        if (!CollectionUtils.isEmpty(userNames)) {
            Map<String, Object> params = new HashMap<>();
            params.put("userNames", userNames);
            rowCount = session.delete("Notebook.deleteUserToken", params);
        }

        return rowCount > 0;
    }

    @Override
    public Integer selectNotebookCount(Long startTime, Long endTime) {
        // Either bound may be null and is put into the map as is.
        Map<String, Object> params = new HashMap<>();
        params.put(startTimeKey, startTime);
        params.put(endTimeKey, endTime);
        return session.selectOne("Notebook.selectNotebooksCount_stats", params);
    }

    @Override
    public List<Notebook> selectNotebooksByIds(List<Integer> ids) {
        // Always returns a non-null list: empty input and a null query result both give a new
        // empty list.
        if (CollectionUtils.isEmpty(ids)) {
            return new ArrayList<>();
        }
        List<Notebook> notebooks = session.selectList("Notebook.selectNotebooksByIds", ids);
        if (notebooks == null) {
            return new ArrayList<>();
        }
        return notebooks;
    }
}
