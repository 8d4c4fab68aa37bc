/*
 * Adds management of the provider list to key lookup: providers are loaded by class name, added as
 * instances, or unloaded.
 */
package com.torrerio.services.util.encryption;

import java.util.List;

public interface SecretKeyManager extends SecretKeyProvider
{
	/**
	 * 初始化外部密钥提供者
	 *
	 * @param supplierPackageName 外部密钥提供者类名称
	 */
	void loadKeyProviders( List<String> supplierPackageName );

	/**
	 * 添加外部密钥提供者
	 */
	void addKeyProviders( List<ServiceKeyProvider> supplierProvider );
	
	/**
	 * 卸载外部密钥提供者
	 */
	void unloadKeyProviders();

}
