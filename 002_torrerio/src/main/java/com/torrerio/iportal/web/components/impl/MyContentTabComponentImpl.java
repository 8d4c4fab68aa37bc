/*
 * Stores the content tab configuration as one JSON property under MY_CONTENT_TABS_KEY and reads it
 * back as a list. An update writes the whole list, inserting the property the first time and
 * updating it afterwards.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.MyContentTab;
import com.torrerio.iportal.web.components.MyContentTabComponent;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("MyContentTabComponent")
public class MyContentTabComponentImpl implements MyContentTabComponent{
	
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = loggerFactory.getLocLogger(MyContentTabComponentImpl.class);
	
	@Autowired
	private PropertiesDao propertiesDao;
	private static final String MY_CONTENT_TABS_KEY = "myContentTabs";
	
	/**
	 * 更新菜单栏配置
	 */
	@Override
	@Transactional
	public boolean updateMyContentTabs(List<MyContentTab> myContentTabs) {
		// An empty or null list returns false without touching storage, so the stored tabs cannot
		// be cleared through this method.
		boolean result = false;
		if (CollectionUtils.isNotEmpty(myContentTabs)){
			// The existence check and the write run in one transaction, and the whole list
			// replaces the stored value.
			if(this.propertiesDao.isPropertyExist(MY_CONTENT_TABS_KEY)){
				result = this.propertiesDao.updateProperty(MY_CONTENT_TABS_KEY, JsonConverter.toJson(myContentTabs));
			}else{
				result = this.propertiesDao.insertProperty(MY_CONTENT_TABS_KEY, JsonConverter.toJson(myContentTabs));
			}
		}
		return result;
	}

	/**
	 * 获取菜单栏配置
	 */
	@Override
	public List<MyContentTab> getMyContentTabs() {
		String propertyValue = this.propertiesDao.selectProperty(MY_CONTENT_TABS_KEY);
		List<MyContentTab> tabCfgs = new ArrayList<>();
		// A missing or empty value gives an empty list, and so does a value that fails to parse,
		// which also logs a warning.
		if (StringUtils.isNotEmpty(propertyValue)){
			try {
				tabCfgs = JsonConverter.parseJsonToList(propertyValue, MyContentTab.class);
			}catch (Exception e){
				logger.warn(e.getMessage(), e);
			}
		}
		return tabCfgs;
	}

}
