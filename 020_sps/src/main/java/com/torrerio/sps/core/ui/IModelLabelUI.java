package com.torrerio.sps.core.ui;

/**
 * 表示模型中水印标签的属性信息接口，提供获取标签唯一标识以及该标签在画布中的坐标信息和尺寸信息。
 *
 */
public interface IModelLabelUI {

    /**
     * 获取标签 ID
     *
     * @return 返回标签 ID
     */
    String getId();

    /**
     * DefaultWorkflowUI.addModelLabel compares this id and rejects a later label whose id matches
     * one already held.
     */
    void setId(String id);

    /**
     * 获取标签 X 坐标
     *
     * @return 返回标签 X 坐标
     */
    int getX();

    void setX(int x);

    /**
     * 获取标签 Y 坐标
     *
     * @return 返回标签 Y 坐标
     */
    int getY();

    void setY(int y);

    /**
     * 获取标签宽度
     *
     * @return 返回标签宽度
     */
    int getWidth();

    void setWidth(int width);

    /**
     * 获取标签高度
     *
     * @return 返回标签高度
     */
    int getHeight();

    void setHeight(int height);
}
