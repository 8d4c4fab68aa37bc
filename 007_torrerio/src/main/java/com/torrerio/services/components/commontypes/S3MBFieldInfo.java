/*
 * Plain serializable record of one S3MB model field's name, type, size, alias and required flag.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 
 * S3MB模型字段的描述
 *
 */
public class S3MBFieldInfo implements Serializable  {

	private static final long serialVersionUID = 1L;
	
	public String name;
	
	public String type;
	
	public int size;
	
	public String alias;
	
	public boolean isRequired;
}
