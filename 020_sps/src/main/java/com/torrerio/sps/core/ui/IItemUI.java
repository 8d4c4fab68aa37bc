package com.torrerio.sps.core.ui;

/**
 * 表示元素在画布中的参数信息
 *
 */
public interface IItemUI {
    /**
     * 获取元素ID
     *
     * @return 元素ID
     */
    String getItemId();

    /**
     * DefaultWorkflowUI.addItem checks this id only when the item is added, so changing it
     * afterwards can leave two items with one id.
     */
    void setItemId(String id);

    /**
     * 获取元素 X 坐标.
     *
     * @return 返回元素 X 坐标
     */
    int getX();

    void setX(int x);

    /**
     * 获取元素 Y 坐标
     *
     * @return 返回元素 Y 坐标
     */
    int getY();

    void setY(int y);

    /**
     * 获取元素的高度
     *
     * @return 元素高度
     */
    int getHeight();

    void setHeight(int height);

    /**
     * 获取元素宽度
     * @return 元素宽度
     */
    int getWidth();

    void setWidth(int width);
}
