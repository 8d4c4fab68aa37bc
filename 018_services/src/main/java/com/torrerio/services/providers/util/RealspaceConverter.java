/*
 * Converts a realspace 3D scene into a commontypes SceneInfo, either from a live Scene object or
 * from an XML scene element whose children use the sml prefix. The object path reads the scene's
 * getters and passes sub-objects to the private to* helpers and the public converters, which share
 * getIServerGeoStyle3D for styles. The XML path walks child nodes with XMLTool and the parse*
 * helpers, which log a warning and keep the default when a number does not parse. Both paths list
 * ordinary layers first, append terrain layers after them, and store the scene's XML text.
 * Instances share one static localized logger.
 */
package com.torrerio.services.providers.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.Colors;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVolume;
import com.torrerio.data.Geometry;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.processing.TerrainCacheInfo;
import com.torrerio.data.processing.TerrainCacheType;
import com.torrerio.realspace.Camera;
import com.torrerio.realspace.ColorModulationInfo;
import com.torrerio.realspace.Layer3DDataset;
import com.torrerio.realspace.Layer3DGroup;
import com.torrerio.realspace.Layer3DImageFile;
import com.torrerio.realspace.Layer3DMap;
import com.torrerio.realspace.Layer3DOSGBFile;
import com.torrerio.realspace.Layer3DSettingGrid;
import com.torrerio.realspace.Layer3DSettingType;
import com.torrerio.realspace.Layer3DVectorFile;
import com.torrerio.realspace.Layer3Ds;
import com.torrerio.realspace.Scene;
import com.torrerio.realspace.SceneType;
import com.torrerio.realspace.TerrainLayer;
import com.torrerio.realspace.Theme3DLabel;
import com.torrerio.realspace.Theme3DRange;
import com.torrerio.realspace.Theme3DType;
import com.torrerio.realspace.Theme3DUnique;
import com.torrerio.services.components.commontypes.AltitudeMode;
import com.torrerio.services.components.commontypes.Atmosphere;
import com.torrerio.services.components.commontypes.CommonUtil;
import com.torrerio.services.components.commontypes.FillMode3D;
import com.torrerio.services.components.commontypes.Fog;
import com.torrerio.services.components.commontypes.FogMode;
import com.torrerio.services.components.commontypes.GeoStyle3D;
import com.torrerio.services.components.commontypes.HypsometricSetting;
import com.torrerio.services.components.commontypes.LatLonGrid;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DSetting;
import com.torrerio.services.components.commontypes.Layer3DSettingImage;
import com.torrerio.services.components.commontypes.Layer3DSettingVector;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.Theme3D;
import com.torrerio.services.components.commontypes.Theme3DRangeItem;
import com.torrerio.services.components.commontypes.Theme3DUniqueItem;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Node;

public class RealspaceConverter {
    /**
     * Per-instance message source. getMessage looks up a message by key and can fill in arguments,
     * such as the name of a missing node, for the exception texts and log warnings below.
     */
    private ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.RealspaceConverter");
    /**
     * The logger chain is static, so every converter instance logs through one LocLogger. It is
     * built from a MessageConveyor whose locale is the JVM default at class initialization.
     */
    private static IMessageConveyor                  messageConveyor = new MessageConveyor(java.util.Locale.getDefault());
    private static LocLoggerFactory                  loggerFactory   = new LocLoggerFactory(messageConveyor);
    static LocLogger                          logger          = loggerFactory.getLocLogger(RealspaceConverter.class);
    /**
     * The XML readers treat a flag as set only when the trimmed text of its node equals trueValue,
     * ignoring case. So "TRUE" and " true " give true, and any other text gives false.
     */
    private static final String                      visibleTag      = "sml:Visible";
    private static final String                      trueValue       = "true";
    /**
     * numberFormatError is the prefix passed to Tool.getExceptionMsg when a numeric XML value
     * fails to parse. nodeNullKey is the resource key logged when an expected child node is
     * absent, with that node's name as the argument.
     */
    private static final String                      numberFormatError = "number format error :";
    private static final String                      nodeNullKey = "node.null";

