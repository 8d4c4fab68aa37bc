package com.torrerio.services.util.encryption;

import com.torrerio.server.config.AlgorithmSetting;
import com.torrerio.server.config.CipherKeySetting;

import java.util.List;
import java.util.Optional;

/**
 * 加密解密算法管理类
 *
 */
public interface CipherManager
{

    /**
     * 加密解密算法实现
     * @param settings
     */
	void loadAlgorithmImpl( List<AlgorithmSetting> settings );

	/**
	 * 解绑算法实现
	 */
	void unloadAlgorithmImpls();


    /**
     * 加载密钥配置
     * @param settings
     */
    void loadCipher( List<CipherKeySetting> settings, EncryptionScenario scenario);

    /**
     * 获取加密实现类
     * @param encryptKeyID
     * @return
     */
    Optional<Cipher> getCipher(String encryptKeyID, EncryptionScenario scenario );

}
