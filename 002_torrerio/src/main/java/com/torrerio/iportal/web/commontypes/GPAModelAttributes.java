package com.torrerio.iportal.web.commontypes;

/**
 * Base info plus id, owner name, update time and check status.
 */
public class GPAModelAttributes extends GPAModelBaseInfo {
    public Long updateTime;
    public Integer id;
    public String userName;
    public CheckStatus checkStatus;
}
