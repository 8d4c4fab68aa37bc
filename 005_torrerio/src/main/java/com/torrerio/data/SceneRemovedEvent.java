package com.torrerio.data;

import java.util.EventObject;

/**
 * SceneRemoved事件参数类,此类声明了触发SceneRemoved事件时所需要的一些参数
 */
public class SceneRemovedEvent extends EventObject
{
    /**
     * The "" default is always overwritten by the constructor. A null name stays null and prints
     * as "SceneName=null".
     */
    private String sceneName = "";

    /**
     * 构造SceneRemovedEvent类。
     * @param source 触发此事件的原对象。
     * @param name 场景的名称。
     */
    public SceneRemovedEvent(Object source, String name)
    {
        super(source);
        this.sceneName = name;
    }

    /**
     * 获取被移除场景的名称。
     *
     * @return 场景的名称。
     */
    public String getSceneName()
    {
        return sceneName;
    }

    /**
     * 返回对于SceneRemovedEvent而言，包含事件属性信息的字符串描述。
     *
     * @return 描述事件的字符串。
     */
    public String toString()
    {
        return "{" + "SceneName=" + getSceneName() + "}";
    }
}
