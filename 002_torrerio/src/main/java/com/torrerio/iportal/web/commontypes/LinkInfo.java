package com.torrerio.iportal.web.commontypes;

/**
 * Describes a link by its href, rel, type and title. Each setter returns this so calls can chain,
 * e.g. new LinkInfo().setHref(h).setRel(r).
 */
public class LinkInfo {
	public String href;
	public String rel;
	public String type;
	public String title;

	
	public LinkInfo setHref(String obj){
		this.href = obj;
		return this;
	}
	
	public LinkInfo setRel(String obj){
		this.rel = obj;
		return this;
	}
	
	public LinkInfo setType(String obj){
		this.type = obj;
		return this;
	}
	
	public LinkInfo setTitle(String obj){
		this.title = obj;
		return this;
	}
}
