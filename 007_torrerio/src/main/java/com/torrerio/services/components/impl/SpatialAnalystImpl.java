/*
 * Routes each spatial analysis call to one of two ordered provider lists taken from the component
 * context. Calls that name a dataset or datasource go to the 2D provider whose datasource names
 * include the part after the last '@'. Calls that take only geometries, routes, points or
 * parameter objects go to the first 2D provider. 3D calls go to a 3D provider that is also a 2D
 * provider listing that datasource, and otherwise to the first 3D provider. setComponentContext
 * must fill the lists before any analysis call, because an empty list makes routing throw
 * IllegalStateException; dispose releases every provider once and empties both lists again.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.BooleanOperator3DMode;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.ClearDistanceParameter;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetSpatialQuery3DResultSetting;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryDistanceResult;
import com.torrerio.services.components.commontypes.GeometryOverlayAnalystParameter;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Point3Ds;
import com.torrerio.services.components.commontypes.PositionMode;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForPointsInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.RouteCalculateMeasureResult;
import com.torrerio.services.components.commontypes.ShadowVolumeParameter;
import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.components.commontypes.SunlightParameter;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;
import com.torrerio.services.components.commontypes.ViewShedType;
import com.torrerio.services.components.resource.SpatialAnalystResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 空间分析服务组件，在服务配置中以 {@code com.torrerio.services.components.impl.SpatialAnalystImpl} 注册。
 * <p>
 * 数据集用“数据集名@数据源名”表示。以数据集或数据源为第一个参数的分析交给提供该数据源的空间分析提供者；只针对几何对象或参数对象的分析交给第一个提供者。
 * 三维分析同样交给三维空间分析提供者。
 */
public class SpatialAnalystImpl implements ComponentContextAware, SpatialAnalyst, Disposable {

    /**
     * Builds localized messages from SpatialAnalystResource keys; getProvider and getProvider3D
     * use it for their exception texts, and it also backs the logger below.
     */
    private static final ResourceManager resourceManager = new ResourceManager(SpatialAnalystResource.class);

    /**
     * Logs through the same resource manager, so error and warning calls can pass resource keys as
     * well as plain text.
     */
    private static final LocLogger logger = LogUtil.getLocLogger(SpatialAnalystImpl.class, resourceManager);

    /**
     * Ordered 2D providers: index 0 is the default for calls without a dataset name, and the first
     * provider that lists a datasource wins. It starts empty, so any routed call made before
     * setComponentContext throws IllegalStateException.
     */
    private List<SpatialAnalystProvider> providers = new ArrayList<SpatialAnalystProvider>();

    /**
     * Ordered 3D providers, kept apart from providers; index 0 is the fallback for every 3D call
     * that matches no datasource, and the list starts empty for the same reason as providers.
     */
    private List<SpatialAnalyst3DProvider> providers3D = new ArrayList<SpatialAnalyst3DProvider>();

    /**
     * Fills both provider lists from the context. Provider order is kept as the context gives it,
     * so putting a provider first makes it the default target for geometry-only calls.
     */
    @Override
    public void setComponentContext(ComponentContext componentContext) {
        // A null context only logs an error and leaves both lists as they were, so a later valid
        // context can still set them.
        if (componentContext == null) {
            logger.error(resourceManager.getMessage(SpatialAnalystResource.NULL_COMPONENT_CONTEXT.name()));
            return;
        }
        // Copying into a fresh ArrayList means later changes to the list the context returned do
        // not alter routing here, and a null result becomes an empty list, not a null field that
        // would fail in getProvider.
        List<SpatialAnalystProvider> contextProviders = componentContext.getProviders(SpatialAnalystProvider.class);
        this.providers = contextProviders == null ? new ArrayList<SpatialAnalystProvider>()
                : new ArrayList<SpatialAnalystProvider>(contextProviders);
        // The 3D lookup is separate, so one object may appear in both lists when it implements
        // both provider interfaces; dispose and getProvider3D both depend on that.
        List<SpatialAnalyst3DProvider> contextProviders3D = componentContext.getProviders(SpatialAnalyst3DProvider.class);
        this.providers3D = contextProviders3D == null ? new ArrayList<SpatialAnalyst3DProvider>()
                : new ArrayList<SpatialAnalyst3DProvider>(contextProviders3D);
    }

    /**
     * Disposes every provider that implements Disposable, then resets the component to its empty
     * state; any later analysis call throws IllegalStateException until setComponentContext runs
     * again.
     */
    @Override
    public void dispose() {
        // Merging both lists first ensures a provider that appears in both is disposed only once.
        // The contains check uses equals, so two distinct objects that compare equal are also
        // treated as one.
        List<Object> all = new ArrayList<Object>(providers);
        for (SpatialAnalyst3DProvider provider : providers3D) {
            if (!all.contains(provider)) {
                all.add(provider);
            }
        }
        // Providers that do not implement Disposable are skipped silently; only Disposable ones
        // get a dispose call.
        for (Object provider : all) {
            if (provider instanceof Disposable) {
                // Each dispose is guarded on its own so one provider's RuntimeException is logged
                // as a warning and the loop still disposes the rest.
                try {
                    ((Disposable) provider).dispose();
                } catch (RuntimeException e) {
                    logger.warn(e.getMessage(), e);
                }
            }
        }
        // The lists are replaced rather than cleared, so a list that was handed over earlier is
        // not modified here.
        providers = new ArrayList<SpatialAnalystProvider>();
        providers3D = new ArrayList<SpatialAnalyst3DProvider>();
    }

