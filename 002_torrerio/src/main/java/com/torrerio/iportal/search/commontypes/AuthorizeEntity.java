/*
 * Holds a list of user names together with one permission type string.
 */
package com.torrerio.iportal.search.commontypes;

import java.util.List;

/** 授权实体
 *
 */
public class AuthorizeEntity {

	public List<String> userNames;
	public String permissionType;

}
