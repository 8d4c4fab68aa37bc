/*
 * Keeps one Map in step with incoming image service parameters and reports the resulting state.
 * updateStatus pushes each request onto the map through an ImageServiceUpdater, reapplying the
 * display settings only when the request's image status hash differs from the previous request's.
 * It returns a copy of the current status overlaid with per-request fields.
 * setDefaultImageServiceParameter swaps the baseline and rebuilds the updater around the same map,
 * which ImagePool does when reusing a manager under another name; close and dispose pass through
 * to the updater.
 */
package com.torrerio.imageservice.providers;

import com.torrerio.data.QueryParameter;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.util.ImageServiceRestUtil;
import com.torrerio.mapping.LayerMosaicGroup;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 管理地图的状态通过updateStatus修改地图，使之跟传递过来的iServer地图状态一致。 除修改地图状态以外，还有关闭地图和设置默认地图状态的功能<br/>
 */
public class ImageServiceStatusManager {
	private static ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);

	private static LocLogger logger = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, resourceManager);

	/**
	 * 当前iServer地图状态
	 */
	protected ImageServiceParameter iServerStatus;

	/**
	 * Copy of the previous request, compared by image status hash to skip unchanged settings; null
	 * until the first non-null request.
	 */
	private ImageServiceParameter lastParameter;
	/**
	 * 当前ugo地图引用
	 */
	protected Map ugoStatus;

	/**
	 * 当前ugo地图名称,作为map对象的key
	 */
	protected String mapName;

	/**
	 * Baseline whose bounds are restored into results when dynamic projection is off.
	 */
	private ImageServiceParameter defaultParameter;

	/**
	 * 地图更新器
	 */
	protected ImageServiceUpdater serviceUpdater;

	/**
	 * Both parameters are copies of the argument; the updater is given the same iServerStatus
	 * object that updateStatus copies into its result.
	 */
	public ImageServiceStatusManager(Map ugoMapStatus, ImageServiceParameter iServerMapStatus) {
		ugoStatus = ugoMapStatus;
		defaultParameter = new ImageServiceParameter(iServerMapStatus);
		iServerStatus = new ImageServiceParameter(defaultParameter);
		serviceUpdater = new ImageServiceUpdater(iServerStatus, ugoStatus);
		mapName = ugoStatus.getName();
	}

	/**
	 * 获取当前所有地图状态的 Map 对象
	 *
	 * @return Map 对象
	 */
	public Map getMap() {
		return serviceUpdater.getMap();
	}

	/**
	 * 获取地图名称
	 *
	 * @return 地图名称
	 */
	public String getMapName() {
		return mapName;
	}

	/**
	 * 设置默认的地图状态
	 *
	 * @param defaultMapParam map
	 */
	public void setDefaultImageServiceParameter(ImageServiceParameter defaultMapParam) {
		// ImagePool calls this after reopening the map under a new name, so mapName is read back
		// from the rebuilt updater.
		defaultParameter = new ImageServiceParameter(defaultMapParam);
		iServerStatus = new ImageServiceParameter(defaultMapParam);
		serviceUpdater = new ImageServiceUpdater(iServerStatus, ugoStatus);
		mapName = serviceUpdater.getName();
	}

    public ImageServiceParameter updateStatus(ImageServiceParameter imageServiceParameter) {

        if (imageServiceParameter == null) {
            // A null request returns a copy of the current status without touching the map.
            return new ImageServiceParameter(iServerStatus);
        }

        // A DPI failure is only logged, so the rest of the request still applies.
        try {
            serviceUpdater.setDPI(imageServiceParameter.dpi);
        } catch (Exception e) {
            logger.error(ImageServiceResource.SET_DPI_FAIL);
        }

        // scale更改后可能可见也可能不可见
        double scale = imageServiceParameter.scale;
        // Taken from the request first; when visible scales are enabled, the check below may
        // switch it off.
        serviceUpdater.setVisibleScalesEnabled(imageServiceParameter.visibleScalesEnabled);

        // 除中心点和视图范围外，其它地图状态只在参数变化时更新
        boolean imageSetHasChanged = lastParameter == null
                || lastParameter.getImageStatusHashCode() != imageServiceParameter.getImageStatusHashCode();
        // On the first call lastParameter is null, so every setting below is applied.
        if (imageSetHasChanged) {
            serviceUpdater.setAngle(imageServiceParameter.angle);
            serviceUpdater.setAntialias(imageServiceParameter.antialias);
            serviceUpdater.setAutoAvoidEffect(imageServiceParameter.autoAvoidEffectEnabled);
            serviceUpdater.setBackgroundStyle(imageServiceParameter.backgroundStyle);
            if (imageServiceParameter.clipRegionEnabled) {
                // A clip region of any other geometry type disables clipping and logs a warning
                // instead of failing.
                if (imageServiceParameter.clipRegion.type.equals(GeometryType.REGION)) {
                    serviceUpdater.setClipRegionEnabled(true);
                    serviceUpdater.setClipRegion(imageServiceParameter.clipRegion);
                } else {
                    serviceUpdater.setClipRegionEnabled(false);
                    logger.warn(ImageServiceResource.SETMAPSTATUS_CLIPREGIONENABLED_TYPE_ERROR);
                }
            } else {
                serviceUpdater.setClipRegionEnabled(false);
            }
            if (imageServiceParameter.colorMode != null) {
                serviceUpdater.setColorMode(imageServiceParameter.colorMode);
            }
            if (imageServiceParameter.customEntireBoundsEnabled) {
                serviceUpdater.setCustomBoundsEnabled(true);
                serviceUpdater.setCustomBounds(imageServiceParameter.customEntireBounds);
            } else {
                serviceUpdater.setCustomBoundsEnabled(false);
            }
            serviceUpdater.setDynamicProjection(imageServiceParameter.dynamicProjection);
            serviceUpdater.setMarkerAngleFixed(imageServiceParameter.markerAngleFixed);
            serviceUpdater.setMaxVisibleTextSize(imageServiceParameter.maxVisibleTextSize);
            serviceUpdater.setMaxVisibleVertex(imageServiceParameter.maxVisibleVertex);
            serviceUpdater.setMinVisibleTextSize(imageServiceParameter.minVisibleTextSize);
            serviceUpdater.setOverlapDisplayed(imageServiceParameter.overlapDisplayed);
            serviceUpdater.setOverlapDisplayedOptions(imageServiceParameter.overlapDisplayedOptions);
            serviceUpdater.setPaintBackground(imageServiceParameter.paintBackground);
            serviceUpdater.setPrjCoordSys(imageServiceParameter.prjCoordSys);
            serviceUpdater.setTextAngleFixed(imageServiceParameter.textAngleFixed);
            serviceUpdater.setTextOrientationFixed(imageServiceParameter.textOrientationFixed);
        }

        // 可视比例尺集合以请求参数为准
        if (imageServiceParameter.visibleScales != null && imageServiceParameter.visibleScales.length > 0) {
            serviceUpdater.setVisibleScales(imageServiceParameter.visibleScales);
            // 可见比例是否更改
            if (imageServiceParameter.visibleScalesEnabled) {
                boolean inVisibleScales = false;
                for (double i : imageServiceParameter.visibleScales) {
                    // 手动比较近似值
                    if (Math.max(i, scale) / Math.min(i, scale) - 1.0 < 10E-11) {
                        inVisibleScales = true;
                        break;
                    }
                }
                // visibleScalesEnabled is turned off when the requested scale matches none of the
                // listed scales.
                serviceUpdater.setVisibleScalesEnabled(inVisibleScales);
            }
        } else {
            // 没传递可视比例或者传递为null时，赋空值
            serviceUpdater.setVisibleScales(new double[0]);
        }

        serviceUpdater.setImageSize(imageServiceParameter.viewer);
        // BYCENTERANDMAPSCALE places the view by scale and center. Any other rectify type uses
        // viewBounds, and a null or invalid one leaves the current view in place with a warning.
        if (imageServiceParameter.rectifyType.equals(RectifyType.BYCENTERANDMAPSCALE)) {
            serviceUpdater.setScale(scale);
            serviceUpdater.setCenter(imageServiceParameter.center);
        } else {
            if (imageServiceParameter.viewBounds != null && imageServiceParameter.viewBounds.isValid()) {
                serviceUpdater.setViewBounds(imageServiceParameter.viewBounds);
            } else {
                logger.warn(ImageServiceResource.GETMAPIMAGE_VIEWBOUNDS_INVALID);
            }
        }

        // 描述信息
        serviceUpdater.setDescription(imageServiceParameter.description);
        // 清除跟踪层中的几何对象
        serviceUpdater.clearTrackingLayer();
        // 移除视图范围锁定
        serviceUpdater.setViewBoundsLocked(false);

        // With no rule in the request, the map keeps whatever rendering rule it already had.
        Optional.ofNullable(imageServiceParameter.imageRenderingRule).ifPresent(rule -> {
            ImageServiceRestUtil.setLayerMosaicRenderingRule(rule, serviceUpdater.getMap());
        });


        // 设置镶嵌图层的显示过滤条件
        QueryParameter queryParameter = ((LayerMosaicGroup) serviceUpdater.getMap().getLayers().get(0)).getMosaicLayer()
                .getDisplayFilter();
        // The map's first layer is read as a mosaic group; a blank filter is written as an empty
        // string so a filter from an earlier request does not carry over.
        if (StringUtils.isNotBlank(imageServiceParameter.displayFilter)) {
            queryParameter.setAttributeFilter(imageServiceParameter.displayFilter);
        } else {
            queryParameter.setAttributeFilter("");
        }

        // 构造返回的参数
        ImageServiceParameter returnParam = new ImageServiceParameter(iServerStatus);
        // Without dynamic projection, the result's bounds are reset to the baseline values, and so
        // are the first layer's bounds when both the result and the baseline have one.
        if (!imageServiceParameter.dynamicProjection) {
            // 非动态投影设为默认范围
            returnParam.bounds = new Rectangle2D(defaultParameter.bounds);
            boolean hasLayerBounds =
                    returnParam.layers != null && !returnParam.layers.isEmpty() && returnParam.layers.get(0) != null;
            if (hasLayerBounds && defaultParameter.layers != null && !defaultParameter.layers.isEmpty()
                    && defaultParameter.layers.get(0) != null) {
                // 同时重置第一个图层的范围
                returnParam.layers.get(0).bounds = new Rectangle2D(defaultParameter.layers.get(0).bounds);
            }
        }

        // These fields come from the request itself, not from the map state.
        returnParam.cacheEnabled = imageServiceParameter.cacheEnabled;
        returnParam.returnType = imageServiceParameter.returnType;
        returnParam.displayFilter = imageServiceParameter.displayFilter;
        returnParam.imageRenderingRule = imageServiceParameter.imageRenderingRule;
        returnParam.customParams = imageServiceParameter.customParams;
		returnParam.debug = imageServiceParameter.debug;
        // A copy is stored so later changes to the caller's object cannot affect the next change
        // check.
        lastParameter = new ImageServiceParameter(imageServiceParameter);

        return returnParam;
	}

    /**
	 * 关闭管理的 map
	 */
	public void close() {
		serviceUpdater.close();
	}

	/**
	 * 销毁管理的 map
	 */
	public void dispose() {
		serviceUpdater.dispose();
	}

}
