package com.torrerio.sps.core.serializer;

import com.torrerio.sps.core.workflow.IWorkflow;

import java.util.List;

/**
 * Here serializeFrom reads a workflow and serializeTo writes one. Problems are listed by
 * getErrorMessages.
 */
public interface IWorkflowSerializer {

	/***
	 * 工作流程序列化
	 * 
	 * @return 工作流
	 */
	IWorkflow serializeFrom();

	/***
	 * 工作流程序列化
	 * 
	 * @param source 待序列化的工作流程路径(字符串)
	 * @return 工作流
	 */
	IWorkflow serializeFrom(String source);

	/***
	 * 工作流程序列化
	 * 
	 * @param target 被序列化的工作流程
	 */
	void serializeTo(IWorkflow target);

	/***
	 * 工作流程序列化
	 * 
	 * @param target     被序列化的工作流程
	 * @param targetPath 序列化后工作流程文件的存放路径
	 */
	void serializeTo(IWorkflow target, String targetPath);

	/***
	 * 错误信息
	 * 
	 * @return 错误信息列表
	 */
	List<String> getErrorMessages();

}
