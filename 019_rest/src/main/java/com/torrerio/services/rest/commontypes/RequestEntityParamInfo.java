/*
 * Serializable pair of a boolean flag and a map from string keys to Class objects.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.Map;

/**
 * 获取请求实体参数信息
 */
public class RequestEntityParamInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public boolean indiscerptible;
	
	public Map<String, Class> fieldMapping;
}
