package com.torrerio.services.util.encryption;

/**
 * 加密场景
 *  加密场景来区分加密秘钥
 *
 */
public enum  EncryptionScenario
{

	/**
	 * Token加密场景
	 */
	ServiceToken,

	/**
	 * 敏感配置加密场景
	 */
	SensitiveConfiguration,

	/**
	 * 服务数据加密场景
	 */
	ServiceData
}
