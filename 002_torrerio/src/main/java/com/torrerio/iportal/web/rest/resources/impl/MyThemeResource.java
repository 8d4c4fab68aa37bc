/*
 * Lets a logged-in user choose a UI theme by name. The PUT handler checks that the name is
 * non-blank and appears among the names read from themes.json in the application's themes config
 * folder. It then records the name as the user's extension theme through IportalSecurityComponent
 * and reports the outcome in a MethodResult.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.PUT;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class MyThemeResource extends IportalJaxrsResourceBase {

	@Autowired
	IportalSecurityComponent iportalSecurityComponent;
	
	/**
	 * Relative path to the folder holding themes.json; Tool.getApplicationPath resolves it against
	 * the application path.
	 */
	protected static final String THEMES_PATH = "."+File.separator+"resources"+File.separator+"web-ui"+File.separator+"config"+File.separator+"themes"+File.separator;
	
	@Logined
	@PUT
	public MethodResult updateTheme(@Context HttpServletRequest request, String theme) {
		MethodResult methodResult = new MethodResult();
		if(StringUtils.isBlank(theme)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new Object[]{"theme"}));
		}
		List<String> themeNames = listThemeNames();
		// The list is rebuilt from the file on each call, so a missing or unreadable themes.json
		// gives an empty list and every theme is rejected with 400.
		if(!themeNames.contains(theme)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, new Object[]{"theme"}));
		}
		User user = getCurrentUser();
		// The success flag is whatever the component returns; no exception is thrown when it
		// reports false.
		methodResult.setSucceed(iportalSecurityComponent.updateUserExtensionTheme(user.name,theme));
		return methodResult;
	}
	
	
	/**
	 * Collects the non-blank "name" of each object in the top-level "themes" array, so
	 * {"themes":[{"name":"dark"},{"name":""}]} yields just ["dark"].
	 */
	private List<String> listThemeNames(){
		List<String> themeNames = new ArrayList<>();
		String themePath = Tool.getApplicationPath(THEMES_PATH + "themes.json");
		File f = new File(themePath);
		if(f.exists()) {
			try {
				JSONObject json = JSON.parseObject(FileUtils.readFileToString(f,"utf8"));
				
				if(json!=null){
					JSONArray themes = json.getJSONArray("themes");
					if(CollectionUtils.isNotEmpty(themes)){
						for (int i = 0; i < themes.size(); i++) {
							JSONObject theme = themes.getJSONObject(i);
							String themName = theme.getString("name");
							if(StringUtils.isNotBlank(themName)){
								themeNames.add(themName);
							}
						}
					}
				}
			} catch (IOException e) {
				logger.debug(themePath+" does not exist.");
			}
		}
		
		return themeNames;
	}
	
}
