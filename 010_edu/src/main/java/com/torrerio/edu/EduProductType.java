/*
 * Lists the products that can be licensed, each paired with the id string that apply sends as
 * productId.
 */
package com.torrerio.edu;

/**
 * 申请产品类型
 */
public enum EduProductType {

    /**
     * 服务器产品
     */
    ISERVER("10009"),

    /**
     * Portal产品
     */
    IPORTAL("20009"),

    /**
     * 管理云产品
     */
    IMANAGER("30009"),

    /**
     * 边缘云产品
     */
    IEDGE("40009"),

    /**
     * 桌面产品
     */
    IDESKTOP("50009"),

    /**
     * 组件包产品
     */
    IOBJECTS("60009");
    

    private String id;

    EduProductType(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
