package com.torrerio.services.rest.encoders;

import org.restlet.Request;

/**
 *  允许编码器获取原始 Restlet 请求对象的接口. 如果编码器中需要使用原始的请求信息, 则编码器需要实现本接口.
 *  
 */
public interface RestletRequestAware {
	
	/**
	 * 注入当前的 Restlet Request
	 * 
	 * @param request
	 *            当前的原始 Request
	 */
	public void setRestletRequest(Request request);
	
}
