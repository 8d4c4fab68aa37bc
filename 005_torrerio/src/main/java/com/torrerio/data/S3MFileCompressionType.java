/*
 * Chooses whether a saved S3M file is written uncompressed (0) or as zip (1). Each constant uses
 * the same number for value and ugcValue.
 */
package com.torrerio.data;

/**
 * <p>S3M压缩类型。
 * <p>S3M压缩类型用来设置保存的S3M是否为压缩文件。
 */
public class S3MFileCompressionType extends Enum{
	private  S3MFileCompressionType(int value, int ugcValue) {
	    super(value, ugcValue);
	  }
	
	  /**
	   * 保存的S3M为解压缩文件。
	   */
	  public final static S3MFileCompressionType NONE = new S3MFileCompressionType(0, 0);
	
	  /**
	   * 保存的S3M为zip压缩文件。
	   */
	  public final static S3MFileCompressionType ZIP = new S3MFileCompressionType(1, 1);
}
