package com.torrerio.sps.core.serializer;

import com.torrerio.sps.core.workflow.IRelation;

/**
 * 关系序列化接口实例的工厂接口
 *
 */
public interface IRelationSerializerFactory {
	/**
	 * 创建关系序列化接口实例
	 * 
	 * @param target 待序列化的关系
	 * @return 关系序列化接口实例
	 */
	IRelationSerializer create(IRelation target);
}
