/*
 * Declares recording a single user login entry and reporting success as a boolean.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.UserLoginInfo;

public interface UserLoginInfoComponent {
    boolean addUserLoginInfo(UserLoginInfo userLoginInfo);
}
