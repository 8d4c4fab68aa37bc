/*
 * Fills the {mapName} placeholder of a permission template with a map name read from the request
 * URI after the context path plus /services/. matchAndReplace checks how deep the path is, then
 * getMapName splits the same sub-path again and takes the fourth segment.
 */
package com.torrerio.services.security;

import javax.servlet.http.HttpServletRequest;

public class RestMapNameMatcher implements PermissionMatcher {

	private static final String MAP_NAME_PLACEHOLDER = "{mapName}";

	private static final String SERVICES_PATH = "/services";

	@Override
	public String matchAndReplace(HttpServletRequest request, String permissionTemmplate) {
		String permission = permissionTemmplate;
		String resPathPrefix = request.getContextPath() + SERVICES_PATH + '/';
		// The URI must start with the prefix; a URI shorter than the prefix makes substring throw.
		String subPath = request.getRequestURI().substring(resPathPrefix.length());
		String[] parts = subPath.split("/");
		// With fewer than two segments after the prefix, the template is returned unchanged,
		// placeholder included.
		if(parts.length < 2) {
			return permission;
		}

		String mapName = getMapName(request);
		if(mapName !=null ) {
			permission = permission.replace(MAP_NAME_PLACEHOLDER, mapName);
		}

		return permission;
	}

	private String getMapName(HttpServletRequest request) {
		String resPathPrefix = request.getContextPath() + SERVICES_PATH + '/';
		String subPath = request.getRequestURI().substring(resPathPrefix.length());
		String[] parts = subPath.split("/");
		// For sub-path a/b/c/world.rjson, parts[3] is world.rjson and the name is world. With
		// three or fewer segments, the wildcard * is used instead.
		if (parts.length > 3) {
			// 去掉扩展名或查询串，得到地图名
			int p = parts[3].lastIndexOf('.');
			if (p == -1) {
				p = parts[3].lastIndexOf('?');
			}

			if (p == -1) {
				return parts[3];
			}
			return parts[3].substring(0, p);
		}
		return "*";
	}

}
