package com.torrerio.services.dataflow.interfaces;

import com.torrerio.server.commontypes.DataFlowServiceInfo;
import com.torrerio.services.dataflow.config.DataFlowServiceMetaData;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.ietf.geojson.Feature;

import javax.servlet.Servlet;

import org.eclipse.jetty.websocket.api.WebSocketListener;

/**
 * A Servlet that also hands out WebSocket listeners: generateBroadcastConnection for the
 * forwarding side and generateSubscribeConnection for each subscriber. broadcast takes an array of
 * GeoJSON features. setWSPort and setSSL describe the WebSocket endpoint that getWSPort and isSSL
 * report.
 */
public interface DataFlowService extends Servlet {
	/**
	 * 清理资源
	 */
	@Override
	void destroy();

	/**
	 * 返回一个转发者连接 ({@link WebSocketListener})
	 * @return {@link WebSocketListener}
	 */
	WebSocketListener generateBroadcastConnection();
	
	/**
	 * 返回一个订阅连接 ({@link WebSocketListener})
	 * @param dataflowService 数据流服务信息
	 * @return {@link WebSocketListener}
	 */
	WebSocketListener generateSubscribeConnection(DataFlowServiceInfo dataflowService);
	
	/**
	 * 设置数据流服务配置
	 * @param dataFlowServiceSetting {@link DataFlowServiceSetting}
	 */
	void setServiceSetting(DataFlowServiceSetting dataFlowServiceSetting);
	
	/**
	 * 转发消息
	 * @param message 要转发的消息
	 */
	void broadcast(Feature[] message);
	
	/**
	 * 获取数据流服务的元信息.(除了配置信息外的其它信息)
	 * @return 数据流服务的元信息{@link DataFlowServiceMetaData}
	 */
	DataFlowServiceMetaData getServiceMetaData();

	/**
	 * 设置数据流服务使用的websocket端口
	 * @param port 端口
	 */
	void setWSPort(int port);

	/**
	 * 获取websocket监听的端口
	 * @return int 端口
	 */
	int getWSPort();

	/**
	 * 设置是否使用ssl
	 * @param ssl
	 */
	void setSSL(boolean ssl);


	/**
	 * 获取服务是否使用的是https协议
	 * @return true: 使用ssl(https)， false: 非ssl
	 */
	boolean isSSL();

}