    /**
     * Builds the DTO from a live Scene and returns null for a null scene. It copies the scalar
     * settings, converts sub-objects through the helpers below and gathers clip regions. It then
     * appends one entry per terrain layer after the ordinary layers. The terrain entries must come
     * after toIServerLayers has assigned the list, because that assignment would replace anything
     * added earlier.
     */
    public SceneInfo getIServerScene(Scene ugoScene ){
        if(ugoScene == null){
            return null;
        }

        SceneInfo iServerScene = new SceneInfo();

        CommonUtil.checkArgument(ugoScene, "scene");

        // name
        iServerScene.name = ugoScene.getName();

        // 大气
        iServerScene.atmosphere = toIServerAtmosphere(ugoScene.getAtmosphere());

        // 相机
        Camera ugoCamera = null;
        // A non-earth flat scene is viewed through its first-person camera. Every other scene type
        // uses the regular camera. Both are converted the same way by toIServerCamera.
        if(ugoScene.getSceneType().equals(SceneType.NONEARTHFLAT)){
            ugoCamera = ugoScene.getFirstPersonCamera();
        }else{
            ugoCamera = ugoScene.getCamera();
        }
        iServerScene.camera = toIServerCamera(ugoCamera);

        //相机视角
        iServerScene.cameraFOV = ugoScene.getCameraFOV();

        // 雾之类
        iServerScene.fog = toIServerFog(ugoScene.getFog());
        iServerScene.fogVisibleAltitude = ugoScene.getFogVisibleAltitude();

        //经纬度
        iServerScene.latLonGrid = toIServerLatLonGrid(ugoScene.getLatLonGrid());

        //相机最远距离
        iServerScene.maxCameraDistance = ugoScene.getMaxCameraDistance();

        //相机最近距离
        iServerScene.minCameraDistance = ugoScene.getMinCameraDistance();

        //比例尺是否可见
        iServerScene.scaleLegendVisible = ugoScene.isScaleLegendVisible();
        
        //地形夸张尺度
        iServerScene.terrainExaggeration = ugoScene.getTerrainExaggeration();
        //图层
        iServerScene.layers = toIServerLayers(ugoScene.getLayers());

        //裁剪范围
        Dataset clipDataset = ugoScene.getClipRegionDataset();
        // Clip regions exist only when a clip dataset is set. The dataset is cast to DatasetVector
        // and queried with a default QueryParameter. The loop walks every record from the first
        // and converts each geometry in record order. The recordset is disposed once the loop
        // reaches EOF, and the clip type is stored as the enum's toString text.
        if(clipDataset != null){
            iServerScene.clipType = ugoScene.getRegionClipType().toString();
            Recordset recordset = ((DatasetVector)clipDataset).query(new QueryParameter());
            recordset.moveFirst();
            List<com.torrerio.services.components.commontypes.Geometry> clipRegions = new ArrayList<>();
            while (!recordset.isEOF()){
                Geometry regionGeo = recordset.getGeometry();
                com.torrerio.services.components.commontypes.Geometry clipGeo = CommontypesConversion.getGeometry(regionGeo);
                clipRegions.add(clipGeo);
                recordset.moveNext();
            }
            recordset.dispose();
            iServerScene.setClipRegions(clipRegions);
        }
        

        // Only NONEARTHFLAT maps to the commontypes NONEARTHFLAT. Every other scene type is
        // reported as GLOBE.
        SceneType sceneType=ugoScene.getSceneType();

            if(SceneType.NONEARTHFLAT.equals(sceneType)){
                 iServerScene.sceneType = com.torrerio.services.components.commontypes.SceneType.NONEARTHFLAT;
             }
             else{
                 iServerScene.sceneType = com.torrerio.services.components.commontypes.SceneType.GLOBE;
             }


        // Terrain layers are handled only when the collection exists and is non-empty. The
        // hypsometric setting belongs to the collection, so it is converted once here. The same
        // DTO instance is then assigned to every terrain entry, so changing it through one entry
        // changes it for all of them.
        if(ugoScene.getTerrainLayers() != null && ugoScene.getTerrainLayers().getCount() > 0) {

            //统一处理 TerrainLayer.hypsometricSetting
            com.torrerio.realspace.HypsometricSetting ugoHypsometricSetting = ugoScene.getTerrainLayers()
                .getHypsometricSetting();
            HypsometricSetting serverHypsometricSetting = getIServerHypsometricSetting(ugoHypsometricSetting);

            for(int i = 0; i < ugoScene.getTerrainLayers().getCount(); i++) {
                TerrainLayer ugoTerrainLayer = ugoScene.getTerrainLayers().get(i);
                com.torrerio.services.components.commontypes.TerrainLayer serverTerrainLayer = new com.torrerio.services.components.commontypes.TerrainLayer();
                
                // A terrain entry takes its name from the caption. dataConfigPath is the data
                // name, which is also the path that TerrainCacheInfo.load reads below.
                serverTerrainLayer.layer3DType = Layer3DType.TerrainFileLayer;
                serverTerrainLayer.name = ugoTerrainLayer.getCaption();
                serverTerrainLayer.dataName = ugoTerrainLayer.getDataName();
                serverTerrainLayer.dataConfigPath = ugoTerrainLayer.getDataName();

                TerrainCacheInfo cacheInfo = new TerrainCacheInfo();
                // The cache type comes from the cache description at dataConfigPath. TIN maps to
                // TIN and MULTITIN maps to MultiTin. Any other type, or a failed load, falls back
                // to DEM.
                if(cacheInfo.load(serverTerrainLayer.dataConfigPath)) {
                    TerrainCacheType ugdTerrainCacheType = cacheInfo.getType();
                    if(ugdTerrainCacheType.equals(TerrainCacheType.TIN)) {
                        serverTerrainLayer.cacheType = com.torrerio.services.components.commontypes.TerrainCacheType.TIN;
                    } else if(ugdTerrainCacheType.equals(TerrainCacheType.MULTITIN)) {
                        serverTerrainLayer.cacheType = com.torrerio.services.components.commontypes.TerrainCacheType.MultiTin;
                    } else {
                        serverTerrainLayer.cacheType = com.torrerio.services.components.commontypes.TerrainCacheType.DEM;
                    }
                } else {
                    serverTerrainLayer.cacheType = com.torrerio.services.components.commontypes.TerrainCacheType.DEM;
                }
                serverTerrainLayer.description = ugoTerrainLayer.getDescription();
                serverTerrainLayer.caption = ugoTerrainLayer.getCaption();
                serverTerrainLayer.visible = ugoTerrainLayer.isVisible();
                serverTerrainLayer.cachePassword = ugoTerrainLayer.getPassword();
                serverTerrainLayer.hypsometricSetting = serverHypsometricSetting;
                // isDatasetGridFloat is set only for grid datasets, and is true when the pixel
                // format is SINGLE. For any other dataset it keeps the DTO default.
                if(ugoTerrainLayer.getDataset() != null && ugoTerrainLayer.getDataset() instanceof DatasetGrid) {
                    DatasetGrid datasetGrid = (DatasetGrid)ugoTerrainLayer.getDataset();
                    serverTerrainLayer.isDatasetGridFloat = datasetGrid.getPixelFormat() == PixelFormat.SINGLE;
                }
                // The layer list is null when the scene returned no Layer3Ds collection, so it is
                // created before the first terrain entry is added.
                if(iServerScene.layers == null) {
                    iServerScene.layers = new ArrayList<Layer3D>();
                }
                iServerScene.layers.add(serverTerrainLayer);

                // Bounds are set after the entry is already in the list. The list holds the same
                // object, so the stored entry sees them.
                Rectangle2D bounds = ugoTerrainLayer.getBounds();
                serverTerrainLayer.bounds = CommontypesConversion.getRectangle2D(bounds);
            }
        }

        // 获取 scene 的 xml 字符串
        iServerScene.xml = ugoScene.toXML();

        return iServerScene;
    }
    /**
     * Converts a hypsometric setting and returns null for null input. The analysis, display and
     * filtering modes are stored as enum toString text. Colors are copied channel by channel,
     * including alpha. The optional parts (color table, color modulation, coverage region and line
     * color) are copied only when present, so absent ones keep the DTO defaults.
     */
    public HypsometricSetting getIServerHypsometricSetting(com.torrerio.realspace.HypsometricSetting ugoHypsometricSetting ){
        if(ugoHypsometricSetting == null){
            return null;
        }
        HypsometricSetting serverHypsometricSetting = new HypsometricSetting();
        serverHypsometricSetting.analysisMode = ugoHypsometricSetting.getAnalysisMode().toString();
        serverHypsometricSetting.displayMode = ugoHypsometricSetting.getDisplayMode().toString();
        // serverHypsometricSetting.colorDictTable
        java.util.HashMap<Double, java.awt.Color> colorTable = ugoHypsometricSetting.getColorDictTable();
        // Each height key of the color table is put into the DTO's colorDictTable map, which this
        // method does not create. The java.awt.Color value becomes a commontypes Color with the
        // same red, green, blue and alpha.
        if(colorTable != null) {
            for(Map.Entry<Double, java.awt.Color> dict : colorTable.entrySet()) {
                java.awt.Color awtColor = dict.getValue();
                serverHypsometricSetting.colorDictTable.put(
                    dict.getKey(),
                    new com.torrerio.services.components.commontypes.Color(
                        awtColor.getRed(),
                        awtColor.getGreen(),
                        awtColor.getBlue(),
                        awtColor.getAlpha()
                    )
                );
            }
        }

        // Color modulation is rebuilt as a new commontypes object that holds only the field name
        // and its minimum and maximum values.
        ColorModulationInfo colorModulationInfo = ugoHypsometricSetting.getColorModulation();
        if(colorModulationInfo != null) {
            serverHypsometricSetting.colorModulationInfo = new com.torrerio.services.components.commontypes.ColorModulationInfo();
            serverHypsometricSetting.colorModulationInfo.field = colorModulationInfo.getField();
            serverHypsometricSetting.colorModulationInfo.minValue = colorModulationInfo.getMinValue();
            serverHypsometricSetting.colorModulationInfo.maxValue = colorModulationInfo.getMaxValue();
        }

        // The coverage region geometry is converted with the same
        // CommontypesConversion.getGeometry that is used for clip regions.
        if(ugoHypsometricSetting.getCoverageRegion() != null) {
            serverHypsometricSetting.coverageRegion = CommontypesConversion
                    .getGeometry(ugoHypsometricSetting.getCoverageRegion());
        }

        serverHypsometricSetting.filteringMode = ugoHypsometricSetting.getFilteringMode().toString();
        serverHypsometricSetting.interval = ugoHypsometricSetting.getInterval();
        java.awt.Color awtColor = ugoHypsometricSetting.getLineColor();
        if(awtColor != null) {
            serverHypsometricSetting.lineColor = new com.torrerio.services.components.commontypes.Color(
                    awtColor.getRed(),
                    awtColor.getGreen(),
                    awtColor.getBlue(),
                    awtColor.getAlpha()
            );
        }

        serverHypsometricSetting.opacity=ugoHypsometricSetting.getOpacity();
        serverHypsometricSetting.minVisibleAltitude=ugoHypsometricSetting.getMinVisibleAltitude();
        serverHypsometricSetting.maxVisibleAltitude=ugoHypsometricSetting.getMaxVisibleAltitude();

        return serverHypsometricSetting;
    }

    /**
     * Builds the DTO from an sml scene element. A null node throws IllegalArgumentException. The
     * sml:Name child is read directly, so the element must have one. Every setting group under
     * sml:BasicSceneSetting is optional, and a missing group leaves its DTO fields at their
     * defaults. Layers come from sml:Layers, terrains from sml:Terrains are appended after them,
     * and the element itself is serialized into xml.
     */
    public SceneInfo getIServerScene(Node sceneNode ){
        if(sceneNode == null){
            throw new IllegalArgumentException("argument sceneNode is null");
        }

        SceneInfo iServerScene = new SceneInfo();

        Node childNode = XMLTool.getChildNode(sceneNode, "sml:Name");
        iServerScene.name = childNode.getTextContent();
        Node basicSceneSettingNode = XMLTool.getChildNode(sceneNode, "sml:BasicSceneSetting");

        Node AtmosphereNode = XMLTool.getChildNode(basicSceneSettingNode,"sml:Atmosphere");
        if(AtmosphereNode != null) {
            iServerScene.atmosphere = parseAtmosphere(AtmosphereNode);
        }

        // Only the first sml:Camera found under sml:Cameras is used. The position, field of view
        // and near and far distances are all read from that one element.
        Node cameras = XMLTool.getChildNode(basicSceneSettingNode,"sml:Cameras");
        if(cameras != null) {
            Node cameraNode = XMLTool.getChildNode(cameras,"sml:Camera");
            iServerScene.camera = parseCamera(cameraNode);
            iServerScene.cameraFOV = parseCameraFOV(cameraNode);
            iServerScene.maxCameraDistance = parseMaxCameraDistance(cameraNode);
            iServerScene.minCameraDistance = parseMinCameraDistance(cameraNode);
        }

        // The fog values and the fog visibility altitude both come from the same sml:Fog element.
        Node fogNode = XMLTool.getChildNode(basicSceneSettingNode,"sml:Fog");
        if(fogNode != null) {
            iServerScene.fog = parseFog(fogNode);
            iServerScene.fogVisibleAltitude = parseFogAltitude(fogNode);
        }

        Node latLongGridNode = XMLTool.getChildNode(basicSceneSettingNode,"sml:LatLongGrid");
        if(latLongGridNode != null){
            iServerScene.latLonGrid = parseLatLonGrid(latLongGridNode);
        }

        Node scaleNode = XMLTool.getChildNode(basicSceneSettingNode,"sml:Scale");
        if(scaleNode != null){
            iServerScene.scaleLegendVisible = parseScaleLegendVisible(scaleNode);
        }

        Node environmentNode = XMLTool.getChildNode(basicSceneSettingNode,"sml:EnvironmentParameters");
        if(environmentNode != null){
            iServerScene.terrainExaggeration = parseTerrainExaggeration(environmentNode);
        }

        // parseLayers can return an empty list when every child carries sml:DatasetType. That
        // empty list is stored as it is rather than as null.
        Node layersNode = XMLTool.getChildNode(sceneNode,"sml:Layers");
        if(layersNode !=  null){
            iServerScene.layers = parseLayers(layersNode, false);
        }

        // parseLayers returns null for a missing or childless sml:Terrains node, and then terrain
        // handling is skipped. Otherwise each parsed terrain is appended after the ordinary
        // layers, and the list is created if sml:Layers yielded none.
        Node terrarisNode = XMLTool.getChildNode(sceneNode,"sml:Terrains");
        List<Layer3D> terrainLayers = parseLayers(terrarisNode, true);
        if(terrainLayers != null && terrainLayers.size() > 0) {
            if(iServerScene.layers == null) {
                iServerScene.layers = new ArrayList<>();
            }

            for(Layer3D layer : terrainLayers) {
                iServerScene.layers.add(layer);
            }
        }
        
        iServerScene.xml= XMLTool.toXML(sceneNode);
        return iServerScene;
    }

