/*
 * Declares the operations on KeyInfo records: add, update, delete, lookups by key string or by id,
 * and an existence check. Several paged queries return plain KeyInfo or KeyInfoWithResources.
 * Deletion and refreshing take the acting User, and ownership is checked by user name.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyInfoWithResources;
import com.torrerio.iportal.web.commontypes.KeySearchParameter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

public interface KeyComponent {

    boolean addKeyInfo(KeyInfo keyInfo);

    /**
     * Takes a list of ids with the User, where refreshKey takes one primitive int id.
     */
    boolean deleteKeys(List<Integer> ids, User user);

    KeyInfo getKeyInfoByKey(String key);

    Page<KeyInfo> getKeyInfosPage(KeySearchParameter keySearchParameter);

    Page<KeyInfoWithResources> getKeyInfosWithResourcesPage(KeySearchParameter keySearchParameter);

    int getUserKeyCount(String userName);

    boolean updateKeyInfo(KeyInfo keyInfo);

    /**
     * Receives the whole KeyInfo and reports a boolean.
     */
    boolean getAndUpdateKeyVisitCount(KeyInfo keyInfo);

    boolean refreshKey(int keyId, User user);

    boolean areKeysExist(List<Integer> ids);

    Page<KeyInfoWithResources> getKeyInfosWithVisitCountPage(KeySearchParameter keySearchParameter);

    Page<KeyInfoWithResources> getCanManagedKeyInfos(KeySearchParameter intactKeySearchParameter);

    /**
     * Count for a KeySearchParameter, returned boxed as Integer, while getUserKeyCount returns a
     * primitive int.
     */
    Integer getKeysCount(KeySearchParameter keySearchParameter);

    boolean isKeyOwner(List<Integer> ids, String username);

    KeyInfo getKeyInfoById(Integer keyId);
}
