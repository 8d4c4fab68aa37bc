package com.torrerio.iportal.gpa.component;

import com.torrerio.iportal.web.commontypes.GPATool;
import com.torrerio.services.security.User;

import java.util.List;

public interface GPAToolsComponent {

    public boolean addTool(GPATool GPATool);

    public GPATool getTool(String id);

    /**
     * hasDeletePermission takes the same ids and user, for a check beforehand.
     */
    public boolean deleteToolsByToolIds(List<String> ids, User user);

    /**
     * Select GPATools by userName.
     *
     * @return List<GPATool>
     */
    public List<GPATool> selectAllGPAToolsByUserName(String userName);

    /**
     * Judge whether user has delete permission to the tools.
     *
     * @return true, has permission, false not.
     *
     */
    public boolean hasDeletePermission(List<String> ids, User user);

    /**
     * Identifies the user by id, while deleteToolsByGroup takes a user name.
     */
    public boolean hasDeletePermissionInGroup(String groupName, String userId);

    /**
     * One boolean covers the whole list, so a partial failure is not reported per tool.
     */
    public boolean batchAddTools(List<GPATool> value);

    public boolean deleteToolsByGroup(String id, String userName);

    /**
     * Rename tool group.
     * @param oldGroupName
     * @param newGroupName
     */
    boolean renameGroup(String oldGroupName, String newGroupName);

}