    /**
     * Only the visibility flag of the atmosphere is carried over.
     */
    private Atmosphere toIServerAtmosphere(com.torrerio.realspace.Atmosphere ugoAtmosphere ){
        if(ugoAtmosphere == null){
            return null;
        }

        Atmosphere iServerAtmosphere = new Atmosphere();
        iServerAtmosphere.visible = ugoAtmosphere.isVisible();
        return iServerAtmosphere;
    }

    /**
     * Copies the camera position and orientation. The altitude mode is matched by constant name
     * through valueOf, so the commontypes AltitudeMode must declare a constant with the same name,
     * or valueOf throws IllegalArgumentException. A null mode leaves the DTO field unset.
     */
    private com.torrerio.services.components.commontypes.Camera toIServerCamera(Camera ugoCamera ){
        if(ugoCamera == null){
            return null;
        }

        com.torrerio.services.components.commontypes.Camera iServerCamera = new com.torrerio.services.components.commontypes.Camera();

        iServerCamera.altitude = ugoCamera.getAltitude();
        if (ugoCamera.getAltitudeMode()!=null) {
            iServerCamera.altitudeMode = AltitudeMode.valueOf(ugoCamera.getAltitudeMode().name());
        }
        iServerCamera.heading = ugoCamera.getHeading();
        iServerCamera.empty = ugoCamera.isEmpty();
        iServerCamera.latitude = ugoCamera.getLatitude();
        iServerCamera.longitude = ugoCamera.getLongitude();
        iServerCamera.tilt = ugoCamera.getTilt();

        return iServerCamera;
    }

    /**
     * Copies the fog settings, and the color keeps its alpha. The fog mode is matched by constant
     * name through FogMode.valueOf, which throws IllegalArgumentException for a name the
     * commontypes enum lacks. A null color or mode leaves that field unset.
     */
    private Fog toIServerFog(com.torrerio.realspace.Fog ugoFog ){
        if(ugoFog == null){
            return null;
        }

        Fog fog = new Fog();
        java.awt.Color awtColor = ugoFog.getColor();
        if(awtColor != null){
            com.torrerio.services.components.commontypes.Color clr = new com.torrerio.services.components.commontypes.Color(
                    awtColor.getRed(),
                    awtColor.getGreen(),
                    awtColor.getBlue(),
                    awtColor.getAlpha()
            );
            fog.color=clr;
        }
        fog.density=ugoFog.getDensity();
        fog.enable=ugoFog.isEnable();
        fog.endDistance=ugoFog.getEndDistance();
        if(ugoFog.getFogMode()!=null){
            fog.mode=FogMode.valueOf(ugoFog.getFogMode().name());
        }

        fog.startDistance=ugoFog.getStartDistance();
        return fog;
    }

    /**
     * Carries over only the grid visibility flag and the label-text visibility flag.
     */
    private LatLonGrid toIServerLatLonGrid(com.torrerio.realspace.LatLonGrid ugoLatLonGrid ){
        if(ugoLatLonGrid == null){
            return null;
        }

        LatLonGrid latLonGrid = new LatLonGrid();
        latLonGrid.visible = ugoLatLonGrid.isVisible();
        latLonGrid.textVisible = ugoLatLonGrid.isTextVisible();

        return latLonGrid;
    }

    /**
     * Flattens the scene's layer tree into one list. A group first contributes all of its
     * descendants through toIServerLayerGroup, then its own GroupLayer entry. Other layers are
     * converted directly and dropped when the conversion returns null. Example: a top-level group
     * G holding A and B, followed by layer C, gives the list A, B, G, C when every layer converts.
     */
    private List<Layer3D> toIServerLayers(Layer3Ds ugoLayer3Ds ){
        if(ugoLayer3Ds == null){
            return null;
        }

        List<Layer3D> iServerLayer3Ds = new ArrayList<>();

        int layer3DCount = ugoLayer3Ds.getCount();
        for(int i=0;i<layer3DCount;i++){
            com.torrerio.realspace.Layer3D ugoLayer = ugoLayer3Ds.get(i);
            if(ugoLayer.getType().equals(com.torrerio.realspace.Layer3DType.GROUP3D)){
                Layer3DGroup ugoLayer3DGroup = (Layer3DGroup)ugoLayer;
                iServerLayer3Ds.addAll(toIServerLayerGroup(ugoLayer3DGroup));
                // 添加分组图层
                iServerLayer3Ds.add(toIServerLayer3D(ugoLayer));
            }else{
                Layer3D iServerLayer = toIServerLayer3D(ugoLayer);
                if(iServerLayer != null){
                    iServerLayer3Ds.add(iServerLayer);
                }
            }
        }
        return iServerLayer3Ds;
    }


    /**
     * Recursive step of the flattening. Every child, group or not, is converted and tagged with
     * parentLayerName: this group's caption, prefixed with each enclosing group's caption until
     * getParentGroup returns null. A child group's descendants are added before the child group's
     * own entry. Trace: top-level Outer holding Inner (which holds A) and B, where Outer has no
     * parent group, yields A with "Outer/Inner", Inner with "Outer" and B with "Outer".
     * toIServerLayers then appends Outer.
     */
    private List<Layer3D> toIServerLayerGroup(Layer3DGroup ugoGroupLayer3Ds ){
        List<Layer3D> iServerLayer3Ds = new ArrayList<>();
        for(int i=0;i<ugoGroupLayer3Ds.getCount();i++){
            com.torrerio.realspace.Layer3D ugoLayer3D = ugoGroupLayer3Ds.get(i);
            if(ugoLayer3D.getType().equals(com.torrerio.realspace.Layer3DType.GROUP3D)){
                Layer3DGroup ugoLayer3DGroup = (Layer3DGroup)ugoLayer3D;
                iServerLayer3Ds.addAll(toIServerLayerGroup(ugoLayer3DGroup));
                // The group entry itself is added below, with its parent path.
            }
            Layer3D iServerLayer3D = toIServerLayer3D(ugoLayer3D);
            if(iServerLayer3D != null){
                Layer3DGroup layer3DGroup = ugoGroupLayer3Ds.getParentGroup();
                String parentName = ugoGroupLayer3Ds.getCaption();
                while (layer3DGroup != null){
                    parentName = layer3DGroup.getCaption() + "/"+ parentName;
                    layer3DGroup = layer3DGroup.getParentGroup();
                }
                iServerLayer3D.parentLayerName = parentName;
                iServerLayer3Ds.add(iServerLayer3D);
            }
        }
        return iServerLayer3Ds;
    }


