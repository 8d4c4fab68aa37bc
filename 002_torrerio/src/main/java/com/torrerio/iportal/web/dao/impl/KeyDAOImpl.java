/*
 * Maps key records to the mapped SQL statements in the "Key" namespace through an injected MyBatis
 * SqlSession. It turns affected-row counts into booleans and builds Page results from a list query
 * plus a count query. The insert, delete and update run under Spring transactions when they are
 * called through the bean proxy; reads pass their argument straight to the statement.
 * selectKeysIsExist builds on selectKeysCount, and selectCanManagedKeys pairs two statements that
 * take the same search parameter.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyInfoWithResources;
import com.torrerio.iportal.web.commontypes.KeySearchParameter;
import com.torrerio.iportal.web.dao.KeyDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("keyDao")
public class KeyDAOImpl implements KeyDao {

    /**
     * Injected by Spring; every method in the class issues its SQL through this session.
     */
    @Autowired
    public SqlSession session;

    @Override
    @Transactional
    public boolean insertKeyInfo(KeyInfo keyInfo) {
        int influenceNum = session.insert("Key.insertKeyInfo", keyInfo);
        return influenceNum > 0;
    }

    @Override
    public KeyInfo selectKeyInfoById(int id) {
        return session.selectOne("Key.selectKeyInfoById", id);
    }

    @Override
    public KeyInfo selectKeyInfoByKey(String key) {
        return session.selectOne("Key.selectKeyInfoByKey", key);
    }

    @Override
    @Transactional
    public boolean deleteKey(int id) {
        int effectNum = session.delete("Key.deleteKeyInfo", id);
        return effectNum > 0;
    }

    @Override
    public int selectUserKeyCount(String userName) {
        // The statement's boxed count is unboxed into an int here.
        int count = session.selectOne("Key.selectUserKeyCount", userName);
        return count;
    }

    @Transactional
    @Override
    public boolean updateKeyInfo(KeyInfo keyInfo) {
        // Stamps updateTime on the caller's own object with the current epoch milliseconds before
        // the update, so the stored row and the passed KeyInfo carry the same value.
        keyInfo.updateTime = System.currentTimeMillis();
        int updateNum = session.update("Key.updateKeyInfo", keyInfo);
        return updateNum > 0;
    }

    @Override
    public boolean selectKeysIsExist(List<Integer> keycodeIds) {
        // A null or empty id list counts as not all existing, so false is returned without
        // querying.
        if (CollectionUtils.isEmpty(keycodeIds)) {
            return false;
        }
        // Only the ids field is set, so the count is filtered by these ids alone.
        KeySearchParameter keySearchParameter = new KeySearchParameter();
        keySearchParameter.ids = keycodeIds;

        Integer count = selectKeysCount(keySearchParameter);

        // All requested keys exist when the count matches the list size. For example, ids [4, 9,
        // 12] with a count of 3 give true, and a count of 2 gives false.
        return count == keycodeIds.size();
    }

    @Override
    public List<KeyInfo> selectKeyInfosBySearchParam(KeySearchParameter keySearchParameter) {
        return session.selectList("Key.selectKeyInfos", keySearchParameter);
    }

    @Override
    public List<KeyInfoWithResources> selectKeyInfosWithVisitCount(KeySearchParameter keySearchParameter) {
        return session.selectList("Key.selectKeyInfosWithVisitCount",
                keySearchParameter);
    }

    @Override
    public List<KeyInfoWithResources> selectKeyInfosWithVisitCountDisableAccessStatistics(KeySearchParameter keySearchParameter) {
        return session.selectList(
                "Key.selectKeyInfosWithVisitCountDisableAccessStatistics", keySearchParameter);
    }

    @Override
    public Integer selectKeysCount(KeySearchParameter keySearchParameter) {
        return session.selectOne("Key.selectKeysCount", keySearchParameter);
    }

    @Override
    public Page<KeyInfoWithResources> selectCanManagedKeys(KeySearchParameter parameter) {
        Page<KeyInfoWithResources> page = new Page<KeyInfoWithResources>();
        // A null parameter yields an empty Page whose fields keep their defaults, and no query
        // runs.
        if (parameter == null) {
            return page;
        }
        List<KeyInfoWithResources> content = session.selectList("Key.selectCanManagedKeyInfos", parameter);
        page.content = content;
        page.currentPage = parameter.currentPage;
        page.pageSize = parameter.pageSize;
        // The count statement receives the same parameter as the list statement, so total covers
        // every matching key rather than only this page.
        page.total = session.selectOne("Key.selectCanManagedKeyInfosCount", parameter);
        // Runs only after content, total, currentPage and pageSize have all been filled in.
        page.calculateTotalPage();
        return page;
    }

    @Override
    public String selcectKeyOwnerById(Integer keyId) {
        // A null id returns null without touching the database.
        if (keyId == null) {
            return null;
        }
        return session.selectOne("Key.selectKeyOwnerById", keyId);
    }

    @Override
    public List<KeyInfoWithResources> selectKeyInfosWithResources(KeySearchParameter keySearchParameter) {
        return session.selectList("Key.selectKeyInfosWithResources",
                keySearchParameter);
    }

    @Override
    public List<KeyInfo> selectAllKeyInfos() {
        return session.selectList("Key.selectAllKeyInfos");
    }

}
