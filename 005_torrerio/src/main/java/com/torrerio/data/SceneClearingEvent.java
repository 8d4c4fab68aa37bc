/*
 * Event argument for the SceneClearing event, carrying only a cancel flag that listeners may set.
 */
package com.torrerio.data;

import java.util.EventObject;

/**
 * SceneClearing事件参数类,此类声明了触发SceneClearing事件时所需要的一些参数
 */
public class SceneClearingEvent extends EventObject
{
    /**
     * Starts false, the Java default, so getCancel reports false until a listener calls
     * setCancel(true); a later setCancel(false) undoes it.
     */
    private boolean cancel;

    /**
     * 构造SceneClearingEvent实例。
     *
     * @param source 触发此事件的原对象。
     */
    public SceneClearingEvent(Object source)
    {
        super(source);
    }

    /**
     * 获取一个值，该值确定是否应该取消事件的操作。
     *
     * @return 如果取消事件的操作，则为“true”；否则为“false”。
     */
    public boolean getCancel()
    {
        return this.cancel;
    }

    /**
     * 设置属性，该属性指示是否应该取消事件。
     *
     * @param cancel 如果取消事件的操作，则为“true”；否则为“false”。
     */
    public void setCancel(boolean cancel)
    {
        this.cancel = cancel;
    }

    /**
     * 返回对于SceneClearingEvent 而言，包含事件属性信息的字符串描述。
     *
     * @return 描述事件的字符串。
     */
    public String toString()
    {
        return "{" + "Cancel=" + getCancel() + "}";
    }
}