    /**
     * Converts one layer. It returns null for null input or for a layer that no branch recognizes,
     * and callers drop that null. A null layer type throws IllegalStateException with a resource
     * message. The branches are tried in this order: any Layer3DDataset instance whatever its
     * type, then the IMAGEFILE, VOLUMEFILE, MAP, MODEL, OSGB and KML types, then any
     * Layer3DVectorFile instance, then GROUP3D. The fields common to every kind are copied at the
     * end.
     */
    private Layer3D toIServerLayer3D(com.torrerio.realspace.Layer3D ugoLayer ){
        if(ugoLayer == null){
            return null;
        }

        Layer3D iServerLayer3D = null;

        com.torrerio.realspace.Layer3DType ugoLayer3DType = ugoLayer.getType();

        if(ugoLayer3DType == null) {
            // Layer3DType 为空，则抛出异常
            String message = resourceManager.getMessage("RealspaceConverter.getIServerLayer3D.ugoLayer3DType.null");
            throw new IllegalStateException(message);
        }

        // A dataset layer converts its additional setting and theme first. With a dataset
        // attached, the layer type follows the dataset class. Images, grids and volumes become
        // ImageFileLayer. Vectors become OSGBLayer when the dataset type is MODEL or OSGB cache
        // building is on, and VectorLayer otherwise. Any other dataset class makes the whole
        // method return null. Without a dataset, the type, dataset info, bounds and cache fields
        // keep their defaults.
        if(ugoLayer instanceof Layer3DDataset) {
            com.torrerio.services.components.commontypes.Layer3DDataset iServerLayer3D_temp = new com.torrerio.services.components.commontypes.Layer3DDataset();
            Layer3DDataset ugoLayer3DDataset = (Layer3DDataset)ugoLayer;

            // additionalSetting
            iServerLayer3D_temp.layer3DSetting = getIServerLayer3DSetting(ugoLayer3DDataset.getAdditionalSetting());
            iServerLayer3D_temp.theme = getTheme3D(ugoLayer3DDataset.getTheme());
            if(ugoLayer3DDataset.getDataset() != null){
                Dataset dataset = ugoLayer3DDataset.getDataset();
                if(dataset instanceof DatasetImage) {
                    iServerLayer3D_temp.layer3DType = Layer3DType.ImageFileLayer;
                } else if(dataset instanceof DatasetVector) {
                    DatasetVector datasetVector = (DatasetVector)dataset;

                    // The vector branch reads the converted setting as a commontypes
                    // Layer3DSettingVector. For a POINT3D dataset that has a field named
                    // ModelName, that field name is recorded as the model path field.
                    Layer3DSettingVector layer3DSettingVector = (Layer3DSettingVector)iServerLayer3D_temp.layer3DSetting;
                    if(datasetVector.getType().equals(DatasetType.POINT3D)) {
                        // 找出模型路径字段
                        if(datasetVector.getFieldInfos().get("ModelName") != null) {
                            layer3DSettingVector.modelPathField = "ModelName";
                        }
                    }
                    if(dataset.getType() == DatasetType.MODEL || ugoLayer3DDataset.getIsBuildOSGBCache()) {
                        iServerLayer3D_temp.layer3DType = Layer3DType.OSGBLayer;
                    } else {
                        iServerLayer3D_temp.layer3DType = Layer3DType.VectorLayer;
                    }
                } else if(dataset instanceof DatasetGrid || dataset instanceof DatasetVolume) {
                    iServerLayer3D_temp.layer3DType = Layer3DType.ImageFileLayer;
                } else {
                    return null;
                }

                // The dataset description, bounds and cache fields are filled only on this path,
                // after the layer type has been chosen.
                iServerLayer3D_temp.dataset = QueryHelper.getDatasetInfo(dataset);
                iServerLayer3D_temp.bounds = CommontypesConversion.getRectangle2D(dataset.getBounds());
                iServerLayer3D_temp.preCachePath = ugoLayer3DDataset.getPreCachePath();
                iServerLayer3D_temp.isBuildOSGBCache = ugoLayer3DDataset.getIsBuildOSGBCache();
            }
            iServerLayer3D = iServerLayer3D_temp;
        }else if(ugoLayer3DType.equals(com.torrerio.realspace.Layer3DType.IMAGEFILE)){
            iServerLayer3D = new Layer3D();
            if(ugoLayer instanceof Layer3DImageFile) {
                iServerLayer3D.cachePassword = ((Layer3DImageFile)ugoLayer).getPassword();
            }
            iServerLayer3D.layer3DType = Layer3DType.ImageFileLayer;
        }
        else if(ugoLayer3DType.equals(com.torrerio.realspace.Layer3DType.VOLUMEFILE)){
            iServerLayer3D = new Layer3D();
            if(ugoLayer instanceof Layer3DImageFile) {
                iServerLayer3D.cachePassword = ((Layer3DImageFile)ugoLayer).getPassword();
            }
            iServerLayer3D.layer3DType = Layer3DType.VOLUMEFILE;
        }
        else if(ugoLayer3DType.equals(com.torrerio.realspace.Layer3DType.MAP) && ugoLayer instanceof Layer3DMap){
            com.torrerio.services.components.commontypes.Layer3DMap layer3DMap = new com.torrerio.services.components.commontypes.Layer3DMap();
            Layer3DMap ugoLayer3DMap = (Layer3DMap)ugoLayer;
            layer3DMap.cacheCapacity = ugoLayer3DMap.getCacheCapacity();
            layer3DMap.cacheEnabled = ugoLayer3DMap.isCacheEnabled();
            layer3DMap.cacheAutoCleared = ugoLayer3DMap.isCacheAutoCleared();
            layer3DMap.map = ugoLayer3DMap.getMap().getName();
            layer3DMap.layer3DType = Layer3DType.ImageFileLayer;
            iServerLayer3D = layer3DMap;
        }
        else if(ugoLayer3DType.equals(com.torrerio.realspace.Layer3DType.MODEL)) {
            iServerLayer3D=new Layer3D();
            iServerLayer3D.layer3DType = Layer3DType.ModelLayer;
        }
        else if(ugoLayer3DType.equals(com.torrerio.realspace.Layer3DType.OSGB)){
            iServerLayer3D = new Layer3D();
            iServerLayer3D.layer3DType = Layer3DType.OSGBLayer;
            iServerLayer3D.isDynamicUpdateEnabled = ((Layer3DOSGBFile) ugoLayer).isDynamicUpdateEnabled();
            iServerLayer3D.cachePassword = ugoLayer.getPassword();
        }
        else if(ugoLayer3DType.equals(com.torrerio.realspace.Layer3DType.KML)){
            iServerLayer3D = new Layer3D();
            iServerLayer3D.layer3DType = this.getLayer3DType(ugoLayer.getDataName());
        }
        // 矢量文件图层
        else if(ugoLayer instanceof Layer3DVectorFile){
            Layer3DVectorFile ugoLayer3DVectorFile = (Layer3DVectorFile)ugoLayer;
            com.torrerio.services.components.commontypes.Layer3DVectorFile iServerLayer3DVectorFile = new com.torrerio.services.components.commontypes.Layer3DVectorFile();
            iServerLayer3DVectorFile.style = getIServerGeoStyle3D(ugoLayer3DVectorFile.getStyle());
            Layer3DVectorFile layer3DVectorFile = (Layer3DVectorFile)ugoLayer;
            iServerLayer3DVectorFile.layer3DType = Layer3DType.VectorLayer;
            iServerLayer3DVectorFile.cachePassword = layer3DVectorFile.getPassword();
            iServerLayer3D = iServerLayer3DVectorFile;
        }
        else if(ugoLayer3DType.equals(com.torrerio.realspace.Layer3DType.GROUP3D)){
            iServerLayer3D = new Layer3D();
            iServerLayer3D.layer3DType = Layer3DType.GroupLayer;
        }
        // The common fields are copied here. dataName is replaced by the layer name when the two
        // differ and the name contains '#'. For example, name "roads#1" with data name "roads"
        // gives dataName "roads#1". dataConfigPath still takes the raw data name, so it stays
        // "roads" in that example.
        if(iServerLayer3D != null) {
            iServerLayer3D.name = ugoLayer.getName();
            iServerLayer3D.caption = ugoLayer.getCaption();
            iServerLayer3D.dataName = ugoLayer.getDataName();
            if(!iServerLayer3D.dataName.equals(iServerLayer3D.name) && iServerLayer3D.name.contains("#")) {
                iServerLayer3D.dataName = iServerLayer3D.name;
            }
            iServerLayer3D.dataConfigPath = ugoLayer.getDataName();
            iServerLayer3D.description=ugoLayer.getDescription();
            iServerLayer3D.maxVisibleAltitude = ugoLayer.getMaxVisibleAltitude();
            iServerLayer3D.minVisibleAltitude = ugoLayer.getMinVisibleAltitude();
            iServerLayer3D.visibleDistance = ugoLayer.getVisibleDistance();
            iServerLayer3D.alwaysRender = ugoLayer.isAlwaysRender();
            iServerLayer3D.visible = ugoLayer.isVisible();
            iServerLayer3D.editable = ugoLayer.isEditable();
            iServerLayer3D.isWebDatasource = ugoLayer.isWebDatasource();
            iServerLayer3D.hasLocalCache = ugoLayer.hasLocalCache();
        }

        return iServerLayer3D;
    }


