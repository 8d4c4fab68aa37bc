/*
 * Serializable holder that pairs a parameter object with its result object, both public and of any
 * type.
 */
package com.torrerio.services.rest;

import java.io.Serializable;

public class ParamResultEntity implements Serializable {
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Param Object
	 */
	public Object arithParamObj;
	/**
	 * Result Object
	 */
	public Object arithResultObj;

}
