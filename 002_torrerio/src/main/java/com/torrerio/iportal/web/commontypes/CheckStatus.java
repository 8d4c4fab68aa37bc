package com.torrerio.iportal.web.commontypes;

/**
 * Also used for maps, services and other checked object types, not only users.
 */
public enum CheckStatus{
	/**注册用户审核通过*/
	SUCCESSFUL,
	/**注册用户审核未通过*/
	FAILED,
	/**注册用户未审核*/
	UNCHECKED,
	/**注册用户审核锁住*/
	LOCKED
}