    /**
     * Converts a layer setting into one of three DTO classes. It returns null for null input or
     * for any other type and class combination. GRID and IMAGE both require the realspace
     * Layer3DSettingGrid class. VECTOR requires the realspace Layer3DSettingVector class and
     * copies the attribute field names plus the converted style.
     */
    public Layer3DSetting getIServerLayer3DSetting(com.torrerio.realspace.Layer3DSetting ugoLayer3DSetting ){
        if(ugoLayer3DSetting == null){
            return null;
        }

        Layer3DSetting iServerLayer3DSetting = null;
        if(ugoLayer3DSetting.getType().equals(Layer3DSettingType.GRID) &&
                ugoLayer3DSetting instanceof Layer3DSettingGrid) {
            com.torrerio.services.components.commontypes.Layer3DSettingGrid layer3DSettingGrid = new com.torrerio.services.components.commontypes.Layer3DSettingGrid();
            Layer3DSettingGrid ugoLayer3DSettingGrid = (Layer3DSettingGrid)ugoLayer3DSetting;

            layer3DSettingGrid.transparent = ugoLayer3DSettingGrid.isTransparent();
            if(ugoLayer3DSettingGrid.getTransparentColor() != null) {
                layer3DSettingGrid.transparentColor = new com.torrerio.services.components.commontypes.Color(
                    ugoLayer3DSettingGrid.getTransparentColor().getRed(),
                    ugoLayer3DSettingGrid.getTransparentColor().getGreen(),
                    ugoLayer3DSettingGrid.getTransparentColor().getBlue(),
                    ugoLayer3DSettingGrid.getTransparentColor().getAlpha()
                );
            }
            layer3DSettingGrid.transparentColorTolerance = ugoLayer3DSettingGrid.getTransparentColorTolerance();

            // The color table is copied only when it has at least one color. The list holds the
            // java.awt.Color values returned by get, in index order, not commontypes colors. An
            // empty table leaves colorTable unset.
            Colors ugoColors = ugoLayer3DSettingGrid.getColorTable();
            if(ugoColors != null && ugoColors.getCount() > 0) {
                List<Color> colorList = new ArrayList<Color>();
                for(int i = 0; i < ugoColors.getCount(); i++) {
                    colorList.add(ugoColors.get(i));
                }

                layer3DSettingGrid.colorTable = colorList;
            }

            layer3DSettingGrid.specialValue = ugoLayer3DSettingGrid.getSpecialValue();
            if(ugoLayer3DSettingGrid.getSpecialValueColor() != null) {
                layer3DSettingGrid.specialValueColor = new com.torrerio.services.components.commontypes.Color(
                    ugoLayer3DSettingGrid.getSpecialValueColor().getRed(),
                    ugoLayer3DSettingGrid.getSpecialValueColor().getGreen(),
                    ugoLayer3DSettingGrid.getSpecialValueColor().getBlue(),
                    ugoLayer3DSettingGrid.getSpecialValueColor().getAlpha()
                );
            }

            layer3DSettingGrid.specialValueTransparent = ugoLayer3DSettingGrid.isSpecialValueTransparent();

            iServerLayer3DSetting = layer3DSettingGrid;
        } else if(ugoLayer3DSetting.getType().equals(Layer3DSettingType.IMAGE) &&
            ugoLayer3DSetting instanceof Layer3DSettingGrid) {
            // An IMAGE setting is still read through the Layer3DSettingGrid class. It keeps only
            // transparency, the transparent color and the tolerance. The color table and
            // special-value settings are not carried over.
            Layer3DSettingImage layer3DSettingImage = new Layer3DSettingImage();
            Layer3DSettingGrid ugoLayer3DSettingGrid = (Layer3DSettingGrid)ugoLayer3DSetting;

            layer3DSettingImage.transparent = ugoLayer3DSettingGrid.isTransparent();
            if(ugoLayer3DSettingGrid.getTransparentColor() != null) {
                layer3DSettingImage.transparentColor = new com.torrerio.services.components.commontypes.Color(
                    ugoLayer3DSettingGrid.getTransparentColor().getRed(),
                    ugoLayer3DSettingGrid.getTransparentColor().getGreen(),
                    ugoLayer3DSettingGrid.getTransparentColor().getBlue(),
                    ugoLayer3DSettingGrid.getTransparentColor().getAlpha()
                );
            }
            layer3DSettingImage.transparentColorTolerance = ugoLayer3DSettingGrid.getTransparentColorTolerance();

            iServerLayer3DSetting = layer3DSettingImage;
        } else if(ugoLayer3DSetting.getType().equals(Layer3DSettingType.VECTOR) &&
            ugoLayer3DSetting instanceof com.torrerio.realspace.Layer3DSettingVector) {
            // A vector setting copies the names of the attribute fields that drive bottom
            // altitude, extrusion height, side and top textures and texture tiling in U and V.
            Layer3DSettingVector layer3DSettingVector = new Layer3DSettingVector();
            com.torrerio.realspace.Layer3DSettingVector ugoLayer3DSettingVector = (com.torrerio.realspace.Layer3DSettingVector)ugoLayer3DSetting;

            layer3DSettingVector.bottomAltitudeField = ugoLayer3DSettingVector.getBottomAltitudeField();
            layer3DSettingVector.extendedHeightField = ugoLayer3DSettingVector.getExtendedHeightField();
            layer3DSettingVector.sideTextureField = ugoLayer3DSettingVector.getSideTextureField();
            layer3DSettingVector.tilingUField = ugoLayer3DSettingVector.getTilingUField();
            layer3DSettingVector.tilingVField = ugoLayer3DSettingVector.getTilingVField();
            layer3DSettingVector.topTextureField = ugoLayer3DSettingVector.getTopTextureField();
            layer3DSettingVector.style = getIServerGeoStyle3D(ugoLayer3DSettingVector.getStyle());

            iServerLayer3DSetting = layer3DSettingVector;
        }

        return iServerLayer3DSetting;
    }

    /**
     * Converts a 3D style and returns null for null input. The altitude and fill modes are matched
     * by constant name through valueOf and skipped when null. Numeric values are copied as they
     * are. Each color is copied with alpha, but only when present. The marker color goes into the
     * DTO field getMarkerColor, and the style's own XML is kept in xml.
     */
    public GeoStyle3D getIServerGeoStyle3D(com.torrerio.data.GeoStyle3D ugoGeoStyle3D ){
        if(ugoGeoStyle3D == null){
            return null;
        }

        GeoStyle3D iServerGeoStyle3D = new GeoStyle3D();
        if (ugoGeoStyle3D.getAltitudeMode()!=null) {
            iServerGeoStyle3D.altitudeMode = AltitudeMode.valueOf(ugoGeoStyle3D.getAltitudeMode().name());
        }
        iServerGeoStyle3D.bottomAltitude = ugoGeoStyle3D.getBottomAltitude();
        iServerGeoStyle3D.extendedHeight = ugoGeoStyle3D.getExtendedHeight();
        iServerGeoStyle3D.lineWidth = ugoGeoStyle3D.getLineWidth();
        iServerGeoStyle3D.markerSize = ugoGeoStyle3D.getMarkerSize();
        iServerGeoStyle3D.tilingU = ugoGeoStyle3D.getTilingU();
        iServerGeoStyle3D.tilingV = ugoGeoStyle3D.getTilingV();

        if(ugoGeoStyle3D.getMarkerColor()!=null) {
            iServerGeoStyle3D.getMarkerColor = new com.torrerio.services.components.commontypes.Color(
                ugoGeoStyle3D.getMarkerColor().getRed(),
                ugoGeoStyle3D.getMarkerColor().getGreen(),
                ugoGeoStyle3D.getMarkerColor().getBlue(),
                ugoGeoStyle3D.getMarkerColor().getAlpha()
            );
        }
        if(ugoGeoStyle3D.getLineColor()!=null){
            iServerGeoStyle3D.lineColor = new com.torrerio.services.components.commontypes.Color(
                ugoGeoStyle3D.getLineColor().getRed(),
                ugoGeoStyle3D.getLineColor().getGreen(),
                ugoGeoStyle3D.getLineColor().getBlue(),
                ugoGeoStyle3D.getLineColor().getAlpha()
            );
        }
        if(ugoGeoStyle3D.getFillForeColor()!=null){
            iServerGeoStyle3D.fillForeColor = new com.torrerio.services.components.commontypes.Color(
                ugoGeoStyle3D.getFillForeColor().getRed(),
                ugoGeoStyle3D.getFillForeColor().getGreen(),
                ugoGeoStyle3D.getFillForeColor().getBlue(),
                ugoGeoStyle3D.getFillForeColor().getAlpha()
            );
        }
        // The side texture file names are copied one by one into a new array of the same length.
        // The DTO therefore holds its own array rather than the one the getter returned.
        if(ugoGeoStyle3D.getSideTextureFiles() != null) {
            iServerGeoStyle3D.sideTextureFiles = new String[ugoGeoStyle3D.getSideTextureFiles().length];
            for(int i = 0; i < ugoGeoStyle3D.getSideTextureFiles().length; i++) {
                iServerGeoStyle3D.sideTextureFiles[i] = ugoGeoStyle3D.getSideTextureFiles()[i];
            }
        }
        if(ugoGeoStyle3D.getFillMode()!=null){
            iServerGeoStyle3D.fillMode=FillMode3D.valueOf(ugoGeoStyle3D.getFillMode().name());
        }
        iServerGeoStyle3D.topTextureFile=ugoGeoStyle3D.getTopTextureFile();
        iServerGeoStyle3D.xml=ugoGeoStyle3D.toXML();

        return iServerGeoStyle3D;
    }

