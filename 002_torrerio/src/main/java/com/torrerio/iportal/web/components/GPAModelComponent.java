/*
 * Declares the operations on GPA models: adding a model with its content string, loading one model
 * or full details by id, counting visits, paging and counting by search parameter, checking a
 * User's permission of a given PermissionType, editing attributes, and deleting models together
 * with their content. Creator lookups take model ids and user names.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.GPAModel;
import com.torrerio.iportal.web.commontypes.GPAModelAttributes;
import com.torrerio.iportal.web.commontypes.GPAModelSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;

import java.util.List;
import java.util.Map;

public interface GPAModelComponent {

	public boolean addGPAModel(GPAModel gpaModel, String content);

	public GPAModel selectGPAModelById(Integer gpaModelId);

	public boolean updateGPAModelVisitCount(Integer id);

	public Page<GPAModel> selectGPAModels(GPAModelSearchParameter gpaModelsSearchParameter);

	public boolean hasGPAModelPermission(Integer id, User user, IportalAuthorizeEntity.PermissionType permissionType);

	public boolean updateGPAModelAttributes(GPAModelAttributes gpaModelAttributes);

	public String selectCreatorByGPAModelId(Integer id);

	public MethodResult deleteGPAModelsWithContent(List<Integer> gpaModelIds);

	public List<GPAModel> getGPAModelsAllInfo(List<Integer> gpaModelIds);

	Page<GPAModel> getCanManagedGPAModels(GPAModelSearchParameter gpaModelSearchParameter);

	public boolean areGPAModelsCreatedByThoseUsers(List<Integer> gpaModelIds, List<String> userNames);

	Map<Integer, Integer> getGPAModelCountMapBySearchParameter(GPAModelSearchParameter gpaModelSearchParameter);

	/**
	 * Takes an Integer array, unlike the List arguments of the other batch methods here.
	 */
	public boolean verifyDataIsExist(Integer[] gpaModelIds);
	
	
	
}
