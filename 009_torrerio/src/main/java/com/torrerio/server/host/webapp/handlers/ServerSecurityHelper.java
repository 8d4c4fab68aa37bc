/*
 * Contract for checking usernames and passwords, creating an admin user, querying admin, manager
 * and user existence, and filtering a service list for a request.
 */
package com.torrerio.server.host.webapp.handlers;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ServerSecurityHelper {
	void checkUsername(String username, String messageFirstPart);
	
	void checkPassword(String username, String password, String messageFirstPart);
	
	void addAdminUser(String userName, String password);
	
	boolean isAdminExistsOrNot();

	boolean isCurrentUserAdmin();

	boolean managerExistOrNot();
	
	boolean userExistOrNot(String username);
	
	void setInstanceName(String password, HttpServletRequest req);

	List<String> filterAccessAllowedServices(List<String> allowedServices, HttpServletRequest httpServletRequest);
}
