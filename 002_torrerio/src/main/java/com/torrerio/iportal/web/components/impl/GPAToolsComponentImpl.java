/*
 * Manages stored geoprocessing tool records through GPAToolDao, with most methods passing calls
 * straight through. Deletion by tool ids first asks the DAO whether the user may delete them, and
 * throws instead of deleting when not. Group ownership is judged from the group name alone: its
 * text before the first dot must equal the user name.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.gpa.component.GPAToolsComponent;
import com.torrerio.iportal.web.commontypes.GPATool;
import com.torrerio.iportal.web.dao.GPAToolDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("gpaToolsComponent")
public class GPAToolsComponentImpl implements GPAToolsComponent {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
            resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(GPAToolsComponentImpl.class);

    @Autowired
    private GPAToolDao gpaToolDao;

    public GPAToolsComponentImpl(){}

    @Override
    public boolean addTool(GPATool gpaTool) {
        return gpaToolDao.insertGPATool(gpaTool);
    }

    @Override
    public GPATool getTool(String toolId) {
        return gpaToolDao.selectGPAToolByToolId(toolId);
    }

    /**
     * When the DAO reports no permission, HttpException with status 401 is thrown and nothing is
     * deleted.
     */
    @Override
    public boolean deleteToolsByToolIds(List<String> toolIds, User user){
        if(!hasDeletePermission(toolIds, user)){
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        return gpaToolDao.deleteGPAToolByToolIds(toolIds);
    }

    @Override
    public List<GPATool> selectAllGPAToolsByUserName(String userName) {
        // A null or empty user name returns an empty list without querying the DAO.
        if(StringUtils.isEmpty(userName)){
            return new ArrayList<>();
        }
        return gpaToolDao.selectAllGPAToolsByUserName(userName);
    }

    @Override
    public boolean hasDeletePermission(List<String> toolIds, User user){
        return gpaToolDao.hasDeletePermission(toolIds, user.name);
    }

    @Override
    public boolean hasDeletePermissionInGroup(String group, String userName){
        return !StringUtils.isAnyBlank(group, userName) && group.contains(".") && group.split("\\.")[0].equals(userName);
    }

    @Override
    public boolean batchAddTools(List<GPATool> gpaTools){
        return gpaToolDao.batchInsertGPATool(gpaTools);
    }

    @Override
    public boolean deleteToolsByGroup(String group, String userName){
        return gpaToolDao.deleteGPAToolByFullGroupAndUser(group, userName);
    }

    @Override
    public boolean renameGroup(String oldFullGroup, String newFullGroup){
        return gpaToolDao.renameGroup(oldFullGroup, newFullGroup);
    }
}
