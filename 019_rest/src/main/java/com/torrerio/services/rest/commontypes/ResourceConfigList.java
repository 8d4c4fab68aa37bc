/*
 * Holds ResourceConfig entries in a copy-on-write list and looks them up by URL template, by
 * implementation class name or by config ID. The finders use for-each loops, which walk a snapshot
 * of the list, so a concurrent add or remove does not disturb a running lookup. The URL and class
 * finders return new ResourceConfig copies, while findResourceConfigByID returns the stored
 * instance itself. The copy constructor and the bulk add both go through size, get and the
 * single-item add.
 */
package com.torrerio.services.rest.commontypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * ResourceConfigList 为资源配置对象集合类型。
 * </p>
 */
public class ResourceConfigList {
	/**
	 * The initializer gives the no-argument, array and copy constructors an empty list; only the
	 * List constructor can replace it, and that replacement may be null.
	 */
	private CopyOnWriteArrayList<ResourceConfig> resourceConfigs = new CopyOnWriteArrayList<ResourceConfig>();
	private static final String ADDRESS_NOT_NULL = "address can not be null";
	private static final String CLASS_NOT_NULL = "param cl cannot be null";
	private static final String RESCONFIGID_NOT_NULL = "param resourceTypeName cannot be null";

	public ResourceConfigList() {

	}

	/**
	 * 构造函数初始化一个resourceInfo数组
	 * 
	 * @param resourceInfos 资源信息组
	 */
	public ResourceConfigList(ResourceConfig[] resourceInfos) {
		if (null != resourceInfos && resourceInfos.length > 0) {
			// A null or empty array leaves the list empty.
			Collections.addAll(resourceConfigs, resourceInfos);
		}
	}

	/**
	 * 构造函数初始化一个resourceInfo列表，传入 null 时内部列表也为 null
	 * 
	 * @param resourceInfos 资源信息组列表
	 */
	public ResourceConfigList(List<ResourceConfig> resourceInfos) {
		if (null != resourceInfos) {
			resourceConfigs = new CopyOnWriteArrayList<ResourceConfig>();
			for (ResourceConfig config : resourceInfos) {
				resourceConfigs.add(config);
			}
		} else {
			// After this, every later method except removeAll dereferences null and throws
			// NullPointerException.
			resourceConfigs = null;
		}
	}

	/**
	 * 复制构造函数
	 * 
	 * @param rinfoList 传入的资源信息
	 */
	public ResourceConfigList(ResourceConfigList rinfoList) {
		if (rinfoList == null) {
			throw new IllegalArgumentException();
		}
		// Only element references are copied, not ResourceConfig copies, so both lists share the
		// same config objects.
		for (int i = 0; i < rinfoList.size(); i++) {
			this.add(rinfoList.get(i));
		}
	}

	/**
	 * 向资源配置列表中加入资源配置列表
	 * 
	 * @param rInfoList 资源信息列表
	 * @return 最后一次添加是否成功
	 */
	public boolean add(ResourceConfigList rInfoList) {
		boolean flag = true;
		if (null != rInfoList) {
			for (int i = 0; i < rInfoList.size(); i++) {
				// flag ends as the result of the last add, and it stays true when rInfoList is
				// null or empty.
				flag = this.add(rInfoList.get(i));
			}
		}
		return flag;
	}

	/**
	 * 根据resource地址类型查找resource配置
	 * 
	 * @param address  地址
	 * @return 匹配的资源配置副本，未找到时为 null
	 */
	public ResourceConfig findResourceConfigByURLTemplate(String address) {
		if (address == null) {
			throw new IllegalArgumentException(ADDRESS_NOT_NULL);
		}
		ResourceConfig resourceInfo = null;
		for (ResourceConfig singleResourceInfo : resourceConfigs) {
			if (null != singleResourceInfo && null != singleResourceInfo.getUrlTemplates()) {
				for (String singleResource : singleResourceInfo.getUrlTemplates()) {
					if (address.equals(singleResource)) {
						resourceInfo = new ResourceConfig(singleResourceInfo);
						// The break leaves only the inner loop, so a later config listing the same
						// address replaces the copy; with two matches, the second one is returned.
						break;
					}
				}
			}
		}
		return resourceInfo;
	}

