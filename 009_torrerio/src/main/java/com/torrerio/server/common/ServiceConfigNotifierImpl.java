/*
 * Implements the configuration writer interface without storing anything. Each add, update or
 * remove call becomes a ServiceConfigMessage sent through MQClient, carrying only the setting's
 * name, the operation and the service type. Receivers have to obtain the full setting by other
 * means. Every method returns whether the message was handed to the client without a
 * MessageException.
 */
package com.torrerio.server.common;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.OperationType;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServiceConfigWriter;
import com.torrerio.server.config.ServiceStorageOperation;
import com.torrerio.server.config.ServiceType;

public class ServiceConfigNotifierImpl implements ServiceConfigWriter {
	/**
	 * All notifications go through this one client, which is set in the constructor and never
	 * replaced.
	 */
	private MQClient mqClient;

	public ServiceConfigNotifierImpl(MQClient mqClient) {
		this.mqClient = mqClient;
	}

	@Override
	public boolean addComponentSetting(ComponentSetting componentSetting) {
		// Only the name is sent; the other fields of componentSetting are not part of the message.
		return this.sendOperation(componentSetting.name, OperationType.ADD, ServiceType.Component);
	}

	@Override
	public boolean updateComponentSetting(String oldName, ComponentSetting componentSetting) {
		// Update methods send the old name, e.g. renaming component a to b sends name a with
		// UPDATE and Component, and the new name b is not in the message.
		return this.sendOperation(oldName, OperationType.UPDATE, ServiceType.Component);
	}

	@Override
	public boolean removeComponentSetting(String componentSettingName) {
		return this.sendOperation(componentSettingName, OperationType.DELETE, ServiceType.Component);
	}

	@Override
	public boolean addComponentSettingSet(ComponentSettingSet componentSettingSet) {
		// Sets use their own ServiceType, so the same name used for a component and a component
		// set produces distinguishable messages.
		return this
				.sendOperation(componentSettingSet.name, OperationType.ADD, ServiceType.ComponentSet);
	}

	@Override
	public boolean updateComponentSettingSet(String oldName, ComponentSettingSet componentSettingSet) {
		return this.sendOperation(oldName, OperationType.UPDATE, ServiceType.ComponentSet);
	}

	@Override
	public boolean removeComponentSettingSet(String componentSettingSetName) {
		return this.sendOperation(componentSettingSetName, OperationType.DELETE, ServiceType.ComponentSet);
	}

	@Override
	public boolean addProviderSetting(ProviderSetting providerSetting) {
		return this.sendOperation(providerSetting.name, OperationType.ADD, ServiceType.Provider);
	}

	@Override
	public boolean updateProviderSetting(String oldName, ProviderSetting providerSetting) {
		return this.sendOperation(oldName, OperationType.UPDATE, ServiceType.Provider);
	}

	@Override
	public boolean removeProviderSetting(String providerSettingName) {
		return this.sendOperation(providerSettingName, OperationType.DELETE, ServiceType.Provider);
	}

	@Override
	public boolean addProviderSettingSet(ProviderSettingSet providerSettingSet) {
		return this
				.sendOperation(providerSettingSet.name, OperationType.ADD, ServiceType.ProviderSet);
	}

	@Override
	public boolean updateProviderSettingSet(String oldName, ProviderSettingSet providerSettingSet) {
		return this.sendOperation(oldName, OperationType.UPDATE, ServiceType.ProviderSet);
	}

	@Override
	public boolean removeProviderSettingSet(String providerSettingSetName) {
		return this.sendOperation(providerSettingSetName, OperationType.DELETE, ServiceType.ProviderSet);
	}

	@Override
	public boolean addInterfaceSetting(InterfaceSetting interfaceSetting) {
		return this.sendOperation(interfaceSetting.name, OperationType.ADD, ServiceType.Interface);
	}

	@Override
	public boolean updateInterfaceSetting(String oldName, InterfaceSetting interfaceSetting) {
		return this.sendOperation(oldName, OperationType.UPDATE, ServiceType.Interface);
	}

	@Override
	public boolean removeInterfaceSetting(String interfaceSettingName) {
		return this.sendOperation(interfaceSettingName, OperationType.DELETE, ServiceType.Interface);
	}

	/**
	 * Builds a fresh ServiceStorageOperation and Message on each call, so notifications share no
	 * state. A MessageException from sendMessage becomes false with nothing logged, and any other
	 * exception reaches the caller unchanged.
	 */
	private boolean sendOperation(String name, OperationType operation, ServiceType type) {
		ServiceStorageOperation serviceStorageOperation = new ServiceStorageOperation();
		serviceStorageOperation.name = name;
		serviceStorageOperation.operation = operation;
		serviceStorageOperation.type = type;
		Message<ServiceStorageOperation> message = new Message<>();
		message.messageEntity = serviceStorageOperation;
		message.messageType = MessageType.ServiceConfigMessage;
		try {
			// A true result only means sendMessage returned; whether any node receives or applies
			// the change is not checked here.
			this.mqClient.sendMessage(message);
			return true;
		} catch (MessageException e) {
			return false;
		}
	}
}
