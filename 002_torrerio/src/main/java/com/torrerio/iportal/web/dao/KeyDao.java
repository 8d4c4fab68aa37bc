/*
 * Declares storage for charging keys: insert, update, delete by id, lookups by id, by key string
 * or by owner, per-user counts, existence checks and several filtered listings. The listings
 * differ in what they attach. One adds visit counts, one adds visit counts with access statistics
 * disabled, and one adds resources only.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyInfoWithResources;
import com.torrerio.iportal.web.commontypes.KeySearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface KeyDao {
    /*
         收费相关开始
         */
    @Transactional
    boolean insertKeyInfo(KeyInfo keyInfo);

    /**
     * Returns plain KeyInfo, while the WithVisitCount and WithResources variants return
     * KeyInfoWithResources.
     */
    List<KeyInfo> selectKeyInfosBySearchParam(KeySearchParameter keyWordParam);

    KeyInfo selectKeyInfoById(int id);

    KeyInfo selectKeyInfoByKey(String key);

    boolean deleteKey(int id);

    int selectUserKeyCount(String userName);

    boolean updateKeyInfo(KeyInfo keyInfo);

    boolean selectKeysIsExist(List<Integer> keyIds);

    List<KeyInfoWithResources> selectKeyInfosWithVisitCount(KeySearchParameter keySearchParameter);

    List<KeyInfoWithResources> selectKeyInfosWithVisitCountDisableAccessStatistics(KeySearchParameter keySearchParameter);

    /**
     * Takes the same KeySearchParameter as the listings, so the count matches the set they return.
     */
    Integer selectKeysCount(KeySearchParameter searchParameter);

    Page<KeyInfoWithResources> selectCanManagedKeys(KeySearchParameter searchParameter);

    /**
     * 根据密钥id得到密钥创建者的用户名
     */
    String selcectKeyOwnerById(Integer keyId);

    /**
     * 查询后台系统中所有的密钥信息
     */
    List<KeyInfo> selectAllKeyInfos();

    /**
     * 返回条件筛选下多个keyInfo的结果,并且不包含访问次数，最大访问总量，最大超额量
     */
    List<KeyInfoWithResources> selectKeyInfosWithResources(KeySearchParameter keySearchParameter);
}