	/**
	 * 根据类名称查找resource配置
	 * 
	 * @param cl       类
	 * @return 匹配的资源配置副本，未找到时为 null
	 */
	public ResourceConfig findResourceConfigByClass(Class cl) {
		if (cl == null) {
			throw new IllegalArgumentException(CLASS_NOT_NULL);
		}
		ResourceConfig resourceInfo = null;
		for (ResourceConfig singleResourceInfo : resourceConfigs) {
			if (null == singleResourceInfo || null == singleResourceInfo.getResourceImpl()) {
				continue;
			}
			String name = cl.getName();
			String resourceImpl = singleResourceInfo.getResourceImpl();
			// The stored name is trimmed before comparing, so " com.x.A " matches class com.x.A;
			// the first match is copied and returned.
			if (StringUtils.isNotEmpty(resourceImpl) && name.equals(resourceImpl.trim())) {
				resourceInfo = new ResourceConfig(singleResourceInfo);
				break;
			}
		}
		return resourceInfo;
	}

	/**
	 * 根据资源类型查找所有匹配的资源配置
	 * 
	 * @param cl       类
	 * @return 所有匹配的资源配置副本
	 */
	public List<ResourceConfig> findAllResourceConfigByClass(Class cl) {
		if (cl == null) {
			throw new IllegalArgumentException(CLASS_NOT_NULL);
		}
		List<ResourceConfig> resourceInfos = new ArrayList<>();
		for (ResourceConfig singleResourceInfo : resourceConfigs) {
			if (null == singleResourceInfo || null == singleResourceInfo.getResourceImpl()) {
				continue;
			}
			String name = cl.getName();
			String resourceImpl = singleResourceInfo.getResourceImpl();
			if (StringUtils.isNotEmpty(resourceImpl) && name.equals(resourceImpl.trim())) {
				// Unlike findResourceConfigByClass, every matching entry is collected in list
				// order, and no match gives an empty list rather than null.
				resourceInfos.add(new ResourceConfig(singleResourceInfo));
			}
		}
		return resourceInfos;
	}

	/**
	 * 根据配置ID查找resource配置
	 * 
	 * @param configID 配置ID
	 * @return 最后一个匹配的资源配置，未找到时为 null
	 */
	public ResourceConfig findResourceConfigByID(String configID) {
		// An empty string is rejected as well as null.
		if (StringUtils.isEmpty(configID)) {
			throw new IllegalArgumentException(RESCONFIGID_NOT_NULL);
		}
		ResourceConfig resourceInfo = null;
		for (ResourceConfig singleResourceInfo : resourceConfigs) {
			if (null != singleResourceInfo && StringUtils.isNotEmpty(singleResourceInfo.getConfigID())
					&& singleResourceInfo.getConfigID().equals(configID)) {
				// There is no break, so the last entry with this ID wins.
				resourceInfo = singleResourceInfo;
			}
		}
		return resourceInfo;
	}

	public int size() {
		return resourceConfigs.size();
	}

	public ResourceConfig get(int i) {
		return resourceConfigs.get(i);
	}

	public boolean add(ResourceConfig rInfo) {
		return resourceConfigs.add(rInfo);
	}

	public boolean remove(ResourceConfig info){
		return resourceConfigs.remove(info);
	}

	public void removeAll(){
		if(resourceConfigs!=null&&resourceConfigs.size()>0){
			while(resourceConfigs.size()>0) {
				// Each removal copies the backing array, and the null check above lets this run
				// even after the List constructor received null.
				resourceConfigs.remove(0);
			}
		}
	}

}
