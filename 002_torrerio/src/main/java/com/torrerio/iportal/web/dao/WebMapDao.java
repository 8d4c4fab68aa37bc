package com.torrerio.iportal.web.dao;

/**
 * Loads, saves and removes a map content string keyed by an integer id.
 */
public interface WebMapDao {
	
	public String load(Integer id);
	
	public void save(Integer id, String content);
	
	public void remove(Integer id);
}
