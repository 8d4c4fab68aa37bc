/*
 * Mutable holder for one group on the canvas: its id, title, collapsed and connectable flags,
 * expanded rectangle, collapsed size and member element ids. With no constructor, the reference
 * fields start null and both flags false until the setters run.
 */
package com.torrerio.sps.core.ui.impls;

import com.torrerio.sps.core.ui.IGroupUI;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class DefaultGroupUI implements IGroupUI {
    private String groupId;

    /**
     * Group 显示的名称
     */
    private String title;

    /**
     * Group 范围内的对象是否展开，isCollapsed为false时，展开
     */
    private boolean collapsed;

    /**
     * Group 是否可以连线，isConnectable为true 时，可以连线
     */
    private boolean connectable;

    /**
     * 当isCollapsed为false展开时，圈中的区域，范围由顶点、宽和高表示
     */
    private Rectangle rectangleBounds;

    /**
     * 当collapsed为true折叠时，表示占位区域,范围由顶点、宽和高表示
     */
    private Dimension collapsedBounds;

    /**
     * Null until setItems is called; after that it holds this object's own copy of the caller's
     * list.
     */
    private List<String> items;

    @Override
    public String getId() {
        return groupId;
    }

    @Override
    public void setId(String id) {
        this.groupId = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean isCollapsed() {
        return collapsed;
    }

    @Override
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    @Override
    public boolean isConnectable() {
        return connectable;
    }

    @Override
    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    @Override
    public Rectangle getRectangleBounds() {
        return rectangleBounds;
    }

    @Override
    public void setRectangleBounds(Rectangle rectangleBounds) {
        // Stores the Rectangle reference without copying, so later changes the caller makes to
        // that object show here.
        this.rectangleBounds = rectangleBounds;
    }

    @Override
    public Dimension getCollapsedBounds() {
        return collapsedBounds;
    }

    @Override
    public void setCollapsedBounds(Dimension collapsedBounds) {
        this.collapsedBounds = collapsedBounds;
    }

    @Override
    public List<String> getItems() {
        // Returns the stored list itself, so adding or removing through it changes the group's
        // members.
        return items;
    }

    @Override
    public void setItems(List<String> items) {
        // Copying keeps later changes to the caller's list from reaching the group; a null
        // argument throws NullPointerException from the ArrayList constructor.
        this.items = new ArrayList<>(items);
    }
}
