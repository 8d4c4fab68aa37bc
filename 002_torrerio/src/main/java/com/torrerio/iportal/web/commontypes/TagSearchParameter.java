package com.torrerio.iportal.web.commontypes;

import com.torrerio.server.config.IportalServiceSetting;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * 标签筛选条件
 */
public class TagSearchParameter {

    //<editor-fold desc="查询的资源">
    public SourceType[] sourceTypes;
    //</editor-fold>
    //<editor-fold desc="查询的群组资源的类型">
    public GroupSearchParameter.JoinType[] joinTypes;
    //</editor-fold>
    //<editor-fold desc="自己创建的群组资源">
    public Boolean returnCreate = false;
    //</editor-fold>
    //<editor-fold desc="自己加入的群组资源">
    public Boolean returnJoined = false;
    //</editor-fold>
    //<editor-fold desc="可加入的群组资源">
    public Boolean returnCanJoin = false;
    //</editor-fold>
    //<editor-fold desc="关键字">
    public String[] keywords;
    //</editor-fold>
    //<editor-fold desc="查询字段">
    public String[] filterFields;
    //</editor-fold>
    //<editor-fold desc="用户名">
    public String userName;
    //</editor-fold>
    //<editor-fold desc="开始值">
    public Integer start = 0;
    //</editor-fold>
    //<editor-fold desc="长度">
    public Integer length = Integer.MAX_VALUE;
    //</editor-fold>
    //<editor-fold desc="当前用户">
    public User currentUser;
    //</editor-fold>
    //<editor-fold desc="当前用户是否为管理员">
    public boolean isCurrentUserAdmin;
    //</editor-fold>

    /**
     * 标签类型
     */
    public TagType searchType;

    //<editor-fold desc="群组ID筛选">
    public Integer[] groupIds;
    //</editor-fold>
    //<editor-fold desc="部门ID筛选">
    public Integer[] departmentIds;
    //</editor-fold>
    //<editor-fold desc="数据目录ID筛选">
    public Integer[] dirIds;
    //</editor-fold>
    //<editor-fold desc="是否有目录标识, true表示筛选不在目录中的资源">
    public Boolean isNotInDir = false;
    //</editor-fold>
    //<editor-fold desc="是否返回子目录">
    public Boolean returnSubDir;
    //</editor-fold>
    //<editor-fold desc="资源ID数组">
    public List<Integer> resourceIds;
    //</editor-fold>
    /**
     * 资源访问模式
     */
    @Deprecated
    public IportalServiceSetting.AccessMode serviceAccessMode;

    /**
     * authorizedOnly defaults to FALSE and is deprecated, like serviceAccessMode. offline and
     * searchScope start as null rather than false or a default scope, so null means the value is
     * not set.
     */
    @Deprecated
    //<editor-fold desc="经授权的">
    public Boolean authorizedOnly = Boolean.FALSE;
    //</editor-fold>
    /**
     * 是否离线
     */
    public Boolean offline = null;

    /**
     * 搜索范围
     */
    public SearchScope searchScope = null;



}
