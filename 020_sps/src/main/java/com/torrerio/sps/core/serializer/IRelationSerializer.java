package com.torrerio.sps.core.serializer;

import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.IWorkflow;

/**
 * Converts a relation to and from a serialized object; reading needs the owning workflow.
 */
public interface IRelationSerializer {

	/***
	 * 由序列化对象构建关系
	 * 
	 * @param from 关系所在的工作流
	 * @param object 关系的序列化对象
	 * @return 关系
	 */
	IRelation serializeFrom(IWorkflow from, Object object);

	/***
	 * 序列化关系
	 * 
	 * @param source 关系
	 * @return 关系的序列化对象
	 */
	Object serializeTo(IRelation<?> source);
}
