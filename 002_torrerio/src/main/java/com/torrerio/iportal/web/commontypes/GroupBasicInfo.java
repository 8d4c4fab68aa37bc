/*
 * Holds the basic description of a share group, without its resources, as public fields; creation
 * and update times are stored as epoch milliseconds in Long fields. getCreateDate and
 * getUpdateDate turn those numbers into java.util.Date on demand, so callers can read either form
 * without a second stored value. The class defines no equals or hashCode of its own.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 *
 * 获取分享组基本信息，包括分享组名称、创建者、创建时间等,
 * 接口返回中不包括分享组分享的资源
 *
 */
public class GroupBasicInfo implements Serializable {


    private static final long serialVersionUID = 1L;
    /**
     * 分享组Id
     */
    public Integer id;
    /**
     * 分享组名称
     */
    public String groupName;

    /**
     * 分享组logo
     */
    public String icon;

    /**
     * 标识分享组的激活状态
     */
    public Boolean isEnabled = true;
    /**
     * 标识分享组的是否为公有组
     */
    public Boolean isPublic = true;
    /**
     * 分享组的描述
     */
    public String description;
    /**
     * 分享组资源分享者的角色
     */
    public GroupRole resourceSharer;

    /**
     * 是否需要审核
     */
    public Boolean isNeedCheck = true;



    /**
     * 分享组创建者
     */
    public String creator;

    /**
     * 分享组创建者昵称
     */
    public String nickname;

    /**
     * 分享组的标签
     */
    public transient List<String> tags;

    /**
     * 分享组的创建时间
     */
    public Long   createTime;
    /**
     * 分享组的更新时间
     */
    public Long   updateTime;

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * Builds a new Date from createTime on each call, so changing the returned Date leaves the
     * stored millis untouched. It returns null while createTime is unset; createTime 1000 gives a
     * Date one second after the epoch.
     */
    public Date getCreateDate() {
        Date date = null;

        if ( createTime != null ){
            date = new Date(createTime);
        }

        return date;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    /**
     * Does the same conversion for updateTime, and a null time stays null rather than becoming the
     * epoch.
     */
    public Date getUpdateDate() {
        Date date = null;

        if ( updateTime != null ){
            date = new Date(updateTime);
        }

        return date;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
