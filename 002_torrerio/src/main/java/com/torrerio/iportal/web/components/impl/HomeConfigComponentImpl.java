/*
 * Stores home page configurations through HomeConfigDao and writes each as a js and css file pair
 * through HomeConfigTools. The file names come from a base name, the config's language and the
 * suffix. publish clears the active flag, saves this config as active and writes the published
 * pair. preview saves it inactive and writes the preview pair. savePreviewConfig makes a stored
 * config active, rewrites the published pair from it and then removes the preview pair. A false
 * result from a file step does not throw, so the database changes in these transactional methods
 * still commit.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.IportalHomeConfig;
import com.torrerio.iportal.web.commontypes.Language;
import com.torrerio.iportal.web.components.HomeConfigComponent;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.dao.HomeConfigDao;
import com.torrerio.iportal.web.utils.HomeConfigTools;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("homeConfigComponent")
public class HomeConfigComponentImpl implements HomeConfigComponent {

	/**
	 * Base name of the published js and css files.
	 */
	private static final String homeConfigFileBase = "homeConfig";
	/**
	 * Base name of the preview files, kept apart so a preview never overwrites the published pair.
	 */
	private static final String homeConfigPreviewFileBase = "homeConfig_preview";
	private static final String jsSuffix = ".js";
	private static final String cssSuffix = ".css";
	
	@Autowired
	private HomeConfigDao homeConfigDao;
	
	@Autowired
	private PropertiesComponent propertiesComponent;
	
	@Override
	@Transactional
	public boolean addOrUpdateConfig(IportalHomeConfig config) {
		if(config == null){
			throw new IllegalArgumentException("IportalHomeConfig must not be null!");
		}
		
		boolean success = false;
		IportalHomeConfig iportalHomeConfig = null;
		if(config.getId() != null){
			iportalHomeConfig = homeConfigDao.selectConfigById(config.getId());
		}
		if(iportalHomeConfig == null){
			success = homeConfigDao.insertHomeConfig(config);
		}else {
			success = homeConfigDao.updateHomeConfig(config);
		}
		return success;
	}

	@Override
	public boolean deleteConfig(Integer id) {
		return homeConfigDao.deleteConfig(id);
	}

	@Override
	public IportalHomeConfig getConfigById(Integer id) {
		return homeConfigDao.selectConfigById(id);
	}

	@Override
	@Transactional
	public boolean publish(IportalHomeConfig config) {
		if(config == null){
			throw new IllegalArgumentException();
		}
		boolean createConfigSuccess = false;
		// Runs before setActive and the save, so the active flag set on this config is not cleared
		// by it.
		homeConfigDao.updateActive(null, false);
		config.setActive(true);
		boolean addOrUpdateSuccess = addOrUpdateConfig(config);
		// Files are written only after the save succeeds; if it fails, false is returned and no
		// file is touched.
		if(addOrUpdateSuccess){
			HomeConfigTools homeConfigTool = HomeConfigTools.getInstance();
			String jsFileName = homeConfigTool.getFileName(homeConfigFileBase, config.language, jsSuffix);
			String cssFileName = homeConfigTool.getFileName(homeConfigFileBase, config.language, cssSuffix);
			createConfigSuccess = homeConfigTool.createConfigFile(jsFileName, config.getJsContent(), cssFileName, config.getCssContent());
		}
		return createConfigSuccess;
	}

	@Override
	@Transactional
	public boolean preview(IportalHomeConfig config) {
		if(config == null){
			throw new IllegalArgumentException();
		}
		boolean createHomeConfigSuccess = false;
		// Saved inactive so the preview does not take over as the active configuration.
		config.setActive(false);
		boolean addOrUpdateSuccess = addOrUpdateConfig(config);
		if(addOrUpdateSuccess){
			HomeConfigTools homeConfigTool = HomeConfigTools.getInstance();
			String jsFileName = homeConfigTool.getFileName(homeConfigPreviewFileBase, config.language, jsSuffix);
			String cssFileName = homeConfigTool.getFileName(homeConfigPreviewFileBase, config.language, cssSuffix);
			createHomeConfigSuccess = homeConfigTool.createConfigFile(jsFileName, config.getJsContent(), cssFileName, config.getCssContent());
		}
		
		return createHomeConfigSuccess;
	}
	
	/**
	 * @param id 预览配置id
	 */
	@Override
	@Transactional
	public boolean savePreviewConfig(Integer id) {
		if(id == null){
			throw new IllegalArgumentException();
		}
		boolean success = false;
		
		//更新活动配置
		boolean updatePublishedSuccess = homeConfigDao.updateActive(null, false);
		boolean updatePreviewSuccess = homeConfigDao.updateActive(id, true);
		
		if(updatePublishedSuccess && updatePreviewSuccess){
			IportalHomeConfig homeConfig = homeConfigDao.selectConfigById(id);
			//更新配置文件
			HomeConfigTools homeConfigTool = HomeConfigTools.getInstance();
			// Names come from the stored config's language, not from any caller argument.
			String jsPublishedFileName = homeConfigTool.getFileName(homeConfigFileBase, homeConfig.language, jsSuffix);
			String cssPublishedFileName = homeConfigTool.getFileName(homeConfigFileBase, homeConfig.language, cssSuffix);
			success = homeConfigTool.createConfigFile(jsPublishedFileName, homeConfig.getJsContent(), cssPublishedFileName, homeConfig.getCssContent());
			if(success){
				//删除预览配置文件
				String jsPreviewFileName = homeConfigTool.getFileName(homeConfigPreviewFileBase, homeConfig.language, jsSuffix);
				String cssPreviewFileName = homeConfigTool.getFileName(homeConfigPreviewFileBase, homeConfig.language, cssSuffix);
				success = homeConfigTool.deleteConfigFile(jsPreviewFileName, cssPreviewFileName);
			}
		}
		return success;
	}
	
	@Override
	public boolean deletePreviewConfig(Language language){
		HomeConfigTools homeConfigTool = HomeConfigTools.getInstance();
		String jsFileName = homeConfigTool.getFileName(homeConfigPreviewFileBase, language, jsSuffix);
		String cssFileName = homeConfigTool.getFileName(homeConfigPreviewFileBase, language, cssSuffix);
		return homeConfigTool.deleteConfigFile(jsFileName, cssFileName);
	}

}
