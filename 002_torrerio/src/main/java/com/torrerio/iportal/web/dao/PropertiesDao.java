/*
 * Key-value property store with separate insert and update, plus isPropertyExist so a caller can
 * tell which of the two applies to a key.
 */
package com.torrerio.iportal.web.dao;

public interface PropertiesDao {
    public String selectProperty(String key);
    public boolean insertProperty(String key, String value);
    public boolean updateProperty(String key, String value);
    public boolean deleteProperty(String key);
    public boolean isPropertyExist(String key);
}
