/*
 * Ties an authorized entity to a geometry region. It is built either from ready objects or from an
 * entity type, an id and JSON text.
 */
package com.torrerio.iportal.web.commontypes;

import com.alibaba.fastjson.JSON;

public class RegionPermission {
	
	public AuthorizedEntity authorizedEntity;
	
	public com.torrerio.services.components.commontypes.Geometry region;
	
	public RegionPermission() {
	}
	
	public RegionPermission(AuthorizedEntity entity, com.torrerio.services.components.commontypes.Geometry region) {
		super();
		this.authorizedEntity = entity;
		this.region = region;
	}
	
	public RegionPermission(IportalAuthorizeEntityBase.EntityType entityType,String entityID,String spatialScopeValue){
		this.authorizedEntity = new AuthorizedEntity(entityType,entityID);
		// Parses spatialScopeValue as JSON into a Geometry with fastjson. Malformed text throws
		// from parseObject and aborts the constructor.
		this.region = JSON.parseObject(spatialScopeValue, com.torrerio.services.components.commontypes.Geometry.class);
	}

}
