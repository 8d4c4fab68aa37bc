/*
 * Pools ImageServiceStatusManager objects, each wrapping an opened Map, under keys made of the
 * setting id, an underscore and the parameter name. setSize must run first because it creates the
 * concurrency limiter, and setMapFactory must run before any new map is needed. getStatusManager
 * takes a limiter permit, then reuses a cached manager with the same key, creates one while
 * creation slots remain, or reopens the most recently cached one under the new key. release puts
 * the manager back in the cache, or closes it when the cache is full, and always returns the
 * permit.
 */
package com.torrerio.imageservice.providers;

import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.providers.ImageProviderSetting;
import com.torrerio.services.util.ResourceManager;

import java.awt.Dimension;
import java.util.Arrays;

public class ImagePool {

	private final ImageProviderSetting setting;
	private ImagePoolConcurrentCountLimiter concurrencyLimiter = null;

	private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);

	private static final long limiterWaitSeconds = 60;

	private MapFactory mapFactory;

	private final ImageServiceStatusManagerCollection statusManagers = new ImageServiceStatusManagerCollection();

	private final ImageServiceStatusManagerCollection idleStatusManagers = new ImageServiceStatusManagerCollection();

	public ImagePool(ImageProviderSetting setting) {
		this.setting = setting;
	}

	public void setSize(int size) {
		this.statusManagers.setMaxSize(size);
		this.idleStatusManagers.setMaxSize(size);
		this.concurrencyLimiter = new ImagePoolConcurrentCountLimiter(size,limiterWaitSeconds);
	}

	public ImageServiceStatusManager getStatusManager(ImageServiceParameter parameterWrap) {
		this.concurrencyLimiter.acquire();
		// The permit is handed back here only when acquisition throws; on success the caller keeps
		// it until release.
		boolean acquired = false;
		try{
			ImageServiceStatusManager statusManager = acquireStatusManager(this.statusManagers, parameterWrap);
			acquired = true;
			return statusManager;
		}finally {
			if(!acquired){
				this.concurrencyLimiter.release();
			}
		}


	}

	public void setMapFactory(MapFactory mapFactory) {
		this.mapFactory = mapFactory;
	}

	private ImageServiceStatusManager acquireStatusManager(ImageServiceStatusManagerCollection managerCache,
														   ImageServiceParameter
																parameterWrap) {
		// For setting id s1 and parameter name world the key is s1_world.
		ImageServiceStatusManager result = managerCache.takeByMapName(setting.getId() + "_" + parameterWrap.name);
		if (result != null) {
			return result;
		}

		if (managerCache.canCreateManager()) {
			boolean created = false;
			Map map = mapFactory.newMap();
			try {
				if (!map.open(setting.getId() + "_" + parameterWrap.name)) {
					throw new IllegalArgumentException(resourceManager.getMessage(ImageServiceResource.MAP_OPEN_FAIL));
				}
				map.setUseSystemDPI(false);
				map.setDPI(96);
				map.setGraphicsAlphaEnable(true);
				result = new ImageServiceStatusManager(map, parameterWrap);
				created = true;
			}finally {
				// On failure the creation slot is returned and the map closed, with dispose in a
				// nested finally so it runs even if close throws.
				if(!created){
					managerCache.releaseCreateSlot();
					try {
						map.close();
					}finally {
						map.dispose();
					}
				}
			}

		} else {
			// canCreateManager counts up even when it refuses, so the refused slot is given back
			// here.
			managerCache.releaseCreateSlot();
			// 不能创建新实例则从已存在的实例中复用
			result = managerCache.removeLastManager();
			boolean acquired = false;
			try{
				Map map = result.getMap();
				if (!map.open(this.setting.getId() + "_" + parameterWrap.name)) {
					throw new IllegalArgumentException(resourceManager.getMessage(ImageServiceResource.MAP_OPEN_FAIL));
				} else {
					applyMapParameters(map, parameterWrap);
				}
				acquired = true;
			}finally {
				if(!acquired){
					managerCache.releaseCreateSlot();
					try {
						result.close();
					}finally {
						result.dispose();
					}
				}
			}

			result.setDefaultImageServiceParameter(parameterWrap);
		}

		return result;
	}

    private static void applyMapParameters(Map map, ImageServiceParameter iServerMapStatus) {
        if (iServerMapStatus == null || map == null) {
            return;
        }

        if (iServerMapStatus.viewer != null) {
            map.setImageSize(new Dimension(iServerMapStatus.viewer.getWidth(), iServerMapStatus.viewer.getHeight()));
        }
        // DPI changes only for a positive value that differs from the map's; a dpi of 0 leaves the
        // map at its current DPI.
        if (iServerMapStatus.dpi > 0 && map.getDPI() != iServerMapStatus.dpi) {
            map.setDPI(iServerMapStatus.dpi);
        }
    }

	public void release(ImageServiceStatusManager statusManager) {
		if(statusManager == null){
			return ;
		}

		try {
			// A full cache rejects the manager, which is then closed and disposed.
			if(!this.statusManagers.returnManager(statusManager)){
				statusManager.close();
				statusManager.dispose();
			}
		}finally {
			this.concurrencyLimiter.release();
		}



	}

	public interface MapFactory {
		Map newMap();
	}

	public void destroy() {
		// Only cached managers are closed and disposed; ones handed out by getStatusManager are
		// held in neither collection.
		Arrays.asList(this.statusManagers,this.idleStatusManagers).forEach(ImageServiceStatusManagerCollection::clear);
	}
}
