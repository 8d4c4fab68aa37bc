/*
 * Reads the MetaInfo of a Config once, at construction, and flattens its component, provider and
 * interface type definitions into a set of type names. While scanning component types it also maps
 * a few known implementation class names to MetaCapability flags, so callers can ask what the
 * configured server supports. Both sets are filled only in the constructor, and the getters return
 * the held sets themselves. A null MetaInfo or null lists leave them empty.
 */
package com.torrerio.server.common;

import com.google.common.collect.Sets;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.services.components.impl.DataImpl;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.components.impl.RealspaceImpl;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

public class MetaInfoContainer {
	public static final String metaInfoStr = "metaInfo";
	public static final String metaCapabilitiesStr = "metaCapabilities";
	public static final String METAINFOCONTAINER = "metaInfocontainer";
	private Config config;
	/**
	 * Holds each non-blank type string from all three definition lists once; duplicates across
	 * lists collapse.
	 */
	private Set<String> types = Sets.newHashSet();
	private Set<MetaCapability> metaCapabilities = Sets.newHashSet();

	public MetaInfoContainer(Config config) {
		this.config = config;
		load();
	}

	/**
	 * Runs only from the constructor, so later changes to the config's MetaInfo are not picked up
	 * in types or metaCapabilities.
	 */
	private void load() {
		MetaInfo configMetaInfo = config.getConfigMetaInfo();
		if (configMetaInfo != null) {
			collectComponentTypes(configMetaInfo.compoenntTypeDefinitions);
			collectProviderTypes(configMetaInfo.providerTypeDefinitions);
			collectInterfaceTypes(configMetaInfo.interfaceTypeDefinitions);
		}
	}

	/**
	 * 收集组件里面的配置类型
	 * 
	 * @param componentTypeDefinitions
	 */
	private void collectComponentTypes(List<TypeDefinition> componentTypeDefinitions) {
		if (componentTypeDefinitions == null) {
			return;
		}
		for (TypeDefinition componentTypeDefinition : componentTypeDefinitions) {
			if (StringUtils.isBlank(componentTypeDefinition.type)) {
				continue;
			}
			// 添加能力类型
			if (StringUtils.equalsIgnoreCase(ClassUtils.getCanonicalName(MapImpl.class), componentTypeDefinition.type)) {
				this.metaCapabilities.add(MetaCapability.Map);
			}
			// The fixed class name is the string tested and the configured type is the suffix, so
			// ImageImpl, impl.ImageImpl or the full name all match, while x.ImageImpl does not.
			if (StringUtils.endsWithIgnoreCase("com.torrerio.services.components.impl.ImageImpl",
					componentTypeDefinition.type)) {
				this.metaCapabilities.add(MetaCapability.ImageService);
				this.metaCapabilities.add(MetaCapability.ImageProcessing);
			}
			if (StringUtils.equalsIgnoreCase(ClassUtils.getCanonicalName(DataImpl.class),
					componentTypeDefinition.type)) {
				this.metaCapabilities.add(MetaCapability.Data);
				this.metaCapabilities.add(MetaCapability.Analysis);
			}
			if (StringUtils.equalsIgnoreCase(ClassUtils.getCanonicalName(RealspaceImpl.class),
					componentTypeDefinition.type)) {
				this.metaCapabilities.add(MetaCapability.Realspace);
			}
			// One distributed-analysis component type turns on four capabilities at once.
			if (StringUtils.equalsIgnoreCase(
					"com.torrerio.processing.jobserver.impl.DefaultDistributedAnalysis", componentTypeDefinition.type)) {
				this.metaCapabilities.add(MetaCapability.DistributeAnalysis);
				this.metaCapabilities.add(MetaCapability.Geoprocessing);
				this.metaCapabilities.add(MetaCapability.MachineLearning);
				this.metaCapabilities.add(MetaCapability.Webprint);
			}
			// Component types are added whether or not any capability matched.
			types.add(componentTypeDefinition.type);
		}

	}

	/**
	 * 收集提供者里面的配置类型（直接枚举所有的provider）
	 * 
	 * @param providerTypeDefinitions
	 */
	private void collectProviderTypes(List<TypeDefinition> providerTypeDefinitions) {
		if (providerTypeDefinitions == null) {
			return;
		}
		for (TypeDefinition providerTypeDefinitions1 : providerTypeDefinitions) {
			if (StringUtils.isBlank(providerTypeDefinitions1.type)) {
				continue;
			}
			types.add(providerTypeDefinitions1.type);
		}
	}

	/**
	 * 收集接口里面的配置类型
	 * 
	 * @param interfaceTypeDefinitions
	 */
	private void collectInterfaceTypes(List<TypeDefinition> interfaceTypeDefinitions) {
		if (interfaceTypeDefinitions == null) {
			return;
		}
		for (TypeDefinition interfaceTypeDefinitions1 : interfaceTypeDefinitions) {
			if (StringUtils.isBlank(interfaceTypeDefinitions1.type)) {
				continue;
			}
			types.add(interfaceTypeDefinitions1.type);
		}
	}

	/**
	 * Reads config again on every call instead of reusing what load saw.
	 */
	public MetaInfo getConfigMetaInfo() {
		return config.getConfigMetaInfo();
	}

	public enum MetaCapability {
		// 支持地图
		Map,
		// 支持数据
		Data,
		// 支持空间分析
		Analysis,
		// 支持三维
		Realspace,
		// 支持分布式分析
		DistributeAnalysis,
		// 支持数据处理
		Geoprocessing,
		// 支持机器学习
		MachineLearning,
		// 支持打印
		Webprint,
		// 支持影像服务
		ImageService,
		// 支持栅格服务
		ImageProcessing
	}

	public Set<MetaCapability> getMetaCapabilities() {
		return metaCapabilities;
	}

	public Set<String> getTypes() {
		return this.types;
	}
}
