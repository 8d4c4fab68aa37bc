/*
 * Exposes an image service component that hands almost every request to an ImageProvider looked up
 * from the injected ComponentContext. setComponentContext must run before any other call, because
 * getProvider, the collection-name scan and getImageConfig all read the context. The instance
 * keeps two pieces of state: a lock-guarded name list that is rebuilt from every registered
 * provider on each request, and a concurrent cache of per-collection default parameters that
 * dispose empties. Most other methods resolve the provider afresh on each call and pass their
 * arguments through unchanged.
 */
package com.torrerio.services.components.impl;

import com.torrerio.imageservice.components.ImageCollectionLegend;
import com.torrerio.imageservice.components.ImageCollectionStats;
import com.torrerio.imageservice.components.ImageOverviewOptions;
import com.torrerio.imageservice.components.ImagePyramidOptions;
import com.torrerio.imageservice.components.impl.ImageServiceDigestMapping;
import com.torrerio.imageservice.components.impl.ImageServiceNameMapping;
import com.torrerio.imageservice.components.spi.ImageProvider;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.stacapi.STACVRTDataSpec;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageConfig;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.MosaicPixelValues;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.ProjectionExtent;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 影像服务（Image）组件。
 *
 */
@Component(providerTypes = ImageProvider.class, nameMapping = ImageServiceNameMapping.class,
        digestMapping = ImageServiceDigestMapping.class,
        type = "Image")
public class ImageImpl implements ComponentContextAware,Image,Disposable {
    /**
     * Shared by all instances; turns resource keys into the localized messages placed in thrown
     * exceptions.
     */
    private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
    
    /**
     * Reused buffer guarded by its own monitor; callers only ever receive copies of it, never the
     * list itself.
     */
    private final List<String> collectionNames = new ArrayList<>();
    /**
     * Keyed by collection name and holding copies built from the provider's defaults; null results
     * are never stored, so an unknown collection is asked for again on every call.
     */
    private final ConcurrentHashMap<String,ImageServiceParameter> defaultParameterCache = new ConcurrentHashMap<>();
    
