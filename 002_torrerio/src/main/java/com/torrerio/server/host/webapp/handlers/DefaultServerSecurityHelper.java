/*
 * Routes user and password checks, admin creation and user lookups to the process-wide security
 * Manager singleton, and answers the admin-role question from Shiro's current subject. Most
 * Manager-backed methods throw IllegalStateException when the Manager has not been created yet.
 * isAdminExistsOrNot instead reports false, and managerExistOrNot lets callers test for the
 * Manager first.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SecurityUtility;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class DefaultServerSecurityHelper implements ServerSecurityHelper {

	@Override
	public void checkUsername(String username, String errorMsg) {
		Manager instance = Manager.getInstance();
		if (instance == null) {
			throw new IllegalStateException("Security Manager has not be initialized yet");
		}
		instance.checkUsername(username, errorMsg);
	}

	@Override
	public void checkPassword(String username, String password, String position) {
		Manager instance = Manager.getInstance();
		if (instance == null) {
			throw new IllegalStateException("Security Manager has not be initialized yet");
		}
		instance.checkPassword(username, password, position);
	}

	@Override
	public void addAdminUser(String userName, String passWord) {
		Manager instance = Manager.getInstance();
		if (instance == null) {
			throw new IllegalStateException("Security Manager has not be initialized yet");
		}
		instance.addAdminUser(userName, passWord);
	}

	@Override
	public boolean isAdminExistsOrNot() {
		// Unlike the other Manager-backed methods, a missing Manager here gives false instead of
		// an exception.
		Manager instance = Manager.getInstance();
		if (instance == null) {
			return false;
		}
		return instance.isAdminExistsOrNot();
	}

	@Override
	public boolean isCurrentUserAdmin() {
		// Uses the Shiro subject bound to the calling thread, so the answer reflects the user of
		// the current request.
		Subject subject = SecurityUtils.getSubject();
		return subject.hasRole("ADMIN");
	}

	@Override
	public boolean managerExistOrNot() {
		return Manager.getInstance() != null;
	}

	@Override
	public boolean userExistOrNot(String userName) {
		Manager instance = Manager.getInstance();
		if (instance == null) {
			throw new IllegalStateException("Security Manager has not be initialized yet");
		}
		return instance.getUser(userName) == null;
	}

    @Override
    public void setInstanceName(String name, HttpServletRequest request) {
        // A null request is ignored, so the name is simply not recorded.
        if (request == null) {
            return;
        }

        // Stored as a request attribute so that later code handling the same request can read the
        // instance name.
        request.setAttribute("com.torrerio.services.instance_name", name);
    }

    @Override
    public List<String> filterAccessAllowedServices(List<String> services, HttpServletRequest request) {
        // Delegates entirely; the request is passed along so the filtering can depend on who is
        // making it.
        return SecurityUtility.filterAccessAllowedServices(services, request);
    }

}
