/*
 * Inserts one user login entity per call and returns a boolean.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.UserLoginInfo;

public interface UserLoginInfoDao {

    public boolean insertUserLoginInfo(UserLoginInfo entity);

}
