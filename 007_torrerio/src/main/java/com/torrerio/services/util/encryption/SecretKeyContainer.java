/*
 * Stores secret keys together with their info; keys are looked up and removed by key ID, and
 * removal returns a boolean.
 */
package com.torrerio.services.util.encryption;

import javax.crypto.spec.SecretKeySpec;

/**
 * 密钥缓存类
 *
 */
public interface SecretKeyContainer
{

	SecretKeySpec getSecretKey( String keyID );
	
	SecretKeyInfo getSecretKeyInfo( String keyID );
	
	void putSecretKey( SecretKeyInfo secretKeyInfo, SecretKeySpec secretKey );

	boolean removeSecretKey( String keyID );
	
}
