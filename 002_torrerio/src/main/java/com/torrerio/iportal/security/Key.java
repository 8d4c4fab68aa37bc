/*
 * Holds one key string as a serializable credential, fixed at construction.
 */
package com.torrerio.iportal.security;

import java.io.Serializable;

/**
 * 轻量级身份凭证。
 * */
public class Key implements Serializable{
	private static final long serialVersionUID = -6170101328201638842L;
	
	public final String value;
	
	public Key(String value){
		this.value = value;
	}
}
