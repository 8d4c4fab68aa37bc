/*
 * Renames an interface inside the comma-separated interfaceNames lists of component settings and
 * component setting sets. Each public method scans the config's list, rewrites matching entries
 * through replace, and returns copies of just the changed ones; nothing is saved here.
 */
package com.torrerio.server.common;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class UpdateComponentSettingUtils {

	/**
	 * @param config
	 * @param oldInterfaceName
	 * @param interfaceSetting
	 *            已修改的setting
	 * @return 所有需要被更新的ComponentSetting ，如果包含有oldInterfaceName
	 */
	public static List<ComponentSetting> updateComponentSettingByInterfaceSetting(Config config, String oldInterfaceName,
			InterfaceSetting interfaceSetting) {
		List<ComponentSetting> compontSettingList = config.listComponentSettings();
		List<ComponentSetting> updatedList = new ArrayList<ComponentSetting>();

		for (ComponentSetting componentSetting : compontSettingList) {

			// 遍历componentSetting，判断其interfaceNames中是否包含oldInterfaceName，如果包含则需要更新其interfaceNames成新的接口名
			if (ArrayUtils.contains(componentSetting.interfaceNames.split(","), oldInterfaceName)) {
				// Changes the setting object taken from the list, then adds a copy, e.g. rest,wms
				// with old name wms and new name wmts becomes rest,wmts.
				componentSetting.interfaceNames = replace(componentSetting.interfaceNames.split(","), oldInterfaceName,
						interfaceSetting.name);
				updatedList.add(new ComponentSetting(componentSetting));
			}
		}

		return updatedList;
	}

	/**
	 * @param config
	 * @param oldInterfaceName
	 * @param interfaceSetting
	 *            已修改的setting
	 * @return 所有需要被更新的ComponentSettingSet ，如果包含有oldInterfaceName
	 */
	public static List<ComponentSettingSet> updateComponentSettingSetByInterfaceSetting(Config config,
			String oldInterfaceName, InterfaceSetting interfaceSetting) {
		List<ComponentSettingSet> componentSettingSetList = config.listComponentSettingSets();
		List<ComponentSettingSet> updatedList = new ArrayList<ComponentSettingSet>();

		for (ComponentSettingSet componentSettingSet : componentSettingSetList) {

			// 遍历componentSettingSet，判断其interfaceNames中是否包含oldInterfaceName，如果包含则需要更新其interfaceNames成新的接口名
			if (ArrayUtils.contains(componentSettingSet.interfaceNames.split(","), oldInterfaceName)) {
				// Same rename as for single settings, applied to sets.
				componentSettingSet.interfaceNames = replace(componentSettingSet.interfaceNames.split(","),
						oldInterfaceName, interfaceSetting.name);
				updatedList.add(new ComponentSettingSet(componentSettingSet));
			}
		}

		return updatedList;
	}

	/**
	 * 将strs中的oldstr字符串替换成newstr
	 * 
	 * @param strs
	 * @param oldstr
	 * @param newstr
	 *            注意strs中不能包含“,”
	 * @return
	 */
	public static String replace(String[] strs, String oldstr, String newstr) {
		// Any null argument yields an empty string instead of an exception.
		if (strs == null || oldstr == null || newstr == null) {
			return "";
		}
		StringBuilder strBuilder = new StringBuilder();
		// Rewrites strs in place and appends each element followed by a comma; the trailing comma
		// is removed afterwards.
		for (int i = 0; i <strs.length; i++) {
			if (oldstr.equalsIgnoreCase(strs[i])) {
				strs[i] = newstr;
			}
			strBuilder.append(strs[i]).append(",");
		}
		strBuilder.delete(strBuilder.lastIndexOf(","), strBuilder.length());
		return strBuilder.toString();
	}
}
