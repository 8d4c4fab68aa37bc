/*
 * Persistence contract for Credential records, addressable either by numeric id or by a user name
 * plus an integer type, with paged search and an existence check against a name and an already
 * encrypted secret.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.CredentialSearchParameter;
import com.torrerio.services.components.commontypes.Page;

public interface CredentialDao {
    boolean insertCredential(Credential credential);

    Credential selectCredential(Integer id);

    Credential selectCredential(String userName, Integer type);

    boolean deleteCredential(Integer id);

    boolean deleteCredential(String userName, Integer type);

    boolean updateCredential(Credential credential);

    Page<Credential> selectCredentials(CredentialSearchParameter searchParameter);

    boolean isCredentialExist(String name, String encryptedSecret);
}
