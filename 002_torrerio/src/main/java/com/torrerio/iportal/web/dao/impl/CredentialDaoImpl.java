/*
 * Persists user credentials through statements in the Credential namespace. Owner-scoped overloads
 * add the username to the lookup or the delete alongside the id. Searches return an empty page
 * unless a username is set.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.CredentialSearchParameter;
import com.torrerio.iportal.web.dao.CredentialDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 凭证接口的实现类
 */
@Repository("credentialDao")
public class CredentialDaoImpl implements CredentialDao {

    @Autowired
    public SqlSession session;

    /**
     * Map key for the owner's username, shared by every owner-scoped statement.
     */
    public static final String USERNAME = "username";


    /**
     * 添加凭证
     *
     * @param credential 凭证对象
     * @return true 添加成功，false 添加失败
     */
    @Override
    public boolean insertCredential(Credential credential) {
        // Name, config, type and username are all required; any null returns false without
        // inserting.
        if (credential == null || ObjectUtils.anyNull(credential.name, credential.config, credential.type, credential.username)) {
            return false;
        }
        return session.insert("Credential.insertCredential", credential) > 0;
    }

    /**
     * 根据 凭证ID 查询凭证
     *
     * @param credentialId 凭证 ID
     * @return 凭证对象
     */
    @Override
    public Credential selectCredential(Integer credentialId) {
        if (credentialId == null) {
            return null;
        }
        return session.selectOne("Credential.selectCredential", credentialId);
    }

    /**
     * 根据 凭证ID 和用户名称 查询凭证
     *
     * @param username     用户名
     * @param credentialId 凭证 ID
     * @return 凭证对象
     */
    @Override
    public Credential selectCredential(String username, Integer credentialId) {
        if (credentialId == null || StringUtils.isBlank(username)) {
            return null;
        }
        Map<String, Object> param = new HashMap<>(2);
        param.put(USERNAME, username);
        param.put("credentialId", credentialId);
        return session.selectOne("Credential.selectCredentialByUser", param);
    }

    /**
     * 根据 凭证ID 删除凭证
     *
     * @param credentialId 凭证 ID
     * @return true 删除成功，false 删除失败
     */
    @Override
    public boolean deleteCredential(Integer credentialId) {
        if (credentialId == null) {
            return false;
        }
        return session.delete("Credential.deleteCredential", credentialId) > 0;
    }

    /**
     * 根据 凭证ID 和 用户名 来删除凭证
     *
     * @param username     凭证拥有者用户名
     * @param credentialId 凭证 ID
     * @return true 删除成功，false 删除失败
     */
    @Override
    public boolean deleteCredential(String username, Integer credentialId) {
        if (credentialId == null || StringUtils.isBlank(username)) {
            return false;
        }
        Map<String, Object> param = new HashMap<>(2);
        param.put(USERNAME, username);
        param.put("credentialId", credentialId);
        return session.delete("Credential.deleteCredentialByUser", param) > 0;
    }

    /**
     * 更新凭证
     *
     * @param credential 凭证对象
     * @return true 更新成功，false 更新失败
     */
    @Override
    public boolean updateCredential(Credential credential) {
        // The update targets a row by id, so id is required along with config and a non-blank
        // name; type and username are not checked.
        if (credential == null || ObjectUtils.anyNull(credential, credential.id, credential.name, credential.config) || StringUtils.isBlank(credential.name)) {
            return false;
        }
        // Success means exactly one row was updated.
        return session.update("Credential.updateCredential", credential) == 1;
    }

    /**
     * 根据搜索条件搜索凭证
     *
     * @param searchParameter 搜索条件
     * @return 凭证对象列表
     */
    @Override
    public Page<Credential> selectCredentials(CredentialSearchParameter searchParameter) {
        Page<Credential> page = new Page<>();
        // Without a parameter or a username the page comes back with no content or total set, but
        // it still carries the search parameter, which may be null.
        if (searchParameter != null && searchParameter.username != null) {
            // Keywords are adjusted before both queries and restored after them, so the caller's
            // parameter ends up unchanged.
            DaoTool.buildKeyword(searchParameter.keywords);
            page.content = session.selectList("Credential.selectCredentials", searchParameter);
            page.currentPage = searchParameter.currentPage;
            page.pageSize = searchParameter.pageSize;
            page.total = (Integer) session.selectOne("Credential.selectCredentialsCount", searchParameter);
            page.calculateTotalPage();
            DaoTool.restoreKeyword(searchParameter.keywords);
        }

        page.setSearchParameter(searchParameter);
        return page;
    }

    @Override
    public boolean isCredentialExist(String username, String name) {
        if (username == null || name == null) {
            return false;
        }
        Map<String, Object> param = new HashMap<>(2);
        param.put(USERNAME, username);
        param.put("name", name);
        // Any positive count means this user already has a credential with that name.
        return (int) session.selectOne("Credential.isCredentialExist", param) > 0;
    }
}
