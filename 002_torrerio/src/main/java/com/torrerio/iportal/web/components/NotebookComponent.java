/*
 * Declares Notebook operations: add, update, lookup by id, and a paged manageable list. Content is
 * read and written as a String, separately from the Notebook object. Per-user token strings are
 * stored, read and deleted by user name. Delete comes with and without a User.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.NotebookSearchParameter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

public interface NotebookComponent {

    boolean addNotebook(Notebook notebook);

    /**
     * Overload without a User; deleteNotebooks(User, List) below takes one.
     */
    boolean deleteNotebooks(List<Integer> ids);

    boolean deleteNotebook(User user, Integer id);

    boolean deleteNotebooks(User user, List<Integer> ids);

    boolean updateNotebookContent(Integer id, String notebookContent);

    String getNotebookContent(Integer id);

    boolean updateNotebook(Notebook notebook);

    Notebook getNotebookById(Integer id);

    Page<Notebook> getCanManagedNotebooks(NotebookSearchParameter parameter);

    String getUserToken(String username);

    boolean insertOrUpddateUsertoken(String username, String token);

    /**
     * Takes the acting User and a list of user names whose tokens are removed.
     */
    boolean deleteUserTokens(User user, List<String> usernames);

    List<Notebook> getNotebooksAllInfo(List<Integer> ids);
}
