/*
 * Decides whether a user may access a set of file resources, each given as a Base64-encoded path
 * or the literal "default". hasPermission resolves the user's id once and checks each resource
 * through hasFilePermission, stopping at the first denial. A path is allowed only when it is the
 * user's personal share directory or lies inside it.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.components.DataSharedDirComponent;
import com.torrerio.iportal.web.components.IPortalFileSystemResourceComponent;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.services.security.User;

import java.io.File;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("iPortalFileSystemResourceComponent")
public class IPortalFileSystemResourceComponentImpl implements IPortalFileSystemResourceComponent {
	@Autowired
	@Lazy
	private DataSharedDirComponent dataSharedDirComponent;
	@Autowired
	@Lazy
	private IportalSecurityComponent securityComponent;

	@Override
	public boolean hasPermission(List<String> resourceIds, User user, String permissionTypeStr) {
		// An empty id list, a blank permission type or a null user is denied outright rather than
		// granted by an empty loop.
		if (CollectionUtils.isEmpty(resourceIds) || StringUtils.isBlank(permissionTypeStr) || user == null) {
			return false;
		}
		String userId = securityComponent.getUserIdByName(user.name);
		boolean hasPermission = true;
		for (String resourceId : resourceIds) {
			hasPermission = hasFilePermission(resourceId, userId, permissionTypeStr);
			if (!hasPermission) {
				break;
			}
		}
		return hasPermission;
	}

	protected boolean hasFilePermission(String resourceId, String userId, String permissionTypeStr) {
		if (dataSharedDirComponent.getGPAServerSharedDirPathMapping() == null || StringUtils.isEmpty(userId)) {
			return false;
		}
		if ("default".equals(resourceId)) {
			return true;
		}
		else {
			// Normalizing with forward slashes collapses ".." segments, and normalize returns null
			// when they climb above the root, which is denied below.
			String filePath = FilenameUtils.normalize(new String(Base64.decodeBase64(resourceId)), true);
			if (filePath == null) {
				return false;
			}
			String personalShareDir = getRealPersonalShareDir(userId);
			// The appended slash keeps user "12" from matching a sibling path such as
			// "${SHARED_DIR}/personalDir/123/a".
			return filePath.equals(personalShareDir)
					|| StringUtils.startsWith(filePath, StringUtils.appendIfMissing(personalShareDir, "/"));
		}
	}

	/**
	 * For user id "12" this yields "${SHARED_DIR}/personalDir/12", with the placeholder kept
	 * literally and separators turned to forward slashes.
	 */
	protected String getRealPersonalShareDir(String userId) {
		return FilenameUtils.separatorsToUnix(
				"${SHARED_DIR}" + File.separator + "personalDir" + File.separator + userId);
	}
}
