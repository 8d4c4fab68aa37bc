/*
 * Root JAX-RS resource that passes requests under "/" to a single StructureddataResource
 * sub-resource. The field is created inline and is overwritten when Spring autowires this bean.
 */
package com.torrerio.iportal.structureddata.rest;

import com.torrerio.iportal.structureddata.rest.resources.StructureddataResource;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/")
public class StructureddataIndexResource {

	@Autowired 
	StructureddataResource structureddataResource = new StructureddataResource();

	@Path("/")
	public StructureddataResource getStructureddataResource() {
		return structureddataResource;
	}

}