    /**
     * Converts a theme into a label, range or unique-value DTO. A theme whose type and class do
     * not match one of those three pairs gives null. A null type throws IllegalStateException with
     * a resource message.
     */
    public Theme3D getTheme3D(com.torrerio.realspace.Theme3D ugoTheme3D){
        if(ugoTheme3D == null) {
            return null;
        }

        Theme3D iServerTheme3D = null;
        com.torrerio.realspace.Theme3DType theme3DType = ugoTheme3D.getType();

        if(theme3DType == null){
            // Theme3D 的类型为空，抛出异常
            String message = resourceManager.getMessage("RealspaceConverter.getTheme3D.ugoTheme3DType.null");
            throw new IllegalStateException(message);
        }

        // 标签专题图
        if(theme3DType.equals(Theme3DType.LABEL3D) && ugoTheme3D instanceof Theme3DLabel) {
            com.torrerio.services.components.commontypes.Theme3DLabel iServerTheme3DLabel = new com.torrerio.services.components.commontypes.Theme3DLabel();
            Theme3DLabel ugoTheme3DLabel = (Theme3DLabel)ugoTheme3D;

            iServerTheme3DLabel.labelExpression = ugoTheme3DLabel.getLabelExpression();
            if(ugoTheme3DLabel.getUniformStyle() != null) {
                iServerTheme3DLabel.uniformStyle = CommontypesConversion.getTextStyle(ugoTheme3DLabel.getUniformStyle());
            }

            iServerTheme3D = iServerTheme3DLabel;
        }
        // 范围分段专题图
        else if(theme3DType.equals(Theme3DType.RANGE3D) && ugoTheme3D instanceof Theme3DRange) {
            com.torrerio.services.components.commontypes.Theme3DRange iServerTheme3DRange = new com.torrerio.services.components.commontypes.Theme3DRange();
            Theme3DRange ugoTheme3DRange = (Theme3DRange)ugoTheme3D;

            iServerTheme3DRange.rangeExpression = ugoTheme3DRange.getRangeExpression();
            // Range items are collected only when the theme has at least one. With zero items the
            // items list stays unset rather than empty. A null item from the converter is skipped,
            // so the DTO may hold fewer items than the count.
            if(ugoTheme3DRange.getCount() > 0) {
                iServerTheme3DRange.items = new ArrayList<>();
                int count = ugoTheme3DRange.getCount();
                for(int i = 0; i < count; i++) {
                    Theme3DRangeItem serverTheme3DRangeItem = getTheme3DRangeItem(ugoTheme3DRange.get(i));
                    if(serverTheme3DRangeItem != null){
                        iServerTheme3DRange.items.add(serverTheme3DRangeItem);
                    }
                }
            }

            iServerTheme3D = iServerTheme3DRange;
        }
        // 唯一值专题图
        else if(theme3DType.equals(Theme3DType.UNIQUE3D) && ugoTheme3D instanceof Theme3DUnique) {
            com.torrerio.services.components.commontypes.Theme3DUnique iServerTheme3DUnique = new com.torrerio.services.components.commontypes.Theme3DUnique();
            Theme3DUnique ugoTheme3DUnique = (Theme3DUnique)ugoTheme3D;
            // A unique-value theme also converts its default style. Its items follow the same rule
            // as range items, so an empty theme leaves items unset.
            iServerTheme3DUnique.defaultStyle = getIServerGeoStyle3D(ugoTheme3DUnique.getDefaultStyle());
            iServerTheme3DUnique.uniqueExpression = ugoTheme3DUnique.getUniqueExpression();
            if(ugoTheme3DUnique.getCount() > 0) {
                iServerTheme3DUnique.items = new ArrayList<>();
                int count = ugoTheme3DUnique.getCount();
                for(int i = 0; i < count; i++){
                    Theme3DUniqueItem serverTheme3DUniqueItem = getTheme3DUniqueItem(ugoTheme3DUnique.get(i));
                    if(serverTheme3DUniqueItem != null){
                        iServerTheme3DUnique.items.add(serverTheme3DUniqueItem);
                    }
                }
            }

            iServerTheme3D = iServerTheme3DUnique;
        }

        return iServerTheme3D;
    }

    /**
     * Copies the caption, start and end values, visibility and converted style of one range item.
     * Null gives null.
     */
    public Theme3DRangeItem getTheme3DRangeItem(com.torrerio.realspace.Theme3DRangeItem theme3DRangeItem){
        if(theme3DRangeItem == null) {
            return null;
        }
        
        Theme3DRangeItem theme3DRangeItemTemp = new Theme3DRangeItem();
        theme3DRangeItemTemp.caption = theme3DRangeItem.getCaption();
        theme3DRangeItemTemp.end = theme3DRangeItem.getEnd();
        theme3DRangeItemTemp.style = getIServerGeoStyle3D(theme3DRangeItem.getStyle());
        theme3DRangeItemTemp.start=theme3DRangeItem.getStart();
        theme3DRangeItemTemp.visible=theme3DRangeItem.isVisible();

        return theme3DRangeItemTemp;
    }

    /**
     * Copies the caption, unique value, visibility and converted style of one unique-value item.
     * Null gives null.
     */
    public Theme3DUniqueItem getTheme3DUniqueItem(com.torrerio.realspace.Theme3DUniqueItem theme3DUniqueItem){
        if(theme3DUniqueItem == null){
            return null;
        }

        Theme3DUniqueItem theme3DUniqueItemTemp = new Theme3DUniqueItem();
        theme3DUniqueItemTemp.caption = theme3DUniqueItem.getCaption();
        theme3DUniqueItemTemp.style = getIServerGeoStyle3D(theme3DUniqueItem.getStyle());
        theme3DUniqueItemTemp.unique = theme3DUniqueItem.getUnique();
        theme3DUniqueItemTemp.visible = theme3DUniqueItem.isVisible();

        return theme3DUniqueItemTemp;
    }

    /**
     * A missing sml:Visible child reads as not visible.
     */
    private Atmosphere parseAtmosphere(Node atmosphereNode) {
        Atmosphere atmosphere = new Atmosphere();
        Node atmosphereVisibleNode = XMLTool.getChildNode(atmosphereNode,visibleTag);
        if (atmosphereVisibleNode == null) {
            atmosphere.visible = false;
        }else{
            atmosphere.visible = atmosphereVisibleNode.getTextContent().trim().equalsIgnoreCase(trueValue);
        }
        return atmosphere;
    }

    /**
     * Reads the view center from sml:LonLatOfViewCenter. Both the sml:Longitude and sml:Latitude
     * children are read directly, so both must exist. Longitude, latitude and altitude are
     * assigned together, only after both coordinates parse. One bad coordinate therefore leaves
     * all three at their defaults and only logs a warning.
     */
    private com.torrerio.services.components.commontypes.Camera parseCamera(Node cameraNode) {
        com.torrerio.services.components.commontypes.Camera iServerCamera = new com.torrerio.services.components.commontypes.Camera();

        double longitude, latitude;
        Node longLatNode = XMLTool.getChildNode(cameraNode,"sml:LonLatOfViewCenter");
        if (longLatNode != null) {
            String longitudeString = XMLTool.getChildNode(longLatNode, "sml:Longitude").getTextContent();
            String latitudeString = XMLTool.getChildNode(longLatNode, "sml:Latitude").getTextContent();
            try {
                longitude = Double.parseDouble(longitudeString);
                latitude = Double.parseDouble(latitudeString);
                iServerCamera.longitude = longitude;
                iServerCamera.latitude = latitude;
                iServerCamera.altitude = parseCameraAltitude(cameraNode);
            } catch (NumberFormatException ex) {
                logger.warn(Tool.getExceptionMsg(numberFormatError, ex),ex.getCause() );
            }
        }else{
            logger.warn(" node sml:LonLatOfViewCenter is not found");
        }

        // Heading and tilt are optional, but their parse is not inside a try block. Malformed text
        // therefore makes a NumberFormatException propagate out of getIServerScene.
        Node headingNode = XMLTool.getChildNode(cameraNode, "sml:Heading");
        if (headingNode != null) {
            iServerCamera.heading = Double.parseDouble(headingNode.getTextContent().trim());
        }

        Node tiltNode = XMLTool.getChildNode(cameraNode, "sml:Tilt");
        if (tiltNode != null) {
            iServerCamera.tilt = Double.parseDouble(tiltNode.getTextContent().trim());
        }

        return iServerCamera;
    }

