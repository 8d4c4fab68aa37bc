/*
 * Fronts a set of RealspaceProvider instances as one Realspace component and sends each scene,
 * layer or data request to the provider that holds it. Providers come either from a
 * ComponentContext set through setComponentContext or from the list handed to the RealspaceContext
 * constructor. Most lookups use the context when one is set and fall back to the list otherwise,
 * but findProviderForScene checks the list first. Request methods check their arguments, find a
 * provider with findProviderForData, findProviderForScene or findProviderForLayer, throw a
 * localized RealspaceException when none matches, and otherwise pass the call on unchanged.
 * Listing and availability methods gather results across providers.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.RealspaceConfig;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.RealspaceContext;
import com.torrerio.services.components.spi.RealspaceProvider;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Registers this class as the required Realspace component; RealspaceNameMapping turns its scenes
 * and data into the prefixed names used to address it.
 */
@Component(type = "Realspace",
        optional = false,
        providerTypes = RealspaceProvider.class,
        nameMapping = RealspaceNameMapping.class)
public class RealspaceImpl implements ComponentContextAware, Realspace, Disposable {

	/**
	 * Set by setComponentContext; while non-null it is the provider source for
	 * findProviderForData, findProviderForLayer, getCacheAccessKey and isSecurityEnabled, which
	 * then ignore the providers field.
	 */
	private ComponentContext componentContext;
	/**
	 * Message bundle for every exception and log text in this class; static fields initialize in
	 * textual order, so this must stay above the logger, which is built from it.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.Realspace");
	/**
	 * Starts as an empty list rather than null, so after the no-argument constructor the loops in
	 * findProviderForData and findProviderForLayer simply find nothing; the RealspaceContext
	 * constructor replaces it with the context's list.
	 */
	private List<RealspaceProvider> providers = new ArrayList<RealspaceProvider>();
	private static LocLogger logger = LogUtil.getLocLogger(RealspaceImpl.class, resourceManager);

	private final static String dataNameKey = "dataName";
	/**
	 * Message key used when no provider holds the requested data or layer; the data or layer name
	 * fills the message.
	 */
	private final static String dataNotExistKey = "RealspaceImpl.getData.data.notExist";
	private final static String providerCountZeroKey = "RealSpaceImpl.providers.count.zero";

	/**
	 * 无参构造方法
	 */
	public RealspaceImpl() {

	}

	/**
	 * 
	 * @param context 上下文信息{@link RealspaceContext}
	 */
	public RealspaceImpl(RealspaceContext context) {
		// A null context fails here with IllegalArgumentException, before getProviders is called
		// on it.
		checkArgumentNotNull(context, "context");
		this.providers = context.getProviders();
	}

	@Override
	public List<String> getSceneNames() throws RealspaceException {
		List<String> names = new ArrayList<String>();
		List<RealspaceProvider> providers;
		// The context's providers take precedence and the constructor list is read only when no
		// context is set, so here the two sources are never merged; names are appended in provider
		// order, duplicates kept.
		if (componentContext != null) {
			providers = componentContext.getProviders(RealspaceProvider.class);
			if (providers != null && providers.size() > 0) {
				for (int i = 0; i < providers.size(); i++) {
					List<String> itemNames = providers.get(i).getSceneNames();
					if (itemNames != null && itemNames.size() > 0) {
						for (String item : itemNames) {
							names.add(item);
						}
					}
				}
			}
		} else if (this.providers != null) {
			for (int i = 0; i < this.providers.size(); i++) {
				List<String> itemNames = this.providers.get(i).getSceneNames();
				if (itemNames != null && itemNames.size() > 0) {
					for (String item : itemNames) {
						names.add(item);
					}
				}
			}
		} else {
			// Null comes back only when there is no context and the constructor list was null; an
			// empty list means providers exist but none reported a scene.
			names = null;
		}
		return names;
	}

	@Override
	public SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
		SceneInfo info = null;
		SceneInfo result = null;
		// A null sceneName raises the unchecked IllegalArgumentException before any provider is
		// searched.
		checkArgumentNotNull(sceneName, "sceneName");

		RealspaceProvider realspaceProvider = findProviderForScene(sceneName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage("RealspaceImpl.getSceneInfo.scene.notExist", sceneName);
			logger.warn(message);
			throw new RealspaceException(message);
		}

