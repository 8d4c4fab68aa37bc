/*
 * Records a key's ID and its EncrptSpec, built from a CipherKeySetting, with a creation timestamp;
 * the copy constructor builds a new EncrptSpec and keeps the original timestamp.
 */
package com.torrerio.services.util.encryption;

import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.services.util.EncrptSpec;

import java.util.Date;

public class SecretKeyInfo
{
	public EncrptSpec encrptSpec;

	/**
	 * 密钥的id
	 */
	public String encrptKeyID;
	public String updateTime;
	
	public SecretKeyInfo( CipherKeySetting cipherSetting )
	{
		encrptSpec = new EncrptSpec( cipherSetting );
		encrptKeyID = cipherSetting.keyID;
		updateTime = new Date().toString();
	}
	
	public SecretKeyInfo( SecretKeyInfo keyInfo )
	{
		this.encrptSpec = new EncrptSpec( keyInfo.encrptSpec );
		this.encrptKeyID = keyInfo.encrptKeyID;
		this.updateTime = keyInfo.updateTime;
	}
	
}
