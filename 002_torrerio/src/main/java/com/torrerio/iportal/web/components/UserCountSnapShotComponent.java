/*
 * Declares adding user-count snapshots plus a destory call that takes no arguments and returns
 * nothing.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.UserCountSnapShot;

public interface UserCountSnapShotComponent {
    void addSnapShot(UserCountSnapShot userCountSnapShot);

    void destory();
}
