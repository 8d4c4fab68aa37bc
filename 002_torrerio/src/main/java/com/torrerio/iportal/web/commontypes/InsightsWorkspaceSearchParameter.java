/*
 * Search criteria for data analysis workspaces, adding a sort key and an array of filter fields to
 * ResourceSearchParameter. An instance can be built empty or from an existing
 * ResourceSearchParameter, and in both cases the two added fields start null. equals and hashCode
 * chain to the parent's versions, then compare orderBy and the filterFields array by content.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 数据分析搜索参数
 *
 */
public class InsightsWorkspaceSearchParameter extends ResourceSearchParameter {

    private static final long serialVersionUID = -6393330892108191699L;


    /**
     * 数据分析工作空间排序字段
     */
    public InsightsOrderBy               orderBy;

    /**
     * 数据分析工作空间过滤字段
     */
    public FilterField[]        filterFields;

    /**
     * 全局中心数据分析工作空间排序字段
     */
    public enum InsightsOrderBy {


        /**
         * 数据分析工作空间名称
         */
        NAME,
        /**
         * 数据分析工作空间创建者
         */
        USERNAME,
        /**
         * 数据分析工作空间创建时间
         */
        CREATETIME,
        /**
         * 数据分析工作空间创建者昵称
         */
        NICKNAME,
        /**
         * 数据分析工作空间更新时间
         */
        UPDATETIME,
        /**
         * 数据分析工作空间访问次数
         */
        VISITCOUNT
    }

    /**
     * 搜索过滤属性枚举
     */
     public enum FilterField {
         /**
          * 数据分析工作空间名称
          */
         NAME,
         /**
          * 数据分析工作空间创建者
          */
         USERNAME,
         /**
          * 数据分析工作空间创建者昵称
          */
         NICKNAME
     }

    /**
     * 默认构造函数
     */
    public  InsightsWorkspaceSearchParameter(){
        super();
    }
    /**
     * 从ResourceSearchParameter对象拷贝构造
     * @param webAppSearchParameter 搜索实体
     */
    public InsightsWorkspaceSearchParameter(ResourceSearchParameter webAppSearchParameter){
        // Delegates entirely to the parent copy constructor. Even when the argument is itself an
        // InsightsWorkspaceSearchParameter, its orderBy and filterFields are not carried over.
        super(webAppSearchParameter);
    }






    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        InsightsWorkspaceSearchParameter that = (InsightsWorkspaceSearchParameter) o;

        // filterFields is compared element by element in order, so {NAME, NICKNAME} and {NICKNAME,
        // NAME} count as different.
        return new EqualsBuilder()
                .appendSuper( super.equals( o ) )
                .append( orderBy, that.orderBy )
                .append( filterFields, that.filterFields )
                .isEquals();
    }

    @Override
    public int hashCode() {
        // The seeds are odd, as HashCodeBuilder requires, and fields are appended in the same
        // order that equals compares them.
        return new HashCodeBuilder( 1263295399, 1325788875 )
                .appendSuper( super.hashCode() )
                .append( orderBy )
                .append( filterFields )
                .toHashCode();
    }


}
