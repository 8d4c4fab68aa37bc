package com.torrerio.data;

import java.util.EventObject;

/**
 * SceneCleared事件参数类,此类声明了触发SceneCleared事件时所需要的一些参数
 */
public class SceneClearedEvent extends EventObject
{
    /**
     * Fixed at construction with no setter. It holds the number of scenes left after clearing,
     * e.g. 0 when every scene was removed.
     */
    private int count;

    /**
     * 构造SceneClearedEvent类。
     *
     * @param source 触发此事件的原对象。
     * @param count  场景集合清空后，还剩余场景的数量。
     */
    public SceneClearedEvent(Object source, int count)
    {
        super(source);
        this.count = count;
    }

    /**
     * 获取在工作空间中剩余场景的数量。
     *
     * @return 场景数量。
     */
    public int getCount()
    {
        return count;
    }

    /**
     * 返回对于 SceneClearedEvent 而言，包含事件属性信息的字符串描述。
     *
     * @return 描述事件的字符串。
     */
    public String toString()
    {
        return "{" + "Count=" + getCount() + "}";
    }
}
