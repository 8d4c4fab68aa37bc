package com.torrerio.services.dataflow.interfaces;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.dataflow.DataFlowServiceFactory;
import com.torrerio.services.dataflow.config.DataFlowInterfaceSetting;
import com.torrerio.services.dataflow.config.DataFlowServerSetting;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;

import java.util.List;

/**
 * 数据流服务管理接口。
 */
public interface DataFlowServiceServer {
	/**
	 * 设置数据流服务对象工厂。
	 * 
	 * @param factory 数据流服务对象工厂
	 */
	void setDataFlowServiceFactory(DataFlowServiceFactory factory);
	
	/**
	 * 启动所有数据流服务。
	 */
	void start();
	
	/**
	 * 停止所有数据流服务。
	 * @throws Exception
	 */
	void stop() throws Exception;

	
	/**
	 * 根据 id 获取对应的数据流服务。
	 * 
	 * @param id 数据流服务的 ID。
	 * @return 对应的数据流服务。
	 */
	ServiceInstance getService(String id);
	
	/**
	 * 返回全局的数据流服务器配置。
	 * 
	 * @return 全局的数据流服务器配置。
	 */
	DataFlowServerSetting getDataFlowServerSetting();
	
	/**
	 * 更新数据流服务器配置。
	 * 
	 * @param dataFlowServerSetting 最新的数据流服务器配置。
	 * @return 更新成功返回 <code>true</code>，否则返回 <code>false</code>。
	 */
	boolean updateDataFlowServerSetting(DataFlowServerSetting dataFlowServerSetting);
	
	/**
	 * 动态添加指定名称和地址的数据流服务。
	 * 
	 * @param name 数据流服务名称。
	 * @param address 数据流服务地址。
	 * @return 数据流服务的唯一标识。
	 */
	String addService(String name, String address);

	/**
	 * 停用指定 ID 的数据流服务，使之处于不可访问状态，直到调用 {@link #startService(String)} 进行启用。
	 * 
	 * @param serviceId 数据流服务 ID。
	 */
	void stopService(String serviceId);
	
	/**
	 * 启用指定 ID 的数据流服务。
	 * 
	 * @param serviceId 数据流服务 ID。
	 */
	void startService(String serviceId);

	/**
	 * 移除指定 ID 的数据流服务。
	 * 
	 * @param serviceId 数据流服务 ID。
	 * @return 移除成功返回 <code>true</code>，否则返回 <code>false</code>。
	 */
	boolean removeService(String serviceId);
	
	/**
	 * 列出所有数据流服务。
	 * 
	 * @return 数据流服务实例列表。
	 */
	List<ServiceInstance> listServices();
	
	
	/**
	 * 列出所有数据流服务的配置。
	 * 
	 * @return 数据流服务的配置列表。
	 */
	List<DataFlowServiceSetting> listerviceSettings();
	

	/**
	 * 列出所有数据流服务接口的配置。
	 * 
	 * @return 数据流服务接口配置列表。
	 */
	List<DataFlowInterfaceSetting> listInterfaces();
	
	
	/**
	 * 列出所有已添加到部署实例中的服务。
	 * 
	 * @return 服务配置列表。
	 */
	List<InterfaceSetting> listInterfaceSettings();
	
	/**
	 * 列出所有部署实例的信息。
	 * 
	 * @return 实例配置信息列表。
	 */
	List<InstanceInfo> listInstanceInfos();

	/**
	 * 更新指定数据流服务的配置并应用。
	 * 
	 * @param dataFlowServiceSetting 数据流服务的最新配置。
	 * @return 更新成功返回 <code>true</code>，否则返回 <code>false</code>
	 */
	boolean updateService(DataFlowServiceSetting dataFlowServiceSetting);





}
