/*
 * Describes a published application: owner, name, address, type, tags, permissions, screenshots,
 * contact details, review status and times kept as epoch milliseconds. equals and hashCode cover
 * the same eighteen fields in the same order, leaving out only checkUser and checkUserNick. Two
 * apps that differ only in their reviewer therefore compare equal. favoriteCount starts at 0, so a
 * fresh instance has a count rather than null.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class IportalApp {
    /**
     * 应用id
     */
    public Integer id;

    /**
     * 用户名，唯一识别用户，同时是应用拥有者
     */
    public String  userName;

    /**
     * 用户昵称
     */
    public String  nickname;

    /**
     * 应用名称
     */
    public String  appName;

    /**
     * 应用缩略图id
     */
    public String  thumbnail;

    /**
     * 应用访问路径
     */
    public String  address;

    /**
     * 应用描述
     */
    public String  description;

    /**
     * 应用类型
     */
    public AppType type;

    /**
     * 标签
     */
    public List<String>           tags;

    /**
     * 应用权限
     */
    public List<IportalAuthorizeEntity>           authorizeSetting;

    /**
     * 应用创建时间
     */
    public Long    createTime;

    /**
     * 屏幕截图
     */
    public String[]         detailImages;

    /**
     * 应用更新时间
     */
    public Long    updateTime;

    /**
     * 联系信息
     */
    public ContactInfo           contactInfo;

    /**
     * 审核状态
     */
    public CheckStatus      checkStatus;
    /**
     * 审核时间
     */
    public Long                 checkTime;

    /**
     * 审核不通过原因
     */
    public String               verifyReason;

    /**
     * 审核人
     */
    public String               checkUser;

    /**
     * 审核人昵称
     */
    public String               checkUserNick;

    /**
     * 收藏数量
     */
    public Integer                                 favoriteCount = 0;

    /**
     * Iportal应用的类型
     */
    public enum AppType {
        /**
         * Web应用
         */
        WEBAPP,
        /**
         * 手机应用
         */
        MOBILEAPP,
        /**
         * 笔记本应用
         */
        BUILDERAPP,
        /**
         * 桌面应用
         */
        PCAPP
    }

    @Override
    public int hashCode() {
        // The Commons Lang builders are named in full because the file imports only
        // java.util.List. Both seeds are odd, as HashCodeBuilder requires. A newly added field
        // must be appended both here and in equals to keep equal objects on equal hashes.
        org.apache.commons.lang3.builder.HashCodeBuilder builder = new org.apache.commons.lang3.builder.HashCodeBuilder(
                20140433, 20140435 );

        builder.append( this.id );
        builder.append( this.userName );
        builder.append( this.nickname );
        builder.append( this.appName );
        builder.append( this.thumbnail );
        builder.append( this.address );
        builder.append( this.description );
        builder.append( this.type );
        builder.append( this.tags );
        builder.append( this.authorizeSetting );
        builder.append( this.createTime );
        builder.append( this.updateTime );
        // The detailImages array is hashed by its elements, matching the element-wise comparison
        // in equals.
        builder.append( this.detailImages );
        builder.append( this.contactInfo );
        builder.append( this.checkStatus );
        builder.append( this.checkTime );
        builder.append( this.verifyReason );
        builder.append( this.favoriteCount );
        return builder.toHashCode();
    }

    @Override
    public boolean equals( Object obj ) {
        // An exact class match is required, so a subclass instance never equals an IportalApp,
        // even with identical fields.
        if ( obj == null || obj.getClass() != getClass() ) {
            return false;
        }

        if ( obj == this ) {
            return true;
        }

        IportalApp that = (IportalApp)obj;

        org.apache.commons.lang3.builder.EqualsBuilder builder = new org.apache.commons.lang3.builder.EqualsBuilder();
        builder.append( this.id, that.id );
        builder.append( this.userName, that.userName );
        builder.append( this.nickname, that.nickname );
        builder.append( this.appName, that.appName );
        builder.append( this.thumbnail, that.thumbnail );
        builder.append( this.address, that.address );
        builder.append( this.description, that.description );
        builder.append( this.type, that.type );
        // tags and authorizeSetting use List equality, so element order counts and each
        // IportalAuthorizeEntity is compared by its own equals.
        builder.append( this.tags, that.tags );
        builder.append( this.authorizeSetting, that.authorizeSetting );
        builder.append( this.createTime, that.createTime );
        builder.append( this.updateTime, that.updateTime );
        builder.append( this.detailImages, that.detailImages );
        builder.append( this.contactInfo, that.contactInfo );
        builder.append( this.checkStatus, that.checkStatus );
        builder.append( this.checkTime, that.checkTime );
        builder.append( this.verifyReason, that.verifyReason );
        // favoriteCount takes part in equality, so changing it makes the app unequal to an earlier
        // snapshot and changes its hash.
        builder.append( this.favoriteCount, that.favoriteCount );
        return builder.isEquals();
    }
}
