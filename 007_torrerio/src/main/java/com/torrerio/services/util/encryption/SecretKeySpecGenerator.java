/*
 * Generates a fresh random secret key from a CipherKeySetting's algorithm and key length, using
 * the JCE KeyGenerator with the Bouncy Castle provider registered.
 */
package com.torrerio.services.util.encryption;

import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.services.util.LogUtil;

import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.cal10n.LocLogger;

public class SecretKeySpecGenerator
{

	protected static final LocLogger logger = LogUtil.getLocLogger(SecretKeySpecGenerator.class);
	static
	{
		Security.addProvider(new BouncyCastleProvider());
	}

	public SecretKeySpec getSecretKey( CipherKeySetting workKeySetting )
	{
		String algorithm = "AES";

		if (workKeySetting.algorithm != null)
		{
			// Only the part before '/' names the generator: 'SM4/CTR' produces an SM4 key, while
			// the full string becomes the spec's algorithm.
			algorithm = workKeySetting.algorithm.toString().split("/")[0];
		}
		
		try
		{
			KeyGenerator kg = KeyGenerator.getInstance(algorithm);
			kg.init(workKeySetting.keyLength);
			SecretKey secretKey = kg.generateKey();

			return new SecretKeySpec(secretKey.getEncoded(),
					workKeySetting.algorithm != null ? workKeySetting.algorithm.toString() : algorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			// An unavailable algorithm is logged and yields null.
			logger.warn("create secretKey failed", e);
		}
		return null;
	}
	
}