    /**
     * The altitude is the text of sml:Position/sml:z. A null camera node or any missing level logs
     * the name of the missing node and returns 0. Text that does not parse is logged and also
     * yields 0.
     */
    private double parseCameraAltitude(Node cameraNode) {
        double altitude = 0;

        if (cameraNode == null) {
            logger.warn(resourceManager.getMessage(nodeNullKey,"camera"));
            return 0;
        }

        Node cameraAltitudeNode = XMLTool.getChildNode(cameraNode,"sml:Position");
        if (cameraAltitudeNode == null) {
            logger.warn(resourceManager.getMessage(nodeNullKey,"sml:Position"));
            return 0;
        }

        Node zNode = XMLTool.getChildNode(cameraAltitudeNode,"sml:z");
        if (zNode == null) {
            logger.warn(resourceManager.getMessage(nodeNullKey,"sml:z"));
            return 0;
        }
        String altitudeString = zNode.getTextContent();
        try {
            altitude = Double.parseDouble(altitudeString);
        } catch (NumberFormatException ex) {
            logger.warn(Tool.getExceptionMsg("error", ex),ex.getCause() );
        }

        return altitude;
    }

    /**
     * The field of view is read from sml:FOV. Absent or unparsable text yields 0.
     */
    private double parseCameraFOV(Node cameraNode) {
        double fov = 0;

        Node cameraFovHeadingNode = XMLTool.getChildNode(cameraNode,"sml:FOV");
        if (cameraFovHeadingNode != null) {
            String fovString = cameraFovHeadingNode.getTextContent();
            try {
                fov = Double.parseDouble(fovString);
            } catch (NumberFormatException ex) {
                logger.warn(Tool.getExceptionMsg(numberFormatError, ex),ex.getCause() );
            }
        }
        return fov;
    }


    /**
     * Builds a fog from sml:Start, sml:End and sml:Density, each parsed on its own. One bad value
     * is logged and leaves only that field at its default. Null input returns null.
     */
    private Fog parseFog(Node fogNod) {
        Fog fog = null;
        if (fogNod != null) {
            fog = new Fog();
            double temp = 0;
            Node fogStartDistance = XMLTool.getChildNode(fogNod,"sml:Start");
            if (fogStartDistance != null) {
                String fogStartDistanceString = fogStartDistance.getTextContent();
                try {
                    temp = Double.parseDouble(fogStartDistanceString);
                    fog.startDistance = temp;
                } catch (NumberFormatException ex) {
                    logger.warn(Tool.getExceptionMsg(numberFormatError, ex),ex.getCause() );
                }
            }

            Node fogEndDistance = XMLTool.getChildNode(fogNod,"sml:End");
            if (fogEndDistance != null) {
                String fogEndDistanceString = fogEndDistance.getTextContent();
                try {
                    temp = Double.parseDouble(fogEndDistanceString);
                    fog.endDistance = temp;
                } catch (NumberFormatException ex) {
                    logger.warn(Tool.getExceptionMsg(numberFormatError, ex),ex.getCause() );
                }
            }

            Node fogDensity = XMLTool.getChildNode(fogNod,"sml:Density");
            if (fogDensity != null) {
                String fogDensityString = fogDensity.getTextContent();
                try {
                    temp = Double.parseDouble(fogDensityString);
                    fog.density = temp;
                } catch (NumberFormatException ex) {
                    logger.warn(Tool.getExceptionMsg(numberFormatError, ex),ex.getCause() );
                }
            }

            // The color text must start with RGBA. The substring drops those four letters, the
            // character after them and the last character, so "RGBA(0.5,0.25,1,1)" leaves
            // "0.5,0.25,1,1". Exactly four comma-separated components are required, otherwise no
            // color is set and nothing is logged.
            Node fogColor = XMLTool.getChildNode(fogNod,"sml:Color");
            if (fogColor == null) {
                logger.warn(resourceManager.getMessage(nodeNullKey,"sml:Color"));
            } else {
                String color = fogColor.getTextContent().trim();
                String strRGBA = "RGBA";
                if (!color.startsWith(strRGBA)) {
                    logger.warn(resourceManager.getMessage("getIServerFog.color.notRGBA",color));
                } else {
                    String strRGBValue = color.substring(strRGBA.length() + 1, color.length() - 1);
                    String[] strRGB = strRGBValue.split(",");
                    if (strRGB.length == 4) {
                        String strR = strRGB[0];
                        String strG = strRGB[1];
                        String strB = strRGB[2];
                        com.torrerio.services.components.commontypes.Color clr = new com.torrerio.services.components.commontypes.Color();
                        try {
                            // Each component is a fraction scaled by 255 and truncated: 0.5 gives
                            // 127, 0.25 gives 63 and 1 gives 255. The fourth, alpha component is
                            // not read, so alpha keeps whatever the no-argument Color constructor
                            // sets. If any of the three values fails to parse, no color is
                            // assigned.
                            int r = (int) (Double.parseDouble(strR) * 255);
                            int g = (int) (Double.parseDouble(strG) * 255);
                            int b = (int) (Double.parseDouble(strB) * 255);
                            clr.setRed(r);
                            clr.setGreen(g);
                            clr.setBlue(b);
                            fog.color = clr;
                        } catch (NumberFormatException ex) {
                            logger.warn(Tool.getExceptionMsg("error", ex),ex.getCause() );
                        }
                    }
                }
            }
        }
        return fog;
    }

    /**
     * The fog visibility altitude is the sml:FogAltitude child of the fog element. Absent or
     * unparsable text yields 0.
     */
    private double parseFogAltitude(Node fogAltitudeNode) {
        double altitude = 0;
        Node fogAltitudeHeightNode = XMLTool.getChildNode(fogAltitudeNode,"sml:FogAltitude");
        if (fogAltitudeHeightNode != null) {
            String fogAltitudeString = fogAltitudeHeightNode.getTextContent();
            try {
                altitude = Double.parseDouble(fogAltitudeString);
            } catch (NumberFormatException ex) {
                logger.warn(Tool.getExceptionMsg(numberFormatError, ex),ex.getCause() );
            }
        }
        return altitude;
    }

    /**
     * Both flags default to false when their child nodes, sml:Visible and sml:VisibleText, are
     * missing.
     */
    private LatLonGrid parseLatLonGrid(Node latLongGridNode) {
        LatLonGrid latLongGrid = null;
        if (latLongGridNode != null) {
            latLongGrid = new LatLonGrid();

            Node latLongGridVisibleNode = XMLTool.getChildNode(latLongGridNode,visibleTag);
            if (latLongGridVisibleNode == null) {
                latLongGrid.visible = false;
            }
            else{
                latLongGrid.visible = latLongGridVisibleNode.getTextContent().trim().equalsIgnoreCase(trueValue);
            }

            Node latLongGridSubVisibleNode = XMLTool.getChildNode(latLongGridNode, "sml:VisibleText");
            if (latLongGridSubVisibleNode == null) {
                latLongGrid.textVisible = false;
            }
            else{
                latLongGrid.textVisible = latLongGridSubVisibleNode.getTextContent().trim().equalsIgnoreCase(trueValue);
            }
        }
        return latLongGrid;
    }

    /**
     * The maximum camera distance is read from sml:FarDistance. Absent or unparsable text yields
     * 0.
     */
    private double parseMaxCameraDistance(Node cameraNode) {
        double maxCameraDistance = 0;

        Node maxCameraDistanceHeightNode = XMLTool.getChildNode(cameraNode,"sml:FarDistance");
        if (maxCameraDistanceHeightNode != null) {
            String maxCameraDistanceString = maxCameraDistanceHeightNode.getTextContent();
            try {
                maxCameraDistance = Double.parseDouble(maxCameraDistanceString);
            } catch (NumberFormatException ex) {
                logger.warn(Tool.getExceptionMsg(numberFormatError, ex),ex.getCause() );
            }
        }
        return maxCameraDistance;
    }

    /**
     * The minimum camera distance is read from sml:NearDistance, with the same defaults. This
     * warning is logged without the exception's cause.
     */
    private double parseMinCameraDistance(Node cameraNode) {
        double minCameraDistance = 0;
        Node minCameraDistanceHeightNode = XMLTool.getChildNode(cameraNode,"sml:NearDistance");
        if (minCameraDistanceHeightNode != null) {
            String minCameraDistanceString = minCameraDistanceHeightNode.getTextContent();
            try {
                minCameraDistance = Double.parseDouble(minCameraDistanceString);
            } catch (NumberFormatException ex) {
                logger.warn(Tool.getExceptionMsg(numberFormatError, ex));
            }
        }
        return minCameraDistance;
    }

    /**
     * Scale legend visibility defaults to false when sml:Visible is absent.
     */
    private boolean parseScaleLegendVisible(Node scaleNode) {
        boolean scaleLegendVisible = false;

        Node scaleVisibleNode = XMLTool.getChildNode(scaleNode,visibleTag);
        if (scaleVisibleNode != null) {
            scaleLegendVisible = scaleVisibleNode.getTextContent().trim().equalsIgnoreCase(trueValue);
        }
        return scaleLegendVisible;
    }

