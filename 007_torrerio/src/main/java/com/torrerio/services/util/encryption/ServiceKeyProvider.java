/*
 * Holds randomly generated keys for the ServiceData scenario only, in a SecretKeyContainer that
 * defaults to an in-memory one. loadSecretKey fills in a default key length, generates a new key
 * for each setting and stores it with its SecretKeyInfo. The getters read the container, and
 * unloadSecretKey removes keys by ID. Calls for any other scenario do nothing or return empty.
 */
package com.torrerio.services.util.encryption;

import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.services.util.encryption.impl.MemorySecretKeyContainer;

import java.util.List;
import java.util.Optional;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class ServiceKeyProvider implements SecretKeyProvider
{
	private SecretKeyContainer keyContainer;

	/**
	 * Create a key provider with default memory container.
	 */
    public ServiceKeyProvider() {
		keyContainer = new MemorySecretKeyContainer();
	}

	/**
	 * Create a key provider with given container.
	 * @param secretKeyContainer
	 */
	public ServiceKeyProvider(SecretKeyContainer secretKeyContainer) {
		keyContainer = secretKeyContainer;
	}

	@Override
	public void loadSecretKey( List<CipherKeySetting> workKeySettings, EncryptionScenario scenario ) 
	{
		if( workKeySettings == null || scenario != EncryptionScenario.ServiceData )
		{
			return;
		}

		SecretKeySpecGenerator specGenerator = new SecretKeySpecGenerator();
		for( CipherKeySetting keySetting : workKeySettings )
		{
			CipherKeySetting keySetting1 = withDefaultKeyLength(keySetting);
			// Each load generates a new random key, so loading the same ID again produces a
			// different key from the one generated before.
			keyContainer.putSecretKey( new SecretKeyInfo( keySetting1 ), specGenerator.getSecretKey( keySetting1));
		}

	}

	@Override
	public void unloadSecretKey( List<CipherKeySetting> workKeySettings, EncryptionScenario scenario ) 
	{
		if( workKeySettings == null || scenario != EncryptionScenario.ServiceData )
		{
			return;
		}
		
		for( CipherKeySetting keySetting : workKeySettings )
		{
			keyContainer.removeSecretKey( keySetting.keyID );
		}
	}

	@Override
	public Optional<SecretKeySpec> getSecretKeySpec( String secretKeyID, EncryptionScenario scenario ) 
	{
		// A blank ID returns empty without touching the container, and a missing key also gives
		// empty through ofNullable.
		if( StringUtils.isNotBlank( secretKeyID ) 
			&& scenario == EncryptionScenario.ServiceData )
		{
			return Optional.ofNullable( keyContainer.getSecretKey( secretKeyID ));
		}
		return Optional.empty();
	}

	@Override
	public Optional<SecretKeyInfo> getSecretKeyInfo( String secretKeyID, EncryptionScenario scenario ) 
	{
		if( StringUtils.isNotBlank( secretKeyID ) 
			&& scenario == EncryptionScenario.ServiceData )
		{
			return Optional.ofNullable( keyContainer.getSecretKeyInfo(secretKeyID));
		}
		return Optional.empty();
	}


	/**
	 * Works on the result of copy() and sets the default there. A keyLength of 0 becomes 128 when
	 * the algorithm starts with 'SM4' (e.g. 'SM4/CTR') and 256 otherwise, including for a null
	 * algorithm.
	 */
	private CipherKeySetting withDefaultKeyLength(CipherKeySetting keySetting) {
		CipherKeySetting newKey = keySetting.copy();
		// 未指定密钥长度时：SM4 用 128 位，其它用 256 位
		if (newKey.keyLength == 0){
			if (StringUtils.startsWith(newKey.algorithm, "SM4")){
				newKey.keyLength = 128;
			}
			else {
				newKey.keyLength = 256;
			}
		}
		return newKey;
	}

}
