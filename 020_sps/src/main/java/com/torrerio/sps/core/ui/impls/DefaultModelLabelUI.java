/*
 * Mutable holder for one model label's id, position and size on the canvas, filled entirely
 * through setters.
 */
package com.torrerio.sps.core.ui.impls;

import com.torrerio.sps.core.ui.IModelLabelUI;

public class DefaultModelLabelUI implements IModelLabelUI {

    /**
     * Null until setId is called; DefaultWorkflowUI.addModelLabel uses this id to skip duplicate
     * labels.
     */
    private String labelId;
    /**
     * Coordinates and size default to 0 and are stored without range checks.
     */
    private int x;
    private int y;
    /**
     * 标签宽度
     */
    private int width;
    private int height;

    @Override
    public String getId() {
        return labelId;
    }

    @Override
    public void setId(String id) {
        this.labelId = id;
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
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }
}
