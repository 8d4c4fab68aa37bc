package com.torrerio.data;

import java.util.EventObject;

/**
 * SceneRenamed事件参数类,此类声明了触发SceneRenamed事件时所需要的一些参数
 */
public class SceneRenamedEvent extends EventObject
{
    /**
     * Both "" defaults are always overwritten by the constructor, and neither name has a setter. A
     * null argument prints as "null".
     */
    private String oldName = "";
    private String newName = "";

    /**
     * 构造SceneRenamedEvent类。
     *
     * @param source   触发源的初始值。
     * @param oldName 场景在重命名前的初始名称。
     * @param newName 场景在重命名后的名称。
     */
    public SceneRenamedEvent(Object source, String oldName, String newName)
    {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * 获取重命名场景的初始名称。
     *
     * @return 场景的初始名称。
     */
    public String getOldName()
    {
        return oldName;
    }

    /**
     * 获取重命名后的名称。
     *
     * @return 场景的名称。
     */
    public String getNewName()
    {
        return newName;
    }

    /**
     * 返回对于SceneRenamedEvent而言，包含事件属性信息的字符串描述。
     *
     * @return 描述事件的字符串。
     */
    public String toString()
    {
        // Prints old then new, e.g. "{OldName=A,NewName=B}".
        return "{" + "OldName=" + getOldName() + "," + "NewName=" + getNewName() + "}";
    }
}
