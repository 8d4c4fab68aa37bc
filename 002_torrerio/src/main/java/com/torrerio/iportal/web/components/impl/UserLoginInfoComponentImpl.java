/*
 * Stores a login record only when it is non-null and has a non-blank user name, a non-blank IP and
 * a login time; otherwise it returns false without calling the DAO.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.UserLoginInfo;
import com.torrerio.iportal.web.components.UserLoginInfoComponent;
import com.torrerio.iportal.web.dao.UserLoginInfoDao;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userLoginInfoComponent")
public class UserLoginInfoComponentImpl implements UserLoginInfoComponent {

    @Autowired
    private UserLoginInfoDao userLoginInfoDao;

    @Override
    public boolean addUserLoginInfo(UserLoginInfo userLoginInfo) {
        if (userLoginInfo != null && isValidLoginInfo(userLoginInfo)) {
            return userLoginInfoDao.insertUserLoginInfo(userLoginInfo);
        }
        return false;
    }

    private boolean isValidLoginInfo(UserLoginInfo userLoginInfo) {
        // Blank means null, empty or whitespace only, so an IP of " " is rejected.
        return  StringUtils.isNotBlank(userLoginInfo.userName) &&
                StringUtils.isNotBlank(userLoginInfo.ip) &&
                userLoginInfo.loginTime != null;
    }
}