    private ComponentContext componentContext;

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        this.componentContext = componentContext;
    }

    /**
     * 获取影像服务提供者。
     *
     * @return 影像服务提供者。
     */
    public ImageProvider getProvider() throws ImageException {
        // Single lookup point for the provider; a null result becomes an ImageException, so the
        // forwarding methods never dereference a missing provider.
        ImageProvider imageProvider = componentContext.getProvider(ImageProvider.class,null);
        if (imageProvider == null) {
            throw new ImageException(resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL));
        }
        return imageProvider;
    }

    /**
     * 获取影像集统计信息。
     *
     * @param collectionName 影像集名称。
     * @return 影像集统计信息对象。
     */
    public ImageCollectionStats getCollectionStatistics(String collectionName) throws ImageException{
        return getProvider().getCollectionStatistics(collectionName);
    }

    /**
     * 获取影像集色带。
     * @param  collectionName 影像集名称。
     * @param  renderingRule 渲染规则。
     * @return 影像集色带对象。
     */
    public ImageCollectionLegend getCollectionLegend(String collectionName,RenderingRule renderingRule) throws ImageException {
        return getProvider().getCollectionLegend(collectionName, renderingRule);
    }

    /**
     * 获取影像集名称的列表。
     *
     * @return 影像集名称的列表。
     */
    @Override
    public List<String> getCollectionNames() {
        return collectCollectionNames();
    }
    
    /**
     * Merges the names of every provider in registration order, dropping nulls and repeats; for
     * example providers returning [a, b] and [b, null, c] yield [a, b, c].
     */
    private List<String> collectCollectionNames(){
        synchronized (collectionNames) {
            // The buffer outlives each call, so without clearing it names from earlier scans would
            // pile up and providers that are gone would still be listed.
            collectionNames.clear();
            List<ImageProvider> providers = componentContext.getProviders(ImageProvider.class);
            for (ImageProvider provider : providers) {
                if (provider != null) {
                    List<String> names = provider.getNames();
                    if (names != null) {
                        for (String name:names) {
                            // contains is a linear scan, so the merge grows quadratically with the
                            // total name count; a null name passes the first test (the list never
                            // holds null) and is rejected by the second.
                            if (!collectionNames.contains(name) && name != null) {
                                collectionNames.add(name);
                            }
                        }
                    }
                }
            }
            // A copy is returned so callers cannot alter the shared buffer or see it change after
            // the lock is released.
            return new ArrayList<>(collectionNames);
        }
    }

    /**
     * 获取瓦片图像。
     *
     * @param imageServiceParameter     影像输出参数。
     * @param outputOption              输出参数。
     * @return                          影像输出结果。
     */
    @Override
    public ImageServiceImage getTileImage(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption) throws ImageException {
        return fetchTileImage(imageServiceParameter,outputOption);
    }
    
    private ImageServiceImage fetchTileImage(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption) throws ImageException {
        return getProvider().getTileImage(imageServiceParameter, outputOption);
    }

    /**
     * 按地图范围获取影像图像。
     *
     * @param bounds                    地图范围。
     * @param imageServiceParameter     影像参数。
     * @param outputOption              影像输出参数。
     * @return                          影像输出结果。
     */
    @Override
    public ImageServiceImage viewByBounds(Rectangle2D bounds, ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption) throws ImageException {
        // Writes into the caller's own parameter object, so the caller sees viewBounds and
        // rectifyType changed after the call; the rectify type is forced so the provider works
        // from the bounds just set.
        imageServiceParameter.viewBounds = bounds;
        imageServiceParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
        return getImageServiceImage(imageServiceParameter,outputOption);
    }

    /**
     * 获取一般影像输出。
     *
     * @param imageServiceParameter     影像输出参数。
     * @param outputOption              输出参数。
     * @return                          影像输出结果。
     */
    @Override
    public ImageServiceImage getImageServiceImage(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption) throws ImageException {
        return fetchImageServiceImage(imageServiceParameter,outputOption);
    }

    /**
     * 获取单个像元值。
     * @param imageServiceParameter     影像参数。
     * @param point2D 坐标点。
     * @return 栅格单个像元的值。
     */
    @Override
    public MosaicPixelValues getRasterValueInfo(ImageServiceParameter imageServiceParameter, Point2D point2D) throws ImageException {
        return getProvider().getRasterValueInfo(imageServiceParameter, point2D);
    }

    private ImageServiceImage fetchImageServiceImage(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption) throws ImageException {
        return getProvider().getImageServiceImage(imageServiceParameter, outputOption);
    }
    
    /**
     * 获取影像集默认影像参数。
     *
     * @param collectionName 影像集名称。
     * @return 影像参数对象。
     */
    @Override
    public ImageServiceParameter getDefaultImageServiceParameter(String collectionName) throws ImageException {
        // On a miss the provider is queried through getDefaultMapParameterNoCache and only a
        // non-null result is cached; a null result falls through to return null.
        if(!defaultParameterCache.containsKey(collectionName)) {
            ImageServiceParameter parameter = getDefaultMapParameterNoCache(getProvider(), collectionName);
            if(parameter != null) {
                defaultParameterCache.put(collectionName, parameter);
                return parameter;
            }
        } else {
            // Every caller asking for this name receives the same cached object.
            return defaultParameterCache.get(collectionName);
        }

        return null;
    }

    /**
     * Uses the provider it is given rather than calling getProvider; a non-null result is wrapped
     * in a new ImageServiceParameter built from it, so the cache keeps its own instance rather
     * than the provider's object, and null passes through as null.
     */
    public ImageServiceParameter getDefaultMapParameterNoCache(ImageProvider provider, String name){
        ImageServiceParameter parameter = provider.getDefaultImageParameter(name);
        if (parameter != null) {
            return new ImageServiceParameter(parameter);
        } else {
            return null;
        }
    }

    /**
     * 获取数据动态投影的坐标系。
     *
     * @param collectionName 影像集名称。
     * @return 动态投影的坐标系。
     * @throws ImageException 影像服务异常。
     */
    public List<PrjCoordSys> getDynamicPrjCoordsyses(String collectionName) throws ImageException{
        ImageProvider provider = getProvider();
        // The cast throws an unchecked ClassCastException, not an ImageException, when the
        // provider does not implement DynamicProjectionable.
        return ((DynamicProjectionable)provider).getDynamicPrjCoordsyses(collectionName);
    }

    @Override
    public Object getCollectionConfig(String collectionName) throws ImageException {
        return getProvider().getCollectionConfig(collectionName);
    }

    /**
     * 使用SQL查询过滤影像集要素。
     * @param imageQueryParameter SQL查询参数。
     * @return 查询结果。
     */
    @Override
    public QueryResult queryBySQL(ImageQueryParameter imageQueryParameter) throws ImageException {
        // A missing inner query parameter is rejected with IllegalArgumentException before any
        // provider lookup; a null imageQueryParameter itself fails here with NullPointerException.
        if (imageQueryParameter.getQueryParameter() == null) {
            String message = resourceManager.getMessage(ImageServiceResource.PARAM_NULL, "queryParameter");
            throw new IllegalArgumentException(message);
        }
        return getProvider().queryBySQL(imageQueryParameter);
    }

    /**
     * 获取数据投影范围。
     *
     * @param collectionName 影像集名称。
     * @return 数据投影范围。
     * @throws ImageException 影像服务异常。
     */
    @Override
    public Rectangle2D getProjectionExtent(String collectionName) throws ImageException {
        ImageProvider provider = getProvider();
        // As with dynamic projections, a provider that does not implement ProjectionExtent causes
        // a ClassCastException here.
        return  ((ProjectionExtent)provider).getProjectionExtent(collectionName);
    }

    /**
     * 按ID删除影像集中的某个要素。
     * @param collectionName 影像集名称。
     * @param featureId 要删除的要素的 ID。
     * @return 删除成功返回 True，否则返回 False。
     */
    @Override
    public boolean deleteFeature(String collectionName, String featureId) throws ImageException {
        return getProvider().deleteFeature(collectionName, featureId);
    }

    /**
     * 添加影像到影像集。
     * @param collectionName 影像集名称。
     * @param filePath 要添加的影像路径。
     * @param rasterType 栅格类型。
     * @param rasterParams 栅格参数。
     * @return 添加成功返回 True。
     */
    @Override
    public boolean addImageToCollection(String collectionName, String filePath, String rasterType, Map<String, String> rasterParams) throws ImageException {
        return getProvider().addImageToCollection(collectionName, filePath, rasterType, rasterParams);
    }

    /**
     * 获取影像配置信息
     * @return 影像配置信息
     */
    public ImageConfig getImageConfig() {
        // Read from the context on every call rather than cached, so a replaced configuration is
        // seen at once.
        return componentContext.getConfig(ImageConfig.class);
    }

    /**
     * 按视图范围获取指定影像集的虚拟栅格格式数据集的集合信息
     *
     * @param collectionName 影像集名称。
     * @param bounds 用户要查询的地图范围。
     * @param isOrigin 原始标识，传给影像提供者。
     * @return 虚拟栅格数据集集合信息
     */
    public STACVRTDataSpec exportCollectionVRT(String collectionName, Rectangle2D bounds, boolean isOrigin) throws ImageException {
        // The downloadable flag comes from the component configuration, not from the caller, and
        // is looked up anew for each export.
        return getProvider().exportCollectionVRT(collectionName, bounds, getImageConfig().isDownloadable(),isOrigin);
    }

    /**
     * 清除影像集缓存。
     */
    public boolean clearCache(String collectionName) throws ImageException {
        return getProvider().clearCache(collectionName);
    }

    /**
     * 重新构建影像集footprint。
     */
    public boolean rebuildFootprint(String collectionName) throws ImageException {
        return getProvider().rebuildFootprint(collectionName);
    }

    /**
     * 创建影像集金字塔
     * @param collectionName 影像集名称。
     * @param imagePyramidOptions 金字塔参数。
     */
    public void createPyramid(String collectionName, ImagePyramidOptions imagePyramidOptions) throws ImageException {
        getProvider().createPyramid(collectionName, imagePyramidOptions);
    }

    /**
     * 创建全影像集镶嵌金字塔
     * @param collectionName 影像集名称。
     * @param imageOverviewOptions 金字塔参数。
     */
    public void createOverview(String collectionName, ImageOverviewOptions imageOverviewOptions) throws ImageException {
        getProvider().createOverview(collectionName, imageOverviewOptions);
    }

    /**
     * 计算镶嵌数据统计值信息以及直方图
     * @param collectionName 影像集名称。
     */
    public void computeStatistics(String collectionName) throws ImageException {
        getProvider().computeStatistics(collectionName);
    }

    /**
     * 获取影像集渲染规则。
     * @param collectionName 影像集名称。
     */
    public String renderingRule(String collectionName) throws ImageException {
        return getProvider().renderingRule(collectionName);
    }

    /**
     * 销毁组件。
     */
    @Override
    public void dispose() {
        // Only the default-parameter cache is emptied, so later default requests go back to the
        // provider; the name list needs no reset because every request rebuilds it.
        defaultParameterCache.clear();
    }   
}
