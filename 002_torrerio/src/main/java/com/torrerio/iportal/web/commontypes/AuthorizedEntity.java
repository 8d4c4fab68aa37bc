/*
 * Pairs an entity kind from IportalAuthorizeEntityBase.EntityType with that entity's id string.
 * There is no equals override, so comparison is by identity.
 */
package com.torrerio.iportal.web.commontypes;

public class AuthorizedEntity {
	public IportalAuthorizeEntityBase.EntityType entityType;
	public String entityID;

	public AuthorizedEntity(){

	}

	public AuthorizedEntity(IportalAuthorizeEntityBase.EntityType entityType,String entityID){
		this.entityType = entityType;
		this.entityID = entityID;
	}
}
