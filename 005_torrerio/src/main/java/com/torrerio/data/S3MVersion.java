/*
 * Enumerates the S3M versions a save can target. Each constant passes its number twice, so value
 * and ugcValue match, and the private constructor allows no other versions.
 */
package com.torrerio.data;

/**
 * S3M 版本枚举类。
 * 可以通过该枚举设置保存S3M时的版本。
 */
public class S3MVersion  extends Enum{
	 private S3MVersion(int value, int ugcValue) {
		    	super(value, ugcValue);
	 }
	 public final static S3MVersion VERSION_10 = new S3MVersion(10, 10);
	 public final static S3MVersion VERSION_20 = new S3MVersion(20, 20);
	 public final static S3MVersion VERSION_30 = new S3MVersion(30, 30);
	 public final static S3MVersion VERSION_301 = new S3MVersion(301, 301);
}
