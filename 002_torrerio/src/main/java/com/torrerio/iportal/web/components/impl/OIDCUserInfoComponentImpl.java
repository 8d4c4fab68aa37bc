/*
 * Supplies the OIDC nickname by reading the user's portal profile; the bean is created lazily on
 * first use.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.oidc.components.IOIDCUserInfoComponent;
import com.torrerio.iportal.web.components.IportalSecurityComponent;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("oidcUserInfoComponent")
@Lazy
public class OIDCUserInfoComponentImpl implements IOIDCUserInfoComponent {

    @Autowired
    private IportalSecurityComponent iportalSecurityComponent;

    @Override
    public String getNickname(String userName) {
        // An unknown user yields null rather than an exception.
        return Optional.ofNullable(iportalSecurityComponent.getUserInfo(userName)).map(iportalUser -> iportalUser.nickname).orElse(null);
    }

}
