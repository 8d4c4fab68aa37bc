/*
 * Builds the name list for a Realspace component by prefixing each scene name with "scene:" and
 * each data name with "data:". It also tests whether such a prefixed list holds a requested scene
 * or data name. getNames produces the entries, and hasRequestAddition strips the prefix and
 * compares.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * iserver三维(即realspace)服务的名称映射类
 * 
 *
 */
public  class RealspaceNameMapping implements NameMapping<Realspace> {
	public static final String SCENENAME_PROFIXX = "scene:";
	public static final String DATANAME_PROFIXX = "data:";

	@Override
	public List<String> getNames(Realspace realspace) {
		List<String> scenMames = new ArrayList<String>();
		if (realspace == null) {
			return scenMames;
		}

		// Any RealspaceException from either listing call discards the partial results and yields
		// an empty list; empty names and null infos are skipped. Scene "CBD" becomes "scene:CBD".
		try {
			List<String> sceneNames = realspace.getSceneNames();
			List<RealspaceDataInfo> dataInfos = realspace.getDataInfos();
			for (String scenName : sceneNames) {
				if (StringUtils.isEmpty(scenName)) {
					continue;
				}
				scenMames.add(SCENENAME_PROFIXX + scenName);
			}

			for (RealspaceDataInfo dataInfo : dataInfos) {
				if(dataInfo != null && !StringUtils.isEmpty(dataInfo.dataName)){
					scenMames.add(DATANAME_PROFIXX + dataInfo.dataName);
				}
			}

		} catch (RealspaceException e) {
			scenMames = new ArrayList<String>();
		}
		return scenMames;
	}
	
	/**
	 * 判断带前缀的命名中是否包含当前请求的名称
	 * 
	 * @param additions
	 *            带「scene:」或「data:」前缀的命名
	 * @param requestAddition
	 *            当前请求的场景名或数据名
	 * @param isSceneOrData
	 *            true 按场景名判断，false 按数据名判断
	 * @return 包含返回true，否则返回false
	 */
	public static boolean hasRequestAddition(String[] additions, String requestAddition, boolean isSceneOrData) {
		if (ArrayUtils.isEmpty(additions)) {
			return false;
		}

		// With additions {"scene:A", "data:B"}, request "B" and false, only "data:B" is kept,
		// stripped to "B", and it matches. With true, only "scene:A" is kept, stripped to "A", so
		// the result is false. Case matters.
		for (String addition : additions) {
			if (StringUtils.isEmpty(addition)) {
				continue;
			}

			String checkAdditon = null;
			if (isSceneOrData) {
				if (addition.startsWith(SCENENAME_PROFIXX)) {
					checkAdditon = addition.substring(SCENENAME_PROFIXX.length());
				} else {
					continue;
				}
			} else if (addition.startsWith(DATANAME_PROFIXX)) {
				checkAdditon = addition.substring(DATANAME_PROFIXX.length());
			} else {
				continue;
			}
			if (checkAdditon.equals(requestAddition)) {
				return true;
			}
		}
		return false;
	}
}
