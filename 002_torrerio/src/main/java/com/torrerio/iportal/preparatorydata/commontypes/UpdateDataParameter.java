/*
 * Settings for updating a data item: the item, a check policy, the user, suffix black and white
 * lists and a capacity limit. The policy is SKIP until a setter changes it and maxCapacity is 0
 * until set; the two public suffix lists have no accessors and start null.
 */
package com.torrerio.iportal.preparatorydata.commontypes;

import com.torrerio.iportal.web.commontypes.DataItem;

import java.util.List;

public class UpdateDataParameter {

    private DataItem dataItem;
    private DataCheckPolicy dataCheckPolicy =  DataCheckPolicy.SKIP;
    private String userId;
    public List<String> fileSuffixBlackList;
    public List<String> fileSuffixWhiteList;
    private long maxCapacity;

    public DataItem getDataItem() {
        return dataItem;
    }

    public void setDataItem(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public DataCheckPolicy getDataCheckPolicy() {
        return dataCheckPolicy;
    }

    public void setDataCheckPolicy(DataCheckPolicy dataCheckPolicy) {
        this.dataCheckPolicy = dataCheckPolicy;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(long maxCapacity) {
        this.maxCapacity = maxCapacity;
    }
}