    /**
     * Terrain exaggeration comes from sml:TerrainExaggeration under sml:EnvironmentParameters and
     * is not range-checked. Absent or unparsable text yields 0.
     */
    private double parseTerrainExaggeration(Node terrainNode) {
        double terrainExaggeration = 0;

        Node terrainExaggerationNode = XMLTool.getChildNode(terrainNode,"sml:TerrainExaggeration");
        if(terrainExaggerationNode != null) {
            String terrainExaggerationString = terrainExaggerationNode.getTextContent();
            try {
                terrainExaggeration = Double.parseDouble(terrainExaggerationString);
            } catch (NumberFormatException ex) {
                logger.warn(Tool.getExceptionMsg(numberFormatError, ex),ex.getCause() );
            }
        }
        return terrainExaggeration;
    }

    /**
     * 以下是图层相关属性对象
     */
    private Layer3D parseLayer3D(Node node) {
        // Parses one layer or terrain element into a plain Layer3D, and null gives null. Caption,
        // description, name and data name are the trimmed text of optional children. The display
        // options and the layer type are read only when sml:Options exists, so without it
        // layer3DType keeps its default. dataConfigPath is set to the data name in every case.
        Layer3D iServerLayer3D = null;
        if (node != null) {
            iServerLayer3D = new Layer3D();
            Node captionNode = XMLTool.getChildNode(node, "sml:Caption");
            if (captionNode != null) {
                iServerLayer3D.caption = captionNode.getTextContent().trim();
            }

            Node descriptionNode = XMLTool.getChildNode(node, "sml:Description");
            if (null != descriptionNode) {
                iServerLayer3D.description = descriptionNode.getTextContent().trim();
            }

            Node layerNameNode = XMLTool.getChildNode(node, "sml:LayerName");
            if (layerNameNode != null) {
                iServerLayer3D.name = layerNameNode.getTextContent().trim();
            }
            
            Node dataNode = XMLTool.getChildNode(node, "sml:DataSourceAlias");
            if (dataNode != null) {
                iServerLayer3D.dataName = dataNode.getTextContent().trim();
            }

            Node optionsNode = XMLTool.getChildNode(node, "sml:Options");
            if (optionsNode != null) {
                Node visibleNode = XMLTool.getChildNode(optionsNode, visibleTag);
                if (visibleNode != null) {
                    iServerLayer3D.visible = visibleNode.getTextContent().trim().equalsIgnoreCase(trueValue);
                }

                Node editableNode = XMLTool.getChildNode(optionsNode, "sml:Editable");
                if (null != editableNode) {
                    iServerLayer3D.editable = editableNode.getTextContent().trim().equalsIgnoreCase(trueValue);
                }

                Node alwaysRenderNode = XMLTool.getChildNode(optionsNode, "sml:AlwaysRender");
                if (null != alwaysRenderNode) {
                    iServerLayer3D.alwaysRender = alwaysRenderNode.getTextContent().trim().equalsIgnoreCase(trueValue);
                }

                Node visibleAltitudeMinNode = XMLTool.getChildNode(optionsNode, "sml:VisibleAltitudeMin");
                // Each numeric option is assigned only after it parses. A bad value is logged and
                // the field keeps its default.
                if (null != visibleAltitudeMinNode) {
                    double visibleAltitudeMin = 0;
                    String visibleAltitudeMinString = visibleAltitudeMinNode.getTextContent();
                    try {
                        visibleAltitudeMin = Double.parseDouble(visibleAltitudeMinString);
                        iServerLayer3D.minVisibleAltitude = visibleAltitudeMin;
                    } catch (NumberFormatException ex) {
                        logger.warn(Tool.getExceptionMsg(numberFormatError, ex),ex.getCause() );
                    }
                }

                Node visibleAltitudeMaxNode = XMLTool.getChildNode(optionsNode, "sml:VisibleAltitudeMax");
                if (null != visibleAltitudeMaxNode) {
                    double visibleAltitudeMax = 0;
                    String visibleAltitudeMaxString = visibleAltitudeMaxNode.getTextContent();
                    try {
                        visibleAltitudeMax = Double.parseDouble(visibleAltitudeMaxString);
                        iServerLayer3D.maxVisibleAltitude = visibleAltitudeMax;
                    } catch (NumberFormatException ex) {
                        logger.warn(Tool.getExceptionMsg(numberFormatError, ex),ex.getCause() );
                    }
                }

                Node visibleDistanceNode = XMLTool.getChildNode(optionsNode, "sml:VisibleDistance");
                if (null != visibleDistanceNode) {
                    double visibleDistance = 0;
                    String visibleDistanceString = visibleDistanceNode.getTextContent();
                    try {
                        visibleDistance = Double.parseDouble(visibleDistanceString);
                        iServerLayer3D.visibleDistance = visibleDistance;
                    } catch (NumberFormatException ex) {
                        logger.warn(Tool.getExceptionMsg(numberFormatError, ex),ex.getCause() );
                    }
                }
                // The type uses the dataName read above from sml:DataSourceAlias. When that child
                // is missing, getLayer3DType logs a warning and the type becomes null.
                iServerLayer3D.layer3DType = getLayer3DType(iServerLayer3D.dataName);
            }
            iServerLayer3D.dataConfigPath = iServerLayer3D.dataName;
        }
        return iServerLayer3D;
    }

    /**
     * Maps a data name to a layer type by its suffix, after trimming. The checks are
     * case-sensitive endsWith tests without a dot, tried in order. For example, "city.kml" gives
     * KMLLayer, "b.sci3d" gives ImageFileLayer, "b.sci" gives GeImageLayer and "a.sct" gives
     * TerrainFileLayer. "city.KML" or an unknown suffix gives None. A null name logs a warning and
     * returns null, not None.
     */
    private Layer3DType getLayer3DType(String dataName){
        Layer3DType layer3DType=Layer3DType.None;
        if (dataName == null) {
            logger.warn(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "dataName"));
            return null;
        }
        dataName = dataName.trim();
        if(dataName.endsWith("kml")){
            layer3DType=Layer3DType.KMLLayer;
        }else if(dataName.endsWith("kmz")){
            layer3DType=Layer3DType.KMZLayer;
        }else if(dataName.endsWith("sci3d")){
            layer3DType=Layer3DType.ImageFileLayer;
        }else if(dataName.endsWith("scm")){
            layer3DType=Layer3DType.ModelLayer;
        }else if(dataName.endsWith("scv")){
            layer3DType=Layer3DType.VectorLayer;
        }else if(dataName.endsWith("sct")){
            layer3DType=Layer3DType.TerrainFileLayer;
        }else if(dataName.endsWith("sci")){
            layer3DType=Layer3DType.GeImageLayer;
        }else if(dataName.endsWith("osgb")){
            layer3DType=Layer3DType.OSGBLayer;
        }
        // The chosen type is logged at debug level together with the trimmed name.
        logger.debug(resourceManager.getMessage("getLayer3DType.debugLayerInfo",dataName, layer3DType.name()));
        return layer3DType;
    }

    /**
     * 解析地形及图层
     * @param layerNode 图层或者地形Node
     * @param isTerrain 是否是地形Node
     * @return 图层或地形
     */
    private List<Layer3D> parseLayers(Node layerNode, boolean isTerrain) {
        // Returns null for a null or childless node, and for a node with no sml:Terrain or
        // sml:Layer children (isTerrain chooses which). Otherwise every child without an
        // sml:DatasetType element is parsed, in document order. The result is an empty list when
        // every child is skipped.
        List<Layer3D> layers = null;
        if (null != layerNode && layerNode.hasChildNodes()) {
            List<Layer3D> iServerLayers = null;
            Node[] nodes = null;
            if (isTerrain) {
                nodes = XMLTool.getChildNodes(layerNode, "sml:Terrain");
            }else {
                nodes = XMLTool.getChildNodes(layerNode, "sml:Layer");
            }
            if (null == nodes || nodes.length==0) {
                return null;
            }
            List<Layer3D> tempLayers = new ArrayList<>();
            for (Node tempNode : nodes){
                // 跳过含有 sml:DatasetType 节点的图层
                if (!hasDatasetType(tempNode)) {
                    Layer3D tempLayer = parseLayer3D(tempNode);
                    tempLayers.add(tempLayer);
                }
            }
            return tempLayers;
            
        }
        return null;
    }


    /**
     * Returns true only when the node is non-null and XMLTool.getChildNode finds an
     * sml:DatasetType child under it.
     */
    private boolean hasDatasetType(Node layerNode){
        boolean flag = false;
        if(null != layerNode ){
            Node layernode = XMLTool.getChildNode(layerNode, "sml:DatasetType");
            if (null!= layernode) {
                flag = true;
            }
        }
        return flag;
    }    
}
