/*
 * Plain mutable record of one element's placement on the canvas: the element id given to the
 * constructor plus x, y, width and height.
 */
package com.torrerio.sps.core.ui.impls;

import com.torrerio.sps.core.ui.IItemUI;

/**
 * 默认前端UI元素信息.
 *
 */
public class DefaultItemUI implements IItemUI {

    /**
     * 元素 ID
     */
    private String itemId;

    /**
     * 元素 X 坐标
     */
    private int x;

    /**
     * 元素 Y 坐标
     */
    private int y;

    /**
     * 控件宽
     */
    private int width;

    /**
     * 控件高.
     */
    private int height;

    /**
     * Position and size start at 0 and are never checked, so zero or negative values are stored as
     * given.
     */
    public DefaultItemUI(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public void setItemId(String itemId) {
        // DefaultWorkflowUI.addItem checks for duplicate ids only at insertion, so an id changed
        // here later is not rechecked.
        this.itemId = itemId;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }
}
