package com.torrerio.sps.core.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

/**
 * 分组对象用户信息接口
 *
 */
public interface IGroupUI {

    String getId();

    void setId(String id);

    String getTitle();

    void setTitle(String title);

    /**
     * 判断指定Group对象是否折叠.
     *
     * @return 如果group为折叠状态，则返回true;否则返回false.
     */
    boolean isCollapsed();

    /**
     * The collapsed flag decides which bounds apply: the rectangle while the group is expanded,
     * the collapsed size while it is collapsed.
     */
    void setCollapsed(boolean collapsed);

    /**
     * 判断是否能连线.
     *
     * @return 可以连线，则返回true;否则返回false.
     */
    boolean isConnectable();

    void setConnectable(boolean connectable);

    /**
     * 获取分组信息的矩形对象
     *
     * @return 分组矩形
     */
    Rectangle getRectangleBounds();

    void setRectangleBounds(Rectangle bounds);

    /**
     * 获取关闭状态的分组大小
     * @return 关闭状态的分组信息
     */
    Dimension getCollapsedBounds();

    /**
     * Only a width and height are kept for the collapsed state; no position is stored with it.
     */
    void setCollapsedBounds(Dimension bounds);

    /**
     * 获取分组元素 ID.
     *
     * @return the items
     */
    List<String> getItems();

    /**
     * 设置分组元素 ID.
     *
     * @param items the items
     */
    void setItems(List<String> items);
}
