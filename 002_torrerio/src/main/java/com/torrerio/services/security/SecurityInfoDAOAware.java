/*
 * Interface through which an implementer receives a SecurityInfoDAO.
 */
package com.torrerio.services.security;

public interface SecurityInfoDAOAware
{
	/**
	 * 设置SecurityInfoDAO
	 */
	void setSecurityInfoDAO(SecurityInfoDAO s);
}
