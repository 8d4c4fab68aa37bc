/*
 * Stores and looks up review records for registered users and for resources, sending each
 * operation to a statement in the CheckInfo namespace (one goes to MultiTable) on the injected
 * SqlSession. Inserting a user review takes a write lock, rejects a username or nickname already
 * in use, and only then inserts. Batch updates succeed only when the affected row count equals the
 * number of ids given, while deletes succeed when any row is affected. Each paged search runs a
 * list query and a count query with the same parameter and builds a Page from them.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.RegisteredUserCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("checkInfoDao")
public class CheckInfoDaoImpl implements CheckInfoDao {

    /**
     * Supplies the localized messages for the duplicate username and nickname errors.
     */
    private ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    @Autowired
    public SqlSession session;

    /**
     * Map keys shared by several statements; they must match the parameter names the mapped
     * statements read.
     */
    private static final String userCheckInfoKey = "userCheckInfo";

    private static final String checkIdsKey = "checkIds";

    /**
     * Only the write lock is ever taken, so this works as a plain mutex for insertUserCheckInfo
     * within this object.
     */
    private ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    private Lock writeLock = readWriteLock.writeLock();

    /**
     * 插入用户审核信息的时候，由于注册用户不能重名，需要对用户名和昵称进行检查
     */
    @Override
    public boolean insertUserCheckInfo(IportalUser user, RegisteredUserCheckInfo registeredUserCheckInfo) {
        // A blank name or nickname, or a null review record, returns false without taking the
        // lock; user itself must be non-null.
        if (StringUtils.isAnyBlank(user.name) || StringUtils.isBlank(user.nickname) || registeredUserCheckInfo == null) {
            return false;
        }
        try {
            // The lock covers both duplicate checks and the insert, so no other call on this
            // object can register the same name between the check and the insert.
            writeLock.lock();
            if (isUsernameRegistered(user.name)) {
                // Duplicates throw instead of returning false, so the caller gets a message it can
                // show; the finally block still releases the lock.
                throw new IllegalArgumentException(resourceManager.getMessage(IPortalResource.IPORTALUSERSRESOURCE_USER_ALREADY_EXIST, new Object[0]));
            }
            if (isNicknameRegistered(user.nickname)) {
                throw new IllegalArgumentException(resourceManager.getMessage(IPortalResource.IPORTALUSERSRESOURCE_NICKNAME_ALREADY_EXIST, new Object[0]));
            }
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("user", user);
            paramMap.put(userCheckInfoKey, registeredUserCheckInfo);
            // Success means exactly one inserted row.
            return session.insert("CheckInfo.insertUserCheckInfo", paramMap) == 1;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean insertResourceCheckInfo(ResourceCheckInfo resourceCheckInfo) {
        if (resourceCheckInfo == null) {
            return false;
        }
        return session.insert("CheckInfo.insertResourceCheckInfo", resourceCheckInfo) == 1;
    }

    @Override
    public boolean updateUserCheckInfos(List<Integer> checkIds, RegisteredUserCheckInfo registeredUserCheckInfo) {
        if (CollectionUtils.isEmpty(checkIds)) {
            return false;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(checkIdsKey, checkIds);
        paramMap.put(userCheckInfoKey, registeredUserCheckInfo);
        // With ids [1,2,3] and only two rows updated the result is false, but those two rows stay
        // updated because nothing here undoes them.
        return session.update("CheckInfo.updateUserCheckInfos", paramMap) == checkIds.size();
    }

    @Override
    public boolean updateResourceCheckInfos(List<Integer> checkIds, ResourceCheckInfo resourceCheckInfo) {
        if (CollectionUtils.isEmpty(checkIds)) {
            return false;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(checkIdsKey, checkIds);
        paramMap.put("resourceCheckInfo", resourceCheckInfo);
        // Same row-count rule as updateUserCheckInfos, applied to resource reviews.
        return session.update("CheckInfo.updateResourceCheckInfos", paramMap) == checkIds.size();
    }

    @Override
    public RegisteredUserCheckInfo selectUserCheckInfoById(Integer checkId) {
        return session.selectOne("CheckInfo.selectUserCheckInfoById", checkId);
    }

    @Override
    public ResourceCheckInfo selectResourceCheckInfoById(Integer checkId) {
        return session.selectOne("CheckInfo.selectResourceCheckInfoById", checkId);
    }

    @Override
    public List<RegisteredUserCheckInfo> selectUserCheckInfos(String registeredUser) {
        return session.selectList("CheckInfo.selectUserCheckInfos", registeredUser);
    }

    @Override
    public boolean deleteUserCheckInfosByUsernames(List<String> registeredUsers) {
        if (CollectionUtils.isEmpty(registeredUsers)) {
            return false;
        }
        // Any deleted row counts as success, even when some of the given usernames had no review.
        return session.delete("CheckInfo.deleteUserCheckInfosByUsernames", registeredUsers) > 0;
    }

    @Override
    public boolean deleteUserCheckInfosByCheckIds(List<Integer> checkIds) {
        if (CollectionUtils.isEmpty(checkIds)) {
            return false;
        }
        return session.delete("CheckInfo.deleteUserCheckInfosByCheckIds", checkIds) > 0;
    }

    @Override
    public boolean deleteResourceCheckInfos(List<Integer> checkIds) {
        if (CollectionUtils.isEmpty(checkIds)) {
            return false;
        }
        return session.delete("CheckInfo.deleteResourceCheckInfosByCheckIds", checkIds) > 0;
    }

    @Override
    public boolean deleteResourceCheckInfos(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds) {
        if (CollectionUtils.isEmpty(resourceIds)) {
            return false;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("resourceType", resourceType);
        paramMap.put("resourceIds", resourceIds);
        // The type and the ids are passed together so the statement can match both.
        return session.delete("CheckInfo.deleteResourceCheckInfos", paramMap) > 0;
    }

    @Override
    public Page<RegisteredUserCheckInfo> selectUserCheckInfos(CheckInfoSearchParameter searchParameter) {
        // buildKeyword changes the keywords in place before both queries, and restoreKeyword after
        // them changes them back, so the caller's parameter ends up as it came in.
        DaoTool.buildKeyword(searchParameter.keywords);
        Page<RegisteredUserCheckInfo> page = new Page<>();
        page.content = session.selectList("CheckInfo.selectUserCheckInfosBySearchParameter", searchParameter);
        page.total = (Integer) session.selectOne("CheckInfo.selectUserCheckInfosBySearchParameterCount", searchParameter);
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        page.calculateTotalPage();
        DaoTool.restoreKeyword(searchParameter.keywords);
        return page;
    }

    @Override
    public Page<ResourceCheckInfo> selectResourceCheckInfos(CheckInfoSearchParameter searchParameter) {
        // Unlike the user search, the keywords are passed to the statement unchanged.
        Page<ResourceCheckInfo> page = new Page<>();
        page.content = session.selectList("CheckInfo.selectResourceCheckInfos", searchParameter);
        page.total = (Integer) session.selectOne("CheckInfo.selectResourceCheckInfosCount", searchParameter);
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        page.calculateTotalPage();
        return page;
    }

    @Override
    public boolean areUncheckedUsersInThoseDepartments(List<Integer> checkIds, List<Integer> departmentIds) {
        if (CollectionUtils.isEmpty(checkIds) || CollectionUtils.isEmpty(departmentIds)) {
            return false;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(checkIdsKey, checkIds);
        paramMap.put("departmentIds", departmentIds);
        // True only when every given check id is matched in those departments; with 4 ids and a
        // count of 3 the result is false.
        return (int) session.selectOne("CheckInfo.areUncheckedUsersInThoseDepartments", paramMap) == checkIds.size();
    }

    @Override
    public boolean updateUnCheckedResourceObjectInfo(ResourceCheckInfo resourceCheckInfo) {
        if (resourceCheckInfo == null) {
            return false;
        }
        return session.update("CheckInfo.updateUnCheckedResourceObjectInfo", resourceCheckInfo) == 1;
    }

    @Override
    public boolean isUsernameRegistered(String registeredUser) {
        // Any positive count means the username is taken; insertUserCheckInfo relies on this while
        // holding the lock.
        return (int) session.selectOne("CheckInfo.isUsernameRegistered", registeredUser) > 0;
    }

    @Override
    public boolean isNicknameRegistered(String nickname) {
        return (int) session.selectOne("CheckInfo.isNicknameRegistered", nickname) > 0;
    }

    @Override
    public Integer upgradeCheckInfos(Boolean appIdExist) {
        // Returns the total rows inserted by both upgrade statements, and appIdExist goes only to
        // the resource one.
        return session.insert("CheckInfo.upgradeResourceCheckInfo", appIdExist) + (session.insert("CheckInfo.upgradeRegisteredUserCheckInfo"));
    }

    @Override
    public boolean updateResourceCheckStatus(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds, CheckInfo pendingResourceCheckInfo) {
        // Only the review record is required; the type and ids go to the statement as given.
        if (pendingResourceCheckInfo == null) {
            return false;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("resourceType", resourceType);
        param.put("resourceIds", resourceIds);
        param.put("checkInfo", pendingResourceCheckInfo);
        // This statement lives in the MultiTable namespace, and any updated row counts as success.
        return session.update("MultiTable.updateResourceCheckStatus", param) > 0;
    }
}
