package com.torrerio.data;

import java.util.EventObject;

/**
 * SceneRemoving事件参数类,此类声明了触发SceneRemoving事件时所需要的一些参数
 */
public class SceneRemovingEvent extends EventObject
{
    /**
     * No default here, so the name is whatever the constructor received, including null. It has no
     * setter.
     */
    private String sceneName;
    /**
     * Starts false, so removal goes ahead unless a handler sets it. The last setCancel call wins.
     */
    private boolean cancel;

    /**
     * 构造SceneRemovingEvent类。
     *
     * @param source    触发此事件的原对象。
     * @param sceneName 场景的名称。
     */
    public SceneRemovingEvent(Object source, String sceneName)
    {
        super(source);
        this.sceneName = sceneName;
    }

    /**
     * 获取将要移除的场景的名称。
     *
     * @return 场景的名称。
     */
    public String getSceneName()
    {
        return this.sceneName;
    }

    /**
     * 获取一个值，该值指示操作是否应要取消。
     *
     * @return 如果要取消操作，则为“true”；否则为“false”。
     */
    public boolean getCancel()
    {
        return this.cancel;
    }

    /**
     * 设置属性，该属性指示应要取消事件的操作。
     *
     * @param cancel 如果要取消操作，则为“true”；否则为“false”。
     */
    public void setCancel(boolean cancel)
    {
        this.cancel = cancel;
    }

    /**
     * 返回对于SceneRemovingEvent 而言，包含事件属性信息的字符串描述。
     *
     * @return 描述事件的字符串。
     */
    public String toString()
    {
        // Cancel is printed before the name, e.g. "{Cancel=false,SceneName=Scene1}".
        return "{" + "Cancel=" + getCancel() + "," + "SceneName=" + getSceneName() + "}";
    }
}
