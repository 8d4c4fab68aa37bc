/*
 * Spring service "credentialComponent" that implements CredentialComponent by forwarding each call
 * unchanged to the injected CredentialDao and returning its result. It adds no checks or caching
 * of its own, so behavior on missing or duplicate credentials is whatever the DAO returns.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.CredentialSearchParameter;
import com.torrerio.iportal.web.components.CredentialComponent;
import com.torrerio.iportal.web.dao.CredentialDao;
import com.torrerio.services.components.commontypes.Page;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("credentialComponent")
public class CredentialComponentImpl implements CredentialComponent {

    /**
     * Injected by Spring; every method depends on it being set.
     */
    @Autowired
    private CredentialDao credentialDao;

    @Override
    public boolean addCredential(Credential credential) {
        return credentialDao.insertCredential(credential);
    }


    @Override
    public Credential getCredential(Integer credentialID) {
        return credentialDao.selectCredential(credentialID);
    }

    /**
     * Unlike the single-argument overload, this one passes the user name to the DAO together with
     * the ID, and the same pairing applies to the two-argument delete.
     */
    @Override
    public Credential getCredential(String userName, Integer credentialID) {
        return credentialDao.selectCredential(userName, credentialID);
    }


    @Override
    public boolean deleteCredential(Integer credentialID) {
        return credentialDao.deleteCredential(credentialID);
    }

    @Override
    public boolean deleteCredential(String userName, Integer credentialID) {
        return credentialDao.deleteCredential(userName, credentialID);
    }


    @Override
    public boolean updateCredential(Credential credential) {
        return credentialDao.updateCredential(credential);
    }


    @Override
    public Page<Credential> getCredentials(CredentialSearchParameter credentialSearchParameter) {
        return credentialDao.selectCredentials(credentialSearchParameter);
    }

    /**
     * Takes a user ID and a credential name, not a credential ID.
     */
    @Override
    public boolean isCredentialExist(String userId, String credentialName) {
        return credentialDao.isCredentialExist(userId, credentialName);
    }

}