		// Only a missing provider raises RealspaceException; if the provider returns null info,
		// the caller receives null.
		info = realspaceProvider.getSceneInfo(sceneName);
		if (info != null) {
			result = info;
		}
		return result;
	}

	@Override
	public String getDataVersion(String dataName, int xIndex, int yIndex, int level, String fileExtension) throws RealspaceException {
		checkArgumentNotNull(dataName, "dataName");
		// Only dataName chooses the provider; the tile indexes, level and file extension are
		// passed through untouched.
		RealspaceProvider realspaceProvider = findProviderForData(dataName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage("RealspaceImpl.getData.data.notExist", dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.getDataVersion(dataName, xIndex, yIndex, level, fileExtension);
	}

	/**
	 * Suppresses the deprecation warning raised by the two-argument provider call below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public String getDataVersion(String dataName, String relativePath) throws RealspaceException {
		checkArgumentNotNull(dataName, "dataName");
		RealspaceProvider realspaceProvider = findProviderForData(dataName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage("RealspaceImpl.getData.data.notExist", dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.getDataVersion(dataName, relativePath);
	}

	/**需要同时指定sceneName和layerName
	 * @see com.torrerio.services.components.Realspace#getData(java.lang.String, java.lang.String, com.torrerio.services.components.commontypes.RealspaceDataParam)
	 */
	@Override
	public RealspaceDataResult getData(String sceneName, String layerName, RealspaceDataParam dataParam)
			throws RealspaceException {
		RealspaceDataResult result = null;
		checkArgumentNotNull(sceneName, "sceneName");
		checkArgumentNotNull(layerName, "layerName");
		// The provider must list a scene matching sceneName that contains a layer named exactly
		// layerName; dataParam is not checked here and reaches the provider as given.
		RealspaceProvider realspaceProvider = findProviderForLayer(sceneName, layerName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage("RealspaceImpl.getData.data.notExist", layerName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		result = realspaceProvider.getData(sceneName, layerName, dataParam);
		return result;
	}

	@Override
	public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {
		// dataParam must be non-null, because its dataName field is read to choose the provider.
		checkArgumentNotNull(dataParam.dataName, dataNameKey);
		RealspaceProvider realspaceProvider = findProviderForData(dataParam.dataName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage(dataNotExistKey, dataParam.dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.getData(dataParam);
	}

	@Override
	public byte[] getDataConfig(String dataName) throws RealspaceException {
		// Delegates with CompressType.NONE, so the config bytes come back uncompressed unless a
		// compress type is given.
		return getDataConfig(dataName, CompressType.NONE);
	}
	@Override
	public byte[] getDataConfig(String dataName, CompressType compressType) throws RealspaceException {
		checkArgumentNotNull(dataName, dataNameKey);
		RealspaceProvider realspaceProvider = findProviderForData(dataName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage(dataNotExistKey, dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.getDataConfig(dataName, compressType);
	}

	@Override
	public byte[] getModelIndex(String dataName) throws RealspaceException {
		checkArgumentNotNull(dataName, "dataName");
		RealspaceProvider realspaceProvider = findProviderForData(dataName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage("RealspaceImpl.getData.data.notExist", dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.getModelIndex(dataName);
	}

	@Override
	public byte[] getVectorIndex(String dataName) throws RealspaceException {
		checkArgumentNotNull(dataName, "dataName");
		RealspaceProvider realspaceProvider = findProviderForData(dataName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage("RealspaceImpl.getData.data.notExist", dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.getVectorIndex(dataName);
	}

	/**
	 * Without a context, walks the list in order and returns the first provider that reports
	 * dataName as available or has a layer of that name in any scene; with a context, a
	 * DataNameSelector makes the choice. Null means no match, and callers turn that into
	 * RealspaceException.
	 */
	private RealspaceProvider findProviderForData(String dataName) throws RealspaceException {
		RealspaceProvider realspaceProvider = null;
		if (componentContext == null) {
			for (int i = 0; i < providers.size(); i++) {
				if (providers.get(i).isDataAvailable(dataName)) {
					realspaceProvider = providers.get(i);
					return realspaceProvider;
				}
				// The layer-name fallback lets a layer name serve as a data name; it runs for each
				// provider right after that provider's own check, so list order decides which
				// provider wins.
				if (isDataAvaliableUseLayerName(providers.get(i), dataName)){
					return providers.get(i);
				}
			}
		} else {
			ProviderSelector<RealspaceProvider> selector;
			List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
			selector = new DataNameSelector(dataName);
			selectors.add(selector);
			realspaceProvider = componentContext.getProvider(RealspaceProvider.class, selectors);
		}
		return realspaceProvider;
	}

	/**
	 * 根据图层名称判断，图层数据是否可用
	 * @param realspaceProvider 三维服务
	 * @param layerName 图层名称
	 * @return 可用true,不可用false
	 */
	public static boolean isDataAvaliableUseLayerName(RealspaceProvider realspaceProvider, String layerName){
		boolean isAvaliable = false;
		if (realspaceProvider == null){
			return false;
		}

		List<String> sceneNames = null;
		// A failure while listing scenes, or while reading one scene below, is logged and skipped,
		// so a provider that throws counts as not having the layer.
		try {
			sceneNames = realspaceProvider.getSceneNames();
		} catch (RealspaceException e) {
			logger.warn(e.getMessage(), e);
		}
		if (sceneNames != null && sceneNames.size() !=0){
			for (String sceneName : sceneNames) {
				try {
					SceneInfo sceneInfo = realspaceProvider.getSceneInfo(sceneName);
					if (sceneInfo != null && sceneInfo.layers != null){
						for (Layer3D layer3D : sceneInfo.layers) {
							if (layer3D != null && layer3D.name != null ){
								// Layer names are compared case-sensitively, while
								// findProviderForLayer matches scene names ignoring case.
								if (layer3D.name.equals(layerName)){
									isAvaliable = true;
									return isAvaliable;
								}
							}
						}
					}
				} catch (RealspaceException e) {
					logger.warn(e.getMessage(), e);
				}
			}
		}
		return isAvaliable;
	}

	@Override
	public List<RealspaceDataInfo> getDataInfos() throws RealspaceException {
		List<RealspaceDataInfo> infos = new ArrayList<RealspaceDataInfo>();

		if (this.providers != null) {
			for (int i = 0; i < this.providers.size(); i++) {
				List<RealspaceDataInfo> temp = this.providers.get(i).getDataInfos();
				if (temp == null || temp.size() == 0) {
					continue;
				}
				for (RealspaceDataInfo info : temp) {
					if (info != null) {
						infos.add(info);
					}
				}
			}
		}
		// Unlike getSceneNames, both sources are read when both exist, so infos are added once per
		// source; null entries and empty results are skipped.
		if (componentContext != null) {
			List<RealspaceProvider> providers = componentContext.getProviders(RealspaceProvider.class);
			if (providers != null) {
				for (RealspaceProvider realspaceProvider : providers) {
					List<RealspaceDataInfo> temp = realspaceProvider.getDataInfos();
					if (temp == null || temp.size() == 0) {
						continue;
					}
					for (RealspaceDataInfo info : temp) {
						if (info != null) {
							infos.add(info);
						}
					}
				}
			}
		}
		return infos;
	}

	private RealspaceProvider findProviderForScene(final String sceneName) {
		RealspaceProvider provider = null;
		if (sceneName == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage("RealspaceImpl.getRealspaceProviderBySceneName.argument.sceneName.null"));
		} else if (providers != null && providers.size() > 0) {
			// A non-empty constructor list settles the answer: a miss there returns null without
			// consulting the context, the reverse of the order in findProviderForData.
			return findProviderInList(providers, sceneName);

		} else if (componentContext != null) {
			ProviderSelector<RealspaceProvider> selector;
			List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
			selector = new SceneNameSelector(sceneName);
			selectors.add(selector);
			provider = componentContext.getProvider(RealspaceProvider.class, selectors);
		}
		return provider;
	}

	private RealspaceProvider findProviderInList(List<RealspaceProvider> providers, String sceneName) {

		RealspaceProvider foundProvider = null;
		if (providers != null) {
			// The break leaves only the name loop, so the scan continues and a later provider
			// listing the same scene replaces an earlier one; a provider whose getSceneNames
			// throws is logged and skipped.
			for (int i = 0; i < providers.size(); i++) {
				try {
					List<String> names = providers.get(i).getSceneNames();
					if (names != null && names.size() > 0) {
						for (String name : names) {
							if (name != null && name.equals(sceneName)) {
								foundProvider = providers.get(i);
								break;
							}
						}
					}
				} catch (Exception e) {
					String message = Tool.getExceptionMsg("error", e);
					logger.warn(message, e.getCause());
				}
			}
		}
		return foundProvider;
	}

	@Override
	public boolean isDataAvailable(String dataName) throws RealspaceException {
		checkArgumentNotNull(dataName, "dataName");
		boolean available = false;
		if (this.providers != null) {
			for (RealspaceProvider provider : this.providers) {
				if (provider.isDataAvailable(dataName)) {
					available = true;
					break;
				}
			}

		}
		// Both sources are checked: the break above ends only the list loop, so a true found there
		// is kept while the context is still queried.
		if (componentContext != null) {
			List<RealspaceProvider> realspaceProviders = componentContext.getProviders(RealspaceProvider.class);
			for (RealspaceProvider realspaceProvider : realspaceProviders) {
				if (realspaceProvider.isDataAvailable(dataName)) {
					available = true;
					break;
				}
			}

		}
		return available;
	}

	@Override
	public boolean isSceneAvailable(String sceneName) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		boolean available = false;
		if (this.providers != null) {
			for (RealspaceProvider provider : this.providers) {
				if (provider.isSceneAvailable(sceneName)) {
					available = true;
					break;
				}
			}

		}
		// Same two-source check as isDataAvailable, here asking each provider whether it holds the
		// scene.
		if (componentContext != null) {
			List<RealspaceProvider> realspaceProviders = componentContext.getProviders(RealspaceProvider.class);
			if (realspaceProviders != null) {
				for (RealspaceProvider realspaceProvider : realspaceProviders) {
					if (realspaceProvider.isSceneAvailable(sceneName)) {
						available = true;
						break;
					}
				}
			}
		}
		return available;
	}

	@Override
	public void setComponentContext(ComponentContext context) {
		// A non-null context moves most lookups from the constructor list to the context; passing
		// null moves them back.
		componentContext = context;
	}

	private void checkArgumentNotNull(Object argument, String argumentName) {
		if (argument == null) {
			// Throws the unchecked IllegalArgumentException with localized text naming the
			// argument, not RealspaceException, so the methods' throws clauses do not cover it.
			throw new IllegalArgumentException(resourceManager.getMessage("argument.null", argumentName));
		}
	}
	@Override
    public void dispose() {
        // Only the constructor list is disposed; providers reached through the context are left
        // alone, and null entries are skipped.
        if (providers == null || providers.size() == 0) {
            return;
        }
        for (RealspaceProvider provider : providers) {
            if (null == provider){
                continue;
            }
            ((Disposable)provider).dispose();
        }
    }

	@Override
	public String getCacheAccessKey() throws RealspaceException {
		// Takes the key from the first provider only: the context's first provider when a context
		// is set, otherwise the constructor list's; with no providers it throws
		// RealspaceException.
		if (componentContext == null) {
			if (providers.size() == 0) {
				throw new RealspaceException(resourceManager.getMessage(providerCountZeroKey));
			}
			return providers.get(0).getCacheAccessKey();
		}
		List<RealspaceProvider> realspaceProviders = componentContext.getProviders(RealspaceProvider.class);
		if (realspaceProviders.size() == 0) {
			throw new RealspaceException(resourceManager.getMessage(providerCountZeroKey));
		}
		return realspaceProviders.get(0).getCacheAccessKey();
	}

	@Override
	public boolean isSecurityEnabled() throws RealspaceException {
		// Same first-provider rule as getCacheAccessKey, applied to the security flag.
		if (componentContext == null) {
			if (providers.size() == 0) {
				throw new RealspaceException(resourceManager.getMessage(providerCountZeroKey));
			}
			return providers.get(0).isSecurityEnabled();
		}
		List<RealspaceProvider> realspaceProviders = componentContext.getProviders(RealspaceProvider.class);
		if (realspaceProviders.size() == 0) {
			throw new RealspaceException(resourceManager.getMessage(providerCountZeroKey));
		}
		return realspaceProviders.get(0).isSecurityEnabled();
	}

	@Override
	public boolean cleanCacheData(String dataName) throws RealspaceException {
		checkArgumentNotNull(dataName, "dataName");
		// The cache is cleared on the provider chosen by findProviderForData, the same routing the
		// data reads use.
		RealspaceProvider realspaceProvider = findProviderForData(dataName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage(dataNotExistKey, dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.cleanCacheData(dataName);
	}

	@Override
	public boolean updateCacheData(String dataName, Output3DDataToMemoryParam param) throws RealspaceException {
		checkArgumentNotNull(dataName, "dataName");
		RealspaceProvider realspaceProvider = findProviderForData(dataName);
		// An empty dataName is rejected after lookup with the same not-exist message, so an empty
		// name never reaches the provider's updateCacheData.
		if (realspaceProvider == null || dataName.isEmpty()) {
			String message = resourceManager.getMessage(dataNotExistKey, dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.updateCacheData(dataName, param);
	}

	/**
	 * 通过场景名sceneName和图层名layerName查找RealspaceProvider。
	 * @param sceneName 场景名
	 * @param layerName 图层名
	 * @return RealspaceProvider
	 * @throws RealspaceException 三维异常
	 */
	private RealspaceProvider findProviderForLayer(String sceneName, String layerName)
			throws RealspaceException {
		RealspaceProvider realspaceProvider = null;
		// Without a context, a provider qualifies when it lists a scene equal to sceneName
		// ignoring case and getSceneInfo returns a layer whose name equals layerName exactly; the
		// break ends only the layer loop, so scanning goes on and the last qualifying provider
		// wins. With a context, only sceneName goes to SceneNameSelector and layerName plays no
		// part.
		if (componentContext == null) {
			for (int i = 0; i < providers.size(); i++) {
				List<String> names = providers.get(i).getSceneNames();
				if (names == null || names.size() <=0){
					continue;
				}
				for (String temp : names) {
					if(temp.equalsIgnoreCase(sceneName)){
						RealspaceProvider candidate = providers.get(i);
						SceneInfo scene = candidate.getSceneInfo(sceneName);
						if (scene == null || scene.layers == null || scene.layers.size() <= 0){
							// This continue moves to the provider's next scene name, not to the
							// next provider.
							continue;
						}
						for (Layer3D layer3D : scene.layers) {
							if (layer3D != null && layer3D.name != null){
								if (layer3D.name.equals(layerName)) {
									realspaceProvider = candidate;
									break;
								}
							}
						}
					}
				}
			}
		} else {
			ProviderSelector<RealspaceProvider> selector;
			List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
			selector = new SceneNameSelector(sceneName);
			selectors.add(selector);
			realspaceProvider = componentContext.getProvider(RealspaceProvider.class, selectors);
		}
		return realspaceProvider;
	}

	@Override
	public List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String layerName) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		// The provider is found by scene alone; layerName is neither checked nor matched here and
		// goes straight to the provider.
		RealspaceProvider realspaceProvider = findProviderForScene(sceneName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage("RealspaceImpl.getSubTileData.scene.notExist", sceneName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.getOfflineDataPaths(sceneName, layerName);
	}

	@Override
	public boolean isCacheCanReuse() {
		boolean cacheCanReuse= false;
		// Without a context the answer is false. Boolean.valueOf is true only for "true" in any
		// letter case, so "yes" or "1" read as false.
		if (componentContext != null){
			String cacheState =componentContext.getConfig(RealspaceConfig.class).getCacheCanReuse();
			if (StringUtils.isEmpty(cacheState)){
				cacheCanReuse = false;
			}else {
				cacheCanReuse =Boolean.valueOf(cacheState);
				 
			}
		}
		return cacheCanReuse;
	}

	@Override
	public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long revisionNumber) throws RealspaceException {
		checkArgumentNotNull(dataName, "dataName");
		// Revision info comes from the provider chosen by findProviderForData; revisionNumber is
		// passed through unchanged.
		RealspaceProvider realspaceProvider = findProviderForData(dataName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage("RealspaceImpl.getData.data.notExist", dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.getTilesRevisionInfo(dataName,revisionNumber);
	}

	@Override
	public PrjCoordSys getLayerPrj(String sceneName, String layerName) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		checkArgumentNotNull(layerName, "layerName");
		// Resolved through findProviderForLayer, so the scene must match ignoring case and the
		// layer exactly when no context is set.
		RealspaceProvider realspaceProvider = findProviderForLayer(sceneName, layerName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage(dataNotExistKey, layerName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.getLayerPrj(sceneName, layerName);
	}

	@Override
	public RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName, Output3DDataToMemoryParam dataParam) throws RealspaceException {
		RealspaceDataResult[] results = null;
		checkArgumentNotNull(sceneName, "sceneName");
		checkArgumentNotNull(layerName, "layerName");
		// Unlike getData with scene and layer, dataParam is required here, and a null one fails
		// before the provider lookup.
		checkArgumentNotNull(dataParam, "dataParam");
		RealspaceProvider realspaceProvider = findProviderForLayer(sceneName, layerName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage(dataNotExistKey, layerName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		results = realspaceProvider.outputDataToMemory(sceneName, layerName, dataParam);
		return results;
	}

	@Override
	public String getLayerExtendXML(String sceneName, String layerName) throws RealspaceException {

		checkArgumentNotNull(sceneName, "sceneName");
		checkArgumentNotNull(layerName, "layerName");

		// Same scene-and-layer routing as getLayerPrj; the provider builds the XML text.
		RealspaceProvider realspaceProvider = findProviderForLayer(sceneName, layerName);
		if (realspaceProvider == null) {
			String message = resourceManager.getMessage(dataNotExistKey, layerName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return realspaceProvider.getLayerExtendXML(sceneName, layerName);

	}
}
