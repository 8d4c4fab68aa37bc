/*
 * One applicant and one reason given for several group ids at once.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class GroupApplySetting {
    public List<Integer> groupIds;
    public String applicant;
    public String applyReason;
}