    /**
     * 数据源名：“数据集名@数据源名”中 @ 之后的部分；不含 @ 时即为数据源名。
     */
    static String toDatasourceName(String componentName) {
        // Takes the text after the last '@', so "roads@World" gives "World" and "a@b@c" gives "c",
        // while a plain "World" comes back unchanged. A null name fails the contains test and is
        // returned as null.
        return StringUtils.contains(componentName, '@') ? StringUtils.substringAfterLast(componentName, "@") : componentName;
    }

    /**
     * @param componentName 数据集（数据集名@数据源名）或数据源名；为 null 时取第一个提供者
     */
    private SpatialAnalystProvider getProvider(String componentName) {
        // Checked before the null case, so even geometry-only calls throw IllegalStateException
        // when no 2D provider is set; the message gets componentName, which may be null here.
        if (providers.isEmpty()) {
            throw new IllegalStateException(resourceManager.getMessage(SpatialAnalystResource.NO_PROVIDER_CONTAIN_DATASOURCE.name(), componentName));
        }
        // Null is what geometry-only and parameter-only calls pass, and it always selects the
        // first provider without looking at datasource names.
        if (componentName == null) {
            return providers.get(0);
        }
        // Both "roads@World" and a bare "World" reduce to "World", so dataset names and datasource
        // names route the same way.
        String datasourceName = toDatasourceName(componentName);
        // The first provider in list order whose datasource names contain the name wins, and
        // providers that return null names are skipped. Example: with A listing [World] and B
        // listing [World, China], "roads@World" goes to A and "roads@China" to B.
        for (SpatialAnalystProvider provider : providers) {
            List<String> datasourceNames = provider.getDatasourceNames();
            if (datasourceNames != null && datasourceNames.contains(datasourceName)) {
                return provider;
            }
        }
        // Unlike the 3D lookup there is no fallback: a datasource that no provider lists, such as
        // "roads@Other", throws IllegalArgumentException naming "Other".
        throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystResource.NO_PROVIDER_CONTAIN_DATASOURCE.name(), datasourceName));
    }

    /**
     * 三维空间分析提供者同时是空间分析提供者时，按数据源选择；否则取第一个三维空间分析提供者。
     */
    private SpatialAnalyst3DProvider getProvider3D(String componentName) {
        // An empty 3D list throws IllegalStateException even when 2D providers exist, because 3D
        // calls never use the 2D list.
        if (providers3D.isEmpty()) {
            throw new IllegalStateException(resourceManager.getMessage(SpatialAnalystResource.NO_PROVIDER_CONTAIN_DATASOURCE.name(), componentName));
        }
        // A null name, as passed by geometry-only 3D calls, skips the search and goes straight to
        // the first 3D provider.
        if (componentName != null) {
            String datasourceName = toDatasourceName(componentName);
            for (SpatialAnalyst3DProvider provider : providers3D) {
                // Only 3D providers that also implement SpatialAnalystProvider expose datasource
                // names, so only they can be matched; others can be chosen only as the fallback
                // below.
                if (provider instanceof SpatialAnalystProvider) {
                    List<String> datasourceNames = ((SpatialAnalystProvider) provider).getDatasourceNames();
                    if (datasourceNames != null && datasourceNames.contains(datasourceName)) {
                        return provider;
                    }
                }
            }
        }
        // Reached for a null name and for a datasource no 3D provider lists. Example: if the list
        // holds P (no 2D interface) then Q listing [World], "m@Other" and "m@World" go to P and Q
        // in turn, and no exception is thrown.
        return providers3D.get(0);
    }

    /**
     * Returns the datasource names of all 2D providers as one list, in provider order, with each
     * name kept once; 3D-only providers are not included.
     */
    @Override
    public List<String> getDatasourceNames() {
        List<String> names = new ArrayList<String>();
        // Each name is kept at its first position. Example: A listing [World, Jingjin] and B
        // listing [Jingjin, China] give [World, Jingjin, China]. With no providers the result is
        // an empty list, not an exception.
        for (SpatialAnalystProvider provider : providers) {
            List<String> datasourceNames = provider.getDatasourceNames();
            if (datasourceNames != null) {
                for (String name : datasourceNames) {
                    // Duplicate detection scans the result list, so the cost grows with the square
                    // of the total name count; this is fine for short name lists.
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                }
            }
        }
        return names;
    }

    /**
     * A plain datasource name contains no '@', so toDatasourceName returns it as is and the same
     * string both picks the provider and is passed on.
     */
    @Override
    public List<String> getDatasetNames(String datasourceName) {
        return getProvider(datasourceName).getDatasetNames(datasourceName);
    }

    /**
     * Routing uses only datasourceName; datasetName goes through to the chosen provider unchanged.
     */
    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        return getProvider(datasourceName).getDatasetInfo(datasourceName, datasetName);
    }

    /**
     * The delete runs on whichever provider lists the datasource first; another provider listing
     * the same datasource is never asked.
     */
    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) {
        return getProvider(datasourceName).deleteDataset(datasourceName, datasetName);
    }

    /**
     * The provider is chosen from the datasource part of datasetName, and the full
     * "name@datasource" string is then passed unchanged to that provider.
     */
    @Override
    public DatasetSpatialAnalystResult buffer(String datasetName, QueryParameter queryParameter, BufferAnalystParameter parameter, BufferResultSetting resultSetting) {
        return getProvider(datasetName).buffer(datasetName, queryParameter, parameter, resultSetting);
    }

    /**
     * Routing looks only at inputDatasetName; methodDatasetName plays no part in choosing the
     * provider and is passed through unchanged, as in the other dataset-versus-dataset overlays
     * below.
     */
    @Override
    public DatasetSpatialAnalystResult erase(String inputDatasetName, QueryParameter inputDatasetQueryParameter, String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return getProvider(inputDatasetName).erase(inputDatasetName, inputDatasetQueryParameter, methodDatasetName, methodDatasetQueryParameter, resultSetting);
    }

    /**
     * The method geometries do not affect routing; only the input dataset's datasource does.
     */
    @Override
    public DatasetSpatialAnalystResult erase(String datasetName, QueryParameter queryParameter, Geometry[] methodGeometries, DatasetOverlayResultSetting resultSetting) {
        return getProvider(datasetName).erase(datasetName, queryParameter, methodGeometries, resultSetting);
    }

    /**
     * Same routing as the dataset erase: the input dataset's datasource selects the provider, and
     * a datasource nobody lists throws IllegalArgumentException.
     */
    @Override
    public DatasetSpatialAnalystResult identity(String inputDatasetName, QueryParameter inputDatasetQueryParameter, String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return getProvider(inputDatasetName).identity(inputDatasetName, inputDatasetQueryParameter, methodDatasetName, methodDatasetQueryParameter, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult identity(String datasetName, QueryParameter queryParameter, Geometry[] methodGeometries, DatasetOverlayResultSetting resultSetting) {
        return getProvider(datasetName).identity(datasetName, queryParameter, methodGeometries, resultSetting);
    }

    /**
     * Input dataset chooses the provider; the method dataset and both query parameters pass
     * through unchanged.
     */
    @Override
    public DatasetSpatialAnalystResult intersect(String inputDatasetName, QueryParameter inputDatasetQueryParameter, String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return getProvider(inputDatasetName).intersect(inputDatasetName, inputDatasetQueryParameter, methodDatasetName, methodDatasetQueryParameter, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult intersect(String datasetName, QueryParameter queryParameter, Geometry[] methodGeometries, DatasetOverlayResultSetting resultSetting) {
        return getProvider(datasetName).intersect(datasetName, queryParameter, methodGeometries, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult union(String inputDatasetName, QueryParameter inputDatasetQueryParameter, String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return getProvider(inputDatasetName).union(inputDatasetName, inputDatasetQueryParameter, methodDatasetName, methodDatasetQueryParameter, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult union(String datasetName, QueryParameter queryParameter, Geometry[] methodGeometries, DatasetOverlayResultSetting resultSetting) {
        return getProvider(datasetName).union(datasetName, queryParameter, methodGeometries, resultSetting);
    }

    /**
     * Two plain geometries carry no datasource, so this union always runs on the first 2D
     * provider.
     */
    @Override
    public GeometrySpatialAnalystResult union(Geometry inputGeometry, Geometry methodGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).union(inputGeometry, methodGeometry, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult update(String inputDatasetName, QueryParameter inputDatasetQueryParameter, String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return getProvider(inputDatasetName).update(inputDatasetName, inputDatasetQueryParameter, methodDatasetName, methodDatasetQueryParameter, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult update(String datasetName, QueryParameter queryParameter, Geometry[] methodGeometries, DatasetOverlayResultSetting resultSetting) {
        return getProvider(datasetName).update(datasetName, queryParameter, methodGeometries, resultSetting);
    }

    /**
     * Like the geometry union, this goes to the first provider regardless of which provider holds
     * the data the geometries came from.
     */
    @Override
    public GeometrySpatialAnalystResult update(Geometry inputGeometry, Geometry methodGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).update(inputGeometry, methodGeometry, resultSetting);
    }

    /**
     * Only inputDatasetName decides the provider here; methodDatasetName is passed on without
     * being used for routing.
     */
    @Override
    public DatasetSpatialAnalystResult clip(String inputDatasetName, QueryParameter inputDatasetQueryParameter, String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return getProvider(inputDatasetName).clip(inputDatasetName, inputDatasetQueryParameter, methodDatasetName, methodDatasetQueryParameter, resultSetting);
    }

    /**
     * 3D queries go through getProvider3D, so an input dataset whose datasource no 3D provider
     * lists falls back to the first 3D provider instead of throwing.
     */
    @Override
    public SpatialQuery3DResult getRelativePosition3D(String datasetName, QueryParameter datasetQueryParameter, String methodDatasetName, QueryParameter methodQueryParameter, DatasetSpatialQuery3DResultSetting resultSetting) {
        return getProvider3D(datasetName).getRelativePosition3D(datasetName, datasetQueryParameter, methodDatasetName, methodQueryParameter, resultSetting);
    }

    /**
     * The method geometry and the two limits, maxh and maxxy, pass straight through; routing
     * depends on datasetName alone.
     */
    @Override
    public SpatialQuery3DResult getRelativePosition3D(String datasetName, QueryParameter datasetQueryParameter, Geometry methodGeometry, double maxh, double maxxy, DatasetSpatialQuery3DResultSetting resultSetting) {
        return getProvider3D(datasetName).getRelativePosition3D(datasetName, datasetQueryParameter, methodGeometry, maxh, maxxy, resultSetting);
    }

    /**
     * positionMode is passed through untouched; the provider is chosen as for the other 3D dataset
     * queries.
     */
    @Override
    public SpatialQuery3DResult spatialQuery3D(String datasetName, QueryParameter datasetQueryParameter, String methodDatasetName, QueryParameter methodQueryParameter, PositionMode positionMode, DatasetSpatialQuery3DResultSetting resultSetting) {
        return getProvider3D(datasetName).spatialQuery3D(datasetName, datasetQueryParameter, methodDatasetName, methodQueryParameter, positionMode, resultSetting);
    }

    @Override
    public SpatialQuery3DResult spatialQuery3D(String datasetName, QueryParameter datasetQueryParameter, Geometry methodGeometry, double maxh, double maxxy, PositionMode positionMode, DatasetSpatialQuery3DResultSetting resultSetting) {
        return getProvider3D(datasetName).spatialQuery3D(datasetName, datasetQueryParameter, methodGeometry, maxh, maxxy, positionMode, resultSetting);
    }

    /**
     * Geometry-only 3D comparison, so the first 3D provider always handles it.
     */
    @Override
    public SpatialQuery3DResult getRelativePosition3D(Geometry inputGeometry, double maxInputh, double maxInputxy, Geometry methodGeometry, double maxInputmethodh, double maxInputmethodxy, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider3D(null).getRelativePosition3D(inputGeometry, maxInputh, maxInputxy, methodGeometry, maxInputmethodh, maxInputmethodxy, resultSetting);
    }

    /**
     * Both operands are plain 3D geometries, so the first 3D provider always runs the boolean
     * operation.
     */
    @Override
    public GeometrySpatialAnalyst3DResult booleanOperator3D(Geometry3D geometry1, Geometry3D geometry2, BooleanOperator3DMode opBool, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider3D(null).booleanOperator3D(geometry1, geometry2, opBool, resultSetting);
    }

    /**
     * No dataset is involved, so the first 3D provider handles the loft; layoutMethod is forwarded
     * as the raw int.
     */
    @Override
    public GeometrySpatialAnalyst3DResult loft(Geometry geometry, GeoLine3D pathGeoModel, Boolean isProportion, int layoutMethod, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider3D(null).loft(geometry, pathGeoModel, isProportion, layoutMethod, resultSetting);
    }

    /**
     * Clipping a dataset by an array of geometries is routed by the input dataset's datasource.
     */
    @Override
    public DatasetSpatialAnalystResult clip(String inputDatasetName, QueryParameter inputDatasetQueryParameter, Geometry[] methodGeometryArray, DatasetOverlayResultSetting resultSetting) {
        return getProvider(inputDatasetName).clip(inputDatasetName, inputDatasetQueryParameter, methodGeometryArray, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult xor(String inputDatasetName, QueryParameter inputDatasetQueryParameter, String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return getProvider(inputDatasetName).xor(inputDatasetName, inputDatasetQueryParameter, methodDatasetName, methodDatasetQueryParameter, resultSetting);
    }

    /**
     * Same routing as the other dataset overlays: the input dataset's datasource picks the 2D
     * provider.
     */
    @Override
    public DatasetSpatialAnalystResult xor(String inputDatasetName, QueryParameter inputDatasetQueryParameter, Geometry[] methodGeometries, DatasetOverlayResultSetting resultSetting) {
        return getProvider(inputDatasetName).xor(inputDatasetName, inputDatasetQueryParameter, methodGeometries, resultSetting);
    }

    /**
     * The parameter object is not inspected for routing, so the first 2D provider handles it
     * whatever data the parameter refers to.
     */
    @Override
    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput parameter) {
        return getProvider(null).createThiessenPolygon(parameter);
    }

    @Override
    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput parameter) {
        return getProvider(null).createThiessenPolygon(parameter);
    }

    /**
     * Both computeMinDistance overloads take only a parameter object and so always run on the
     * first 2D provider.
     */
    @Override
    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput parameter) {
        return getProvider(null).computeMinDistance(parameter);
    }

    @Override
    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput parameter) {
        return getProvider(null).computeMinDistance(parameter);
    }

    /**
     * Routed by the source dataset's datasource; zValueFieldName, interval and the options go to
     * that provider unchanged.
     */
    @Override
    public DatasetSpatialAnalystResult extractIsoline(String datasetName, QueryParameter queryParameter, String zValueFieldName, double interval, ExtractParameter params, DataReturnOption ReturnOption) {
        return getProvider(datasetName).extractIsoline(datasetName, queryParameter, zValueFieldName, interval, params, ReturnOption);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(String datasetName, QueryParameter queryParameter, String zValueFieldName, double interval, ExtractParameter params, DataReturnOption ReturnOption, InterpolateType interType) {
        return getProvider(datasetName).extractIsoline(datasetName, queryParameter, zValueFieldName, interval, params, ReturnOption, interType);
    }

    /**
     * The shortest isoline overload still routes by datasetName, so its datasource must be listed
     * by some 2D provider or the call throws.
     */
    @Override
    public DatasetSpatialAnalystResult extractIsoline(String datasetName, ExtractParameter params, DataReturnOption ReturnOption) {
        return getProvider(datasetName).extractIsoline(datasetName, params, ReturnOption);
    }

    /**
     * Raw points and z values carry no datasource, so point-based isolines always run on the first
     * 2D provider.
     */
    @Override
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] zValues, double interval, ExtractParameter params, DataReturnOption ReturnOption) {
        return getProvider(null).extractIsoline(points, zValues, interval, params, ReturnOption);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] zValues, double interval, ExtractParameter params, DataReturnOption ReturnOption, InterpolateType interType) {
        return getProvider(null).extractIsoline(points, zValues, interval, params, ReturnOption, interType);
    }

    /**
     * Each dataset-based isoregion overload routes by datasetName like the isoline ones.
     */
    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String datasetName, ExtractParameter params, DataReturnOption ReturnOption) {
        return getProvider(datasetName).extractIsoregion(datasetName, params, ReturnOption);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String datasetName, QueryParameter queryParameter, String zValueFieldName, double interval, ExtractParameter params, DataReturnOption ReturnOption) {
        return getProvider(datasetName).extractIsoregion(datasetName, queryParameter, zValueFieldName, interval, params, ReturnOption);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String datasetName, QueryParameter queryParameter, String zValueFieldName, double interval, ExtractParameter params, DataReturnOption ReturnOption, InterpolateType interType) {
        return getProvider(datasetName).extractIsoregion(datasetName, queryParameter, zValueFieldName, interval, params, ReturnOption, interType);
    }

    /**
     * Point-based isoregions, like point-based isolines, go to the first 2D provider.
     */
    @Override
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] zValues, double interval, ExtractParameter params, DataReturnOption ReturnOption) {
        return getProvider(null).extractIsoregion(points, zValues, interval, params, ReturnOption);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] zValues, double interval, ExtractParameter params, DataReturnOption ReturnOption, InterpolateType interType) {
        return getProvider(null).extractIsoregion(points, zValues, interval, params, ReturnOption, interType);
    }

    /**
     * Only a parameter object is given, so interpolation always runs on the first 2D provider.
     */
    @Override
    public InterpolationResult interpolate(InterpolationParameter parameter) {
        return getProvider(null).interpolate(parameter);
    }

    @Override
    public DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter parameter, DataReturnOption ReturnOption) {
        return getProvider(null).generateSpatialData(parameter, ReturnOption);
    }

    /**
     * Relation checks take a parameter object only and therefore go to the first 2D provider; the
     * result array is returned as the provider gives it.
     */
    @Override
    public GeoRelationResult<?>[] geoRelation(GeoRelationParameter parameter) {
        return getProvider(null).geoRelation(parameter);
    }

    /**
     * Terrain analyses from here on route by the datasource of datasetName.
     */
    @Override
    public DatasetSpatialAnalystResult calculateAspect(String datasetName, TerrainAnalystSetting setting, DataReturnOption ReturnOption) {
        return getProvider(datasetName).calculateAspect(datasetName, setting, ReturnOption);
    }

    /**
     * Returns the provider's list as is; one call may yield several result datasets.
     */
    @Override
    public List<DatasetSpatialAnalystResult> calculateCurvature(String datasetName, double zFactor, String xyUnit, String zUnit, DataReturnOption ReturnOption) {
        return getProvider(datasetName).calculateCurvature(datasetName, zFactor, xyUnit, zUnit, ReturnOption);
    }

    @Override
    public DatasetSpatialAnalystResult calculateSlope(String datasetName, TerrainAnalystSetting setting, SlopeType type, double intValue, DataReturnOption ReturnOption) {
        return getProvider(datasetName).calculateSlope(datasetName, setting, type, intValue, ReturnOption);
    }

    /**
     * Returns the provider's double directly; this class adds no checks or unit handling of its
     * own.
     */
    @Override
    public double computeSurfaceArea(String datasetName, Geometry geometry) {
        return getProvider(datasetName).computeSurfaceArea(datasetName, geometry);
    }

    @Override
    public double computeSurfaceDistance(String datasetName, Geometry geometry) {
        return getProvider(datasetName).computeSurfaceDistance(datasetName, geometry);
    }

    @Override
    public ProfileResult calculateProfile(String datasetName, Geometry geometry, double distInt) {
        return getProvider(datasetName).calculateProfile(datasetName, geometry, distInt);
    }

    /**
     * Routing uses datasetName; lineDatasetName is passed through and does not affect which
     * provider is chosen.
     */
    @Override
    public ProfileResult calculateProfile(String datasetName, String lineDatasetName, double distInt) {
        return getProvider(datasetName).calculateProfile(datasetName, lineDatasetName, distInt);
    }

    /**
     * The datasetNames array is not inspected for routing, so this always runs on the first 2D
     * provider even when the names point at another provider's datasource.
     */
    @Override
    public DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startPoint, Point2D endPoint, String[] datasetNames, String resultName, boolean IsReturnLine) {
        return getProvider(null).calculatePlumbProfile(startPoint, endPoint, datasetNames, resultName, IsReturnLine);
    }

    /**
     * Routed by datasetName; the two points, smoothing settings and Z1, Z2 reach the provider
     * unchanged.
     */
    @Override
    public CostPathLineResult costPathLine(String datasetName, Point2D startPoint, Point2D endPoint, SmoothMethod smoothMethod, int smoothness, DataReturnOption ReturnOption, double Z1, double Z2) {
        return getProvider(datasetName).costPathLine(datasetName, startPoint, endPoint, smoothMethod, smoothness, ReturnOption, Z1, Z2);
    }

    /**
     * Only datasetName selects the provider; targetDataset and baseDataset are forwarded as plain
     * strings.
     */
    @Override
    public CutFillResult cutFill(String datasetName, String targetDataset, String baseDataset, boolean IsEdgeCalc, boolean IsVolumeCalc) {
        return getProvider(datasetName).cutFill(datasetName, targetDataset, baseDataset, IsEdgeCalc, IsVolumeCalc);
    }

    /**
     * This overload returns a single double from the provider, unlike the CutFillResult forms
     * around it.
     */
    @Override
    public double cutFill(String datasetName, double height, boolean isFill, Geometry clipRegion) {
        return getProvider(datasetName).cutFill(datasetName, height, isFill, clipRegion);
    }

    @Override
    public CutFillResult cutFill(String datasetName, Geometry baseDataset, double height, String regionDataset, boolean IsEdgeCalc, boolean IsVolumeCalc) {
        return getProvider(datasetName).cutFill(datasetName, baseDataset, height, regionDataset, IsEdgeCalc, IsVolumeCalc);
    }

    /**
     * The Geometry region, height and IsFlood flag go through unchanged; routing again uses only
     * datasetName.
     */
    @Override
    public CutFillResult cutFill(String datasetName, Geometry regionDataset, double height, boolean IsFlood, String baseDataset, boolean IsEdgeCalc, boolean IsVolumeCalc) {
        return getProvider(datasetName).cutFill(datasetName, regionDataset, height, IsFlood, baseDataset, IsEdgeCalc, IsVolumeCalc);
    }

    /**
     * Even with a 3D geometry argument, cut and fill goes through the 2D provider lookup, not
     * getProvider3D.
     */
    @Override
    public CutFillResult cutFill(String datasetName, Geometry3D cutFillModels, String regionDataset, boolean IsEdgeCalc, boolean IsVolumeCalc) {
        return getProvider(datasetName).cutFill(datasetName, cutFillModels, regionDataset, IsEdgeCalc, IsVolumeCalc);
    }

    /**
     * Here the base dataset name is the routing key, since there is no other dataset argument.
     */
    @Override
    public GeometrySpatialAnalystResult flood(String baseDataset, double height, Geometry baseModel) {
        return getProvider(baseDataset).flood(baseDataset, height, baseModel);
    }

    /**
     * GridDataset and returnDataset are passed on but do not take part in choosing the provider.
     */
    @Override
    public DatasetSpatialAnalystResult extractValleyLine(String datasetName, Geometry extractRegion, String returnDataset, String GridDataset, boolean isMultiProc) {
        return getProvider(datasetName).extractValleyLine(datasetName, extractRegion, returnDataset, GridDataset, isMultiProc);
    }

    @Override
    public DatasetSpatialAnalystResult extractRidgeLine(String datasetName, Geometry extractRegion, String returnDataset, String GridDataset, boolean isMultiProc) {
        return getProvider(datasetName).extractRidgeLine(datasetName, extractRegion, returnDataset, GridDataset, isMultiProc);
    }

    /**
     * A Route object carries no datasource for routing, so locating on it always uses the first 2D
     * provider.
     */
    @Override
    public GeometrySpatialAnalystResult locatePoint(Route route, double routeID, double Measure, boolean offsetMoved) {
        return getProvider(null).locatePoint(route, routeID, Measure, offsetMoved);
    }

    /**
     * datasourceName is a bare datasource name used directly for routing; datasetName and filter
     * go to the chosen provider.
     */
    @Override
    public GeometrySpatialAnalystResult locatePoint(String datasourceName, String datasetName, String filter, double routeID, double Measure, boolean forUser) {
        return getProvider(datasourceName).locatePoint(datasourceName, datasetName, filter, routeID, Measure, forUser);
    }

    @Override
    public GeometrySpatialAnalystResult locateLine(Route route, double routeID, double Measure) {
        return getProvider(null).locateLine(route, routeID, Measure);
    }

    /**
     * Like the datasource-based locatePoint, the datasource name picks the provider and the rest
     * passes through.
     */
    @Override
    public GeometrySpatialAnalystResult locateLine(String datasourceName, String datasetName, String filter, double routeID, double Measure) {
        return getProvider(datasourceName).locateLine(datasourceName, datasetName, filter, routeID, Measure);
    }

    /**
     * Measure calculation on a Route object goes to the first 2D provider.
     */
    @Override
    public RouteCalculateMeasureResult calculateMeasureAtPoint(Route route, Point2D pntLocate, double maxDis, boolean isFromStart) {
        return getProvider(null).calculateMeasureAtPoint(route, pntLocate, maxDis, isFromStart);
    }

    /**
     * Routing uses originDatasetName; the expression and result name go to that provider
     * unchanged.
     */
    @Override
    public DatasetSpatialAnalystResult executeMathAnalystExpression(String originDatasetName, Geometry originField, boolean isOriginCache, boolean isTrackProgress, String expression, String resultName, boolean isResultCache) {
        return getProvider(originDatasetName).executeMathAnalystExpression(originDatasetName, originField, isOriginCache, isTrackProgress, expression, resultName, isResultCache);
    }

    /**
     * resultDatasource is not used for routing, so density analysis always runs on the first 2D
     * provider, whichever datasource the result is written to.
     */
    @Override
    public DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput parameter, String resultDatasource, String resultName, String fieldName, String option, boolean ReturnOption) {
        return getProvider(null).kernelDensity(parameter, resultDatasource, resultName, fieldName, option, ReturnOption);
    }

    /**
     * Dataset-based 3D analyses from here on use getProvider3D, falling back to the first 3D
     * provider when no combined provider lists the datasource.
     */
    @Override
    public SpatialAnalyst3DResult getSection(String datasetName, QueryParameter queryParameter, Geometry3D[] sectionGMD3DArray, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return getProvider3D(datasetName).getSection(datasetName, queryParameter, sectionGMD3DArray, resultSetting);
    }

    @Override
    public SpatialAnalyst3DResult planeProjection(String datasetName, QueryParameter queryParameter, Geometry3D geoModel3D, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return getProvider3D(datasetName).planeProjection(datasetName, queryParameter, geoModel3D, resultSetting);
    }

    /**
     * A single model carries no datasource, so the first 3D provider builds the convex hull.
     */
    @Override
    public GeometrySpatialAnalyst3DResult convexHull(GeoModel3D geoModel, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider3D(null).convexHull(geoModel, resultSetting);
    }

    /**
     * Routed like the other 3D dataset analyses; the shadow parameter is forwarded unchanged.
     */
    @Override
    public SpatialAnalyst3DResult shadowVolume(String datasetName, QueryParameter queryParameter, ShadowVolumeParameter shadowVolumeParameter, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return getProvider3D(datasetName).shadowVolume(datasetName, queryParameter, shadowVolumeParameter, resultSetting);
    }

    @Override
    public SpatialAnalyst3DResult sunlightAnalysis(String datasetName, QueryParameter queryParameter, SunlightParameter sunlightParameter, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return getProvider3D(datasetName).sunlightAnalysis(datasetName, queryParameter, sunlightParameter, resultSetting);
    }

    /**
     * fields and isVision are forwarded; the provider comes from getProvider3D on datasetName.
     */
    @Override
    public SpatialAnalyst3DResult buildGeoBody(String datasetName, QueryParameter queryParameter, Geometry pathModel, String[] fields, boolean isVision, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return getProvider3D(datasetName).buildGeoBody(datasetName, queryParameter, pathModel, fields, isVision, resultSetting);
    }

    /**
     * Geometry-only input, so the first 3D provider handles it; the boolean angle flag is passed
     * through as given.
     */
    @Override
    public GeometrySpatialAnalyst3DResult getSkylineSectorBody(GeoLine3D modelPath, Point3D vec, double radius, boolean angle, GeometrySpatialAnalystResultSetting result) {
        return getProvider3D(null).getSkylineSectorBody(modelPath, vec, radius, angle, result);
    }

    /**
     * The list of point sets is passed through as the same ArrayList instance; the first 3D
     * provider always handles the call.
     */
    @Override
    public GeometrySpatialAnalyst3DResult getViewShedBody(ArrayList<Point3Ds> posCenter, Point3D pVec, double pView, ViewShedType pViewType, boolean blnAntiClock, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider3D(null).getViewShedBody(posCenter, pVec, pView, pViewType, blnAntiClock, resultSetting);
    }

    /**
     * The geometry overload of buffer3D goes to the first 3D provider, while the dataset overload
     * below is routed by datasource.
     */
    @Override
    public GeometrySpatialAnalyst3DResult buffer3D(Geometry3D model, BufferAnalyst3DParameter parameter, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider3D(null).buffer3D(model, parameter, resultSetting);
    }

    @Override
    public SpatialAnalyst3DResult buffer3D(String datasetName, QueryParameter queryParameter, BufferAnalyst3DParameter buffer3DSettingParam, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return getProvider3D(datasetName).buffer3D(datasetName, queryParameter, buffer3DSettingParam, resultSetting);
    }

    /**
     * Models are plain 3D geometries, so the first 3D provider reports their info.
     */
    @Override
    public GeometrySpatialAnalyst3DResult getGeometry3DInfo(Geometry3D[] models, boolean isSame, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider3D(null).getGeometry3DInfo(models, isSame, resultSetting);
    }

    @Override
    public SpatialAnalyst3DResult extractBorder(String datasetName, QueryParameter queryParameter, BorderType geoBorderType, DatasetSpatialAnalyst3DResultSetting result) {
        return getProvider3D(datasetName).extractBorder(datasetName, queryParameter, geoBorderType, result);
    }

    /**
     * Routing uses inputDataset; clipType and the constraint named isSame reach the provider
     * unchanged.
     */
    @Override
    public SpatialAnalyst3DResult modelClip(String inputDataset, QueryParameter queryParameter, Geometry[] clipRegions, ClipType clipType, ConstraintType isSame, DatasetSpatialAnalyst3DResultSetting result) {
        return getProvider3D(inputDataset).modelClip(inputDataset, queryParameter, clipRegions, clipType, isSame, result);
    }

    @Override
    public SpatialAnalyst3DResult extractVector3D(String datasetName, QueryParameter queryParameter, String fileName, String strValueName, double startH, DatasetSpatialAnalyst3DResultSetting result) {
        return getProvider3D(datasetName).extractVector3D(datasetName, queryParameter, fileName, strValueName, startH, result);
    }

    /**
     * tDatasetName is not used for routing; this geometry-array overload always runs on the first
     * 3D provider.
     */
    @Override
    public GeometrySpatialAnalyst3DResult extractVector3D(Geometry[] models, String strValueName, String tDatasetName, double startH, GeometrySpatialAnalystResultSetting result) {
        return getProvider3D(null).extractVector3D(models, strValueName, tDatasetName, startH, result);
    }

    @Override
    public GeometrySpatialAnalyst3DResult envelop(Geometry3D[] modelsArrayValue, double buffer, GeometrySpatialAnalystResultSetting result) {
        return getProvider3D(null).envelop(modelsArrayValue, buffer, result);
    }

    /**
     * A parameter object alone decides nothing about routing, so clearance distance always runs on
     * the first 3D provider.
     */
    @Override
    public GeometryDistanceResult clearDistance(ClearDistanceParameter parameter, GeometrySpatialAnalystResultSetting result) {
        return getProvider3D(null).clearDistance(parameter, result);
    }

    /**
     * Geometry overlays with a GeometryOverlayAnalystParameter, here and below, all run on the
     * first 2D provider.
     */
    @Override
    public GeometrySpatialAnalystResult xor(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).xor(sourceGeo, overlayGeo, overlayParameter, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult union(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).union(sourceGeo, overlayGeo, overlayParameter, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult update(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).update(sourceGeo, overlayGeo, overlayParameter, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult identity(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).identity(sourceGeo, overlayGeo, overlayParameter, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult clip(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).clip(sourceGeo, overlayGeo, overlayParameter, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult intersect(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).intersect(sourceGeo, overlayGeo, overlayParameter, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult erase(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).erase(sourceGeo, overlayGeo, overlayParameter, resultSetting);
    }

    /**
     * Geometry buffers, with or without a projected coordinate system, go to the first 2D
     * provider.
     */
    @Override
    public GeometrySpatialAnalystResult buffer(Geometry geometry, BufferAnalystParameter bufferParameter, GeometrySpatialAnalystResultSetting bufferAnalystResultSetting) {
        return getProvider(null).buffer(geometry, bufferParameter, bufferAnalystResultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys geometry, BufferAnalystParameter bufferParameter, GeometrySpatialAnalystResultSetting bufferAnalystResultSetting) {
        return getProvider(null).buffer(geometry, bufferParameter, bufferAnalystResultSetting);
    }

    /**
     * The remaining three-argument geometry overlays likewise run on the first 2D provider and
     * throw IllegalStateException when none is set.
     */
    @Override
    public GeometrySpatialAnalystResult identity(Geometry sourceGeo, Geometry overlayGeo, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).identity(sourceGeo, overlayGeo, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult clip(Geometry sourceGeo, Geometry clipGeo, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).clip(sourceGeo, clipGeo, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult xor(Geometry sourceGeo, Geometry xorGeo, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).xor(sourceGeo, xorGeo, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult intersect(Geometry srcGeo, Geometry interGeo, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).intersect(srcGeo, interGeo, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult erase(Geometry sourceGeo, Geometry eraseGeo, GeometrySpatialAnalystResultSetting resultSetting) {
        return getProvider(null).erase(sourceGeo, eraseGeo, resultSetting);
    }
}
