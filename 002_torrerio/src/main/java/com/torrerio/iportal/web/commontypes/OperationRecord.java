package com.torrerio.iportal.web.commontypes;

/**
 * 操作记录
 */
public class OperationRecord {

    /**
     * Inside this class, OperationType means the nested enum below, not the package-level VIEW and
     * EDIT enum. time and isSuccess default to 0 and false.
     */
    public Integer id;

    /**
     * 操作时间
     */
    public long time;

    /**
     * 操作的类型
     */
    public OperationType type;

    /**
     * 操作是否成功
     */
    public boolean isSuccess;

    /**
     * 操作时返回的详细信息
     */
    public String detail;

    /**
     * 备注
     */
    public String comment;

    /**
     * 用户操作的类型分类
     */
    public static enum OperationType {
        /**
         * 重置ogc access count
         */
        RESET_ACCESS_COUNT,
        /**
         * 重置ogc access count 每小时
         */
        RESET_ACCESS_COUNT_HOUR,
        /**
         * 重置ogc access count 每天
         */
        RESET_ACCESS_COUNT_DAY,
        /**
         * 重置ogc access count 每月
         */
        RESET_ACCESS_COUNT_MONTH,
        /**
         * 重置ogc access count 每年
         */
        RESET_ACCESS_COUNT_YEAR;
    }
}
