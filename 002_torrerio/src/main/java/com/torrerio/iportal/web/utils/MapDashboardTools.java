/*
 * Reads map dashboard JSON files from the resources/mapDashboard folder under the application
 * path: the main config file and one file per layer id. It also extracts the layer ids listed
 * under appState.layerGroups[].layers[].id in the config. The instance keeps no state, and missing
 * files give null.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 *
 * <p>
 * Title: MapDashboardTools.java
 * </p>
 * 
 * <p>
 * Description: MapDashboardTools 工具类
 * </p>
 * 
 */
public class MapDashboardTools {

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = loggerFactory.getLocLogger(MapDashboardTools.class);
	private static final String DASHBOARD_DIR_PATH = "." + File.separator + "resources" + File.separator + "mapDashboard";
	private static final String CONFIG_FILE_NAME = "config";
	private static final String JSON_SUFFIX = ".json";

	private static volatile MapDashboardTools instance = null;

	public static MapDashboardTools getInstance() {
		if (instance == null) {
			instance = new MapDashboardTools();
		}
		return instance;
	}

	private MapDashboardTools() {
	}

	/**
	 * 获取 mapDashboard配置文件中的内容 json格式
	 * 
	 * @return
	 */
	public String getConfigFileContent() {

		String appPathName = Tool.getApplicationPath(DASHBOARD_DIR_PATH);// 应用目录+"/resources/mapDashboard"
		File configFile = new File(appPathName + File.separator + CONFIG_FILE_NAME + JSON_SUFFIX);
		String result = null;
		// A missing file and a read failure both return null, with only debug logging.
		if (configFile.exists()) {
			try {
				result = FileUtils.readFileToString(configFile, "UTF-8");
			} catch (IOException e) {
				logger.debug(e.getMessage(), e);
			}
		} else {
			logger.debug("Mapdashboard Config file does not exists.");
		}

		return result;
	}

	/**
	 * 获取 layerInfo 中的内容 json格式
	 * 
	 * @param id
	 * @return
	 */
	public String getLayerInfo(String id) {
		String appPathName = Tool.getApplicationPath(DASHBOARD_DIR_PATH);// 应用目录+"/resources/mapDashboard"
		File configFile = new File(appPathName + File.separator + id + JSON_SUFFIX);
		String result = null;
		// An id such as "../other" resolves outside the folder after canonicalization and is
		// treated as a missing file, returning null.
		if (isInsideDirectory(new File(appPathName), configFile) && configFile.exists()) {
			try {
				result = FileUtils.readFileToString(configFile, "UTF-8");
			} catch (IOException e) {
				logger.warn(e.getMessage(), e);
				// A read failure returns an empty object, while a missing or outside file returns
				// null, so callers can tell the two apart.
				result = "{}";// 读不到layer图层，则返回空json
			}
		} else {
			// 不存在图层配置文件则返回null
			logger.warn("mapDashboard layer file : {}{} is not exists.", id, JSON_SUFFIX);
		}
		return result;
	}

	private static boolean isInsideDirectory(File baseDir, File file) {
		try {
			// Path.startsWith compares whole name elements, so a sibling folder such as
			// "mapDashboard2" does not count as inside "mapDashboard".
			return file.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath());
		} catch (IOException e) {
			logger.debug(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * 根据mapDashboard 配置文件获取该监控图层文件中全部的图层files el : ["SMID:0@Baidu","SMID:1@Baidu"]
	 * 
	 * @param configFileContent
	 * @return
	 */
	public List<String> getlayerInfoIds(String configFileContent) {
		List<String> layerInfoIds = new ArrayList<String>();
		try {
			// With org.json, a missing appState, layerGroups or layers key throws JSONException.
			// It is caught below, so the method returns the ids gathered up to that point.
			JSONObject jsonObject = new JSONObject(configFileContent);

			JSONObject appStateObj = (JSONObject) jsonObject.get("appState");

			if (appStateObj != null) {
				JSONArray layerGroups = appStateObj.getJSONArray("layerGroups");
				if (layerGroups != null && layerGroups.length() > 0) {
					for (int i = 0; i < layerGroups.length(); i++) {
						JSONObject layerGroupObj = layerGroups.getJSONObject(i);
						if (layerGroupObj != null) {
							JSONArray layers = layerGroupObj.getJSONArray("layers");
							layerInfoIds.addAll(getLayerIdsFromLayers(layers));
						}
					}

				}
			}
		} catch (JSONException e) {
			logger.debug(e.getMessage(), e);
			logger.warn("Can not parse mapDashboardConfig.");
		}

		return layerInfoIds;
	}

	/**
	 * 获取图层集合中的id
	 * 
	 * @param layers
	 * @return
	 */
	private List<String> getLayerIdsFromLayers(JSONArray layers) {
		// Reads each layer id through toString, so a numeric id 3 becomes "3". Layers with no id
		// or a blank id are skipped, and a parse error returns the ids gathered so far.
		List<String> ids = new ArrayList<String>();
		if (layers != null && layers.length() > 0) {
			try {
				for (int j = 0; j < layers.length(); j++) {
					JSONObject layerObj = layers.getJSONObject(j);
					if (layerObj != null && layerObj.has("id")) {
						String id = layerObj.get("id").toString();
						if (StringUtils.isNotBlank(id)) {
							ids.add(id);
						}
					}
				}
			} catch (JSONException e) {
				logger.debug(e.getMessage(), e);
				logger.warn("Can not parse layer.");
			}
		}
		return ids;
	}
}
