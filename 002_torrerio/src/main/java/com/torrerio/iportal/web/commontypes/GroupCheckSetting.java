/*
 * Group ids with one GroupCheckStatus (WAITING, ACCEPTED or REFUSED), check info, checking user
 * and check time.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class GroupCheckSetting {
    public enum GroupCheckStatus {
        WAITING, ACCEPTED, REFUSED;
    }

    public List<Integer> ids;
    public GroupCheckStatus checkStatus;
    public String checkInfo;
    public String checkUser;
    public Long checkTime;
}
