package com.torrerio.data;

import java.util.EventObject;

/**
 * SceneRenaming事件参数类,此类声明了触发SceneRenaming事件时所需要的一些参数
 */
public class SceneRenamingEvent extends EventObject
{
    /**
     * Both names are fixed at construction with no setters. Handlers can veto the rename but
     * cannot change the new name.
     */
    private String oldName = "";
    private String newName = "";
    /**
     * The explicit false matches the Java default. The rename goes ahead unless a handler sets it,
     * and the last setCancel call wins.
     */
    private boolean cancel = false;

    /**
     * 构造SceneRenamingEvent类。
     *
     * @param source   触发源的初始值。
     * @param oldName 这是需要重命名的场景的初始名称。
     * @param newName 这是需要重命名的新名称。
     */
    public SceneRenamingEvent(Object source, String oldName, String newName)
    {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * 获取初始名称。
     *
     * @return 场景的初始名称。
     */
    public String getOldName()
    {
        return this.oldName;
    }

    /**
     * 获取操作之后的名称。
     *
     * @return 场景的新名称。
     */
    public String getNewName()
    {
        return this.newName;
    }

    /**
     * 获取用于判断重命名操作是否应要取消的属性。
     *
     * @return 如果要取消操作，则为“true”；否则为“false”。
     */
    public boolean getCancel()
    {
        return this.cancel;
    }

    /**
     * 设置属性，该属性指示是否应要取消事件的重命名操作。
     *
     * @param cancel 如果要取消操作，则为“true”；否则为“false”。
     */
    public void setCancel(boolean cancel)
    {
        this.cancel = cancel;
    }

    /**
     * 返回对于SceneRenamingEvent 而言，包含事件属性信息的字符串描述。
     *
     * @return 描述事件的字符串。
     */
    public String toString()
    {
        // Prints Cancel first, then OldName and NewName, e.g. "{Cancel=true,OldName=A,NewName=B}".
        return "{" + "Cancel=" + getCancel() + "," + "OldName=" + getOldName() + "," + "NewName=" + getNewName() + "}";
    }
}
