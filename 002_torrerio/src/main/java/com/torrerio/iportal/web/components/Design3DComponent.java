/*
 * Declares the operations on 3D designs: adding and loading them, counting visits and recording
 * access, checking a User's permission of a given PermissionType, editing attributes and content,
 * deleting in bulk, and paging the designs a caller may manage. Beyond record handling, it also
 * forwards a servlet request to a URL and returns an HttpResponse, and it fetches a token response
 * from a URL with a user name and password.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.Design3D;
import com.torrerio.iportal.web.commontypes.Design3DAccessRecord;
import com.torrerio.iportal.web.commontypes.Design3DAttributes;
import com.torrerio.iportal.web.commontypes.Design3DSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.server.host.webapp.handlers.HttpResponse;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface Design3DComponent {
	public boolean addDesign3D(Design3D design3d);

	public Design3D selectDesign3DById(Integer design3dId);

	public boolean updateDesign3DVisitCount(Integer id);

	public String selectCreatorByDesign3DId(Integer design3dId);

	public boolean hasDesign3DPermission(Integer design3dId, User user, IportalAuthorizeEntity.PermissionType permissionType);

	public boolean updateDesign3DAttribute(Design3DAttributes design3dAttributes, String cloudAddress);

	/**
	 * Reports bulk deletion as a MethodResult, while the other updates here return a boolean.
	 */
	public MethodResult deleteDesign3Ds(List<Integer> design3dIds);
	public boolean updateDesign3DContent(Design3D design3d);

	/**
	 * Returns a map from Integer keys to Integer counts built from the search parameter;
	 * GPAModelComponent declares the same shape.
	 */
	public Map<Integer, Integer> getDesign3DCountMapBySearchParameter(Design3DSearchParameter design3dSearchParameter);

	public boolean addAccessRecord(Design3DAccessRecord design3d);
	public boolean areDesign3DsExist(List<Integer> design3dIds);

	public Page<Design3D> getCanManagedDesign3Ds(Design3DSearchParameter design3dSearchParameter);

	public boolean areDesign3DsCreatedByThoseUsers(List<Integer> dataIds, List<String> userNames);
	public String getIPortalDatasetUrl(HttpServletRequest req);

	public HttpResponse proxyRequest(String url, HttpServletRequest req);

	public String getTokenResponse(String url, String tokenUserName, String tokenPassword);
	/**
	 * 获取 3D设计 所有属性（包含 SCE 文件）
	 * 
	 * @param ids
	 * @return
	 */
	public List<Design3D> getDesign3DsAllInfo(List<Integer> ids);
	
}
