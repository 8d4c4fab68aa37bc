package com.torrerio.services.util.encryption;

import com.torrerio.server.config.CipherKeySetting;

import java.util.List;
import java.util.Optional;

import javax.crypto.spec.SecretKeySpec;

/**
 * A source of keys per scenario. A provider may ignore scenarios it does not serve and return
 * empty, which leaves the lookup to the next provider.
 */
public interface SecretKeyProvider
{

	/**
	 * 加载密钥
	 *
	 * @param workKeySettings
	 * @param scenario
	 */
	void loadSecretKey( List<CipherKeySetting> workKeySettings , EncryptionScenario scenario);

	/**
	 * 卸载密钥
	 *
	 * @param workKeySettings
	 * @param scenario
	 */
	void unloadSecretKey( List<CipherKeySetting> workKeySettings , EncryptionScenario scenario );

	/**
	 * 获取密钥
	 *
	 * @param secretKeyID
	 * @param scenario
	 * @return
	 */
	Optional<SecretKeySpec> getSecretKeySpec( String secretKeyID , EncryptionScenario scenario );

	/**
	 * 获取密钥信息（包含密钥ID、密钥spec、加密算法等信息）
	 *
	 * @param secretKeyID
	 * @param scenario
	 * @return
	 */
	Optional<SecretKeyInfo> getSecretKeyInfo( String secretKeyID , EncryptionScenario scenario );
	
}
