package com.torrerio.data;

import java.util.EventObject;

/**
 * SceneAdded事件参数类,此类声明了触发SceneAdded事件时所需要的一些参数
 */
public class SceneAddedEvent extends EventObject
{
	/**
	 * The "" default is always overwritten by the constructor. A null name therefore stays null
	 * and prints as "SceneName=null".
	 */
	private String sceneName = "";
	/**
	 * 构造SceneAddedEvent实例。
	 * 
	 * @param source 触发此事件的原对象。
	 * @param sceneName 场景名称。
	 */
	public SceneAddedEvent(Object source, String sceneName)
	{
		super(source);
		this.sceneName = sceneName;
	}
		
	/**
	 * 获取新加入场景的名称。
	 * @return 场景名称。
	 */
	public String getSceneName()
	{
		return sceneName;
	}

	/**
     * 返回对于 SceneAddedEvent 而言，包含事件属性信息的字符串描述。
     *
     * @return 描述事件的字符串。
     */
	public String toString()
	{
		return "{" + "SceneName=" +  getSceneName() + "}";
	}
}
