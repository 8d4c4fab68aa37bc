package com.torrerio.sps.core.serializer;

/**
 * Supplies the workflow serializer; the implementation decides the storage format.
 */
public interface ISerializerFactory {

	/***
	 * 获取工作流程序列化对象
	 * 
	 * @return workflow serializer
	 */
	IWorkflowSerializer getWorkflowSerializer();
}
