package com.torrerio.services.dataflow.interfaces;

import com.torrerio.server.commontypes.DataFlowServiceInfo;

import javax.servlet.Servlet;

import org.eclipse.jetty.websocket.api.WebSocketListener;

/**
 * 数据流服务的业务处理接口。
 */
public interface DataFlowInterface extends Servlet {
	/**
	 * 订阅或者转发。 与同步、异步接口不同。消息分发器分配好 WS 连接之后，就指定由数据流订阅服务接口处理 WS 连接：
	 * <li>对于订阅请求，创建之后，订阅请求不再由消息分发器管理，而是由数据流订阅服务接口建立和维护；</li>
	 * <li>对于转发请求，创建之后，转发请求仍由消息分发器管理，但是要保留引用，当有消息需要转发时，直接调用转发请求的 sendMessage() 函数即可。</li>
	 * 
	 * @param dataflowSrevice 数据流服务信息
	 * @return 处理该连接的 {@link WebSocketListener}
	 */
	WebSocketListener registerConnection(DataFlowServiceInfo dataflowSrevice);
	
	/**
	 * 注册一个数据流服务器服务 (即对应的 Interface)。
	 * 
	 * @param serviceName 数据流服务名称
	 * @param serviceInstance 数据流服务
	 * @return 注册成功返回<code>ture</code>, 失败返回<code>false</code>
	 */
	boolean registerService(String serviceName, DataFlowService serviceInstance);
	
	/**
	 * 获取注册的数据流服务。
	 * 
	 * @param name 数据流服务名称
	 * @return 对应的数据流服务
	 */
	DataFlowService getService(String name);
	
	/**
	 * 移除数据流服务。
	 * 
	 * @param name 数据流服务名称
	 * @param service 数据流服务
	 * @return 移除成功返回<code>ture</code>, 失败返回<code>false</code>
	 */
	boolean removeService(String name, DataFlowService service);
	
	/**
	 * 设置接口名称。
	 * 
	 * @param interfaceName 接口名称
	 */
	public void setInterfaceName(String interfaceName); 
}
