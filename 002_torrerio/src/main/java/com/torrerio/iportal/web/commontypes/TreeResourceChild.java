/*
 * One node of a tree listing, and hasChild is false unless set.
 */
package com.torrerio.iportal.web.commontypes;

public class TreeResourceChild {
    /**
     * 子id（父目录中的子目录）
     */
    public String id;

    public boolean hasChild = false;

    /**
     * 具体用法见各组件
     */
    public Object extensions;
}
