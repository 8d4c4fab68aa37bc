package com.torrerio.iobjects.processes.imagemanagement.mosaic;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.core.util.XmlUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.ErrorInfo;
import com.torrerio.data.Feature;
import com.torrerio.data.GeoRectangle;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.Geometry;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Toolkit;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapTilingMode;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.data.processing.TileSize;
import com.torrerio.iobjects.processes.convertor.DatasetMosaicStringConvertor;
import com.torrerio.iobjects.processes.convertor.DatasetVectorStringConvertor;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerMosaic;
import com.torrerio.mapping.LayerMosaicGroup;
import com.torrerio.mapping.LayerType;
import com.torrerio.mapping.Layers;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class MosaicDatasetProcesses
{
    private static final Logger logger = LoggerFactory.getLogger(MosaicDatasetProcesses.class);
    private static final String RESULT_DATASET_MOSAIC = "resultDatasetMosaic";


    /**
     * @Title 导出数据
     */
    @NamespaceDef(namespace = "com.torrerio.mosaic.export", title = "Title_ExportData", description = "Description_ExportData")
    @ProcessDef(name = "exportCollectionVRT", caption = "Caption_ExportCollectionVRT", description = "Description_ExportCollectionVRT")
    @OutputDefs({@OutputDef(name = "server", dataType = String.class, meta = "stringType=filePath", caption ="Caption_Output_VRTFilePath", description = "Description_Output_VRTFilePath"),
	    @OutputDef(name = "dataset", dataType = Dataset.class, caption = "Caption_Output_VRTDataset", description = "Description_Output_VRTDataset")})
    static Map<String,Object> exportCollectionVRT(@InputDef(name="url", caption = "caption_url", description = "description_url")String url,
						  @InputDef(name="token", caption = "caption_token", description = "description_token")String token,
						  @InputDef(name="bbox", caption = "caption_bbox", description = "description_bbox")String bbox,
						  @InputDef(name="tempDir", caption = "caption_tempDir", description = "description_tempDir", meta = {"stringType=filePath", "supportFileSystem=local", "supportFileType=directory"}) String tempDir) throws Exception {
	Map<String,Object>resultMap = new HashMap<>();
	String exportCollectionVRTUrl =String.format("%s/exportvrt.json?bbox=%s&token=%s", url, bbox, token);
	JSONObject jsonObject = JSONUtil.parseObj(HttpRequest.get(exportCollectionVRTUrl).execute().body());
	// A response with exactly two top-level keys is read as an error envelope, and its
	// "error.errorMsg" is thrown. Any other size is read as a result carrying content, origin,
	// localFile and hrefList.
	if (jsonObject.size() == 2) {
	    JSONObject error = jsonObject.getJSONObject("error");
	    String errorMsg = error.getStr("errorMsg");
	    throw new RuntimeException(errorMsg);
	}
	String content = jsonObject.getStr("content");
	boolean origin = jsonObject.getBool("origin");
	boolean localFile = jsonObject.getBool("localFile");
	JSONArray hrefList = jsonObject.getJSONArray("hrefList");
	Map<String,String> hrefMap = new HashMap<>();
	Dataset dataset = null;
	String server = "";
	if (Objects.nonNull(hrefList)) {
	    for (int i = 0; i < hrefList.size(); i++) {
		JSONObject obj = hrefList.getJSONObject(i);
		// Backslashes become forward slashes so the keys match local paths written with either
		// separator.
		hrefMap.put(obj.getStr("localPath").replaceAll("\\\\", "/"), obj.getStr("href"));
	    }
	}
	//文件转VRT单文件返回
	if (content.startsWith("<VRTDataset")) {
	    // The random subdirectory keeps repeated exports into the same tempDir from overwriting
	    // each other's main.vrt.
	    Path vrtFile = Paths.get(tempDir, UUID.randomUUID().toString(), "main.vrt");
	    //先创建目录
	    File parentFile = vrtFile.toFile().getParentFile();
	    parentFile.mkdirs();
	    if (MosaicHelper.shouldRewritePaths(origin, localFile, hrefMap)) {
		content = MosaicHelper.rewritePaths(content, hrefMap);
	    }
	    MosaicHelper.writeBytes(vrtFile.toFile(), content.getBytes());
	    Workspace workspace = new Workspace();
	    DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
	    connectionInfo.setServer(vrtFile.toString());
	    connectionInfo.setEngineType(EngineType.IMAGEPLUGINS);
	    Datasource datasource = workspace.getDatasources().open(connectionInfo);
	    // The first dataset of the opened file is returned. The workspace is left open because the
	    // dataset belongs to its datasource.
	    dataset = datasource.getDatasets().get(0);
	    server = vrtFile.toString();
	}else if(content.startsWith("<SuperMapVRTDataset>")){//一个SuperMapVRTDataset及N个InnerVRTFile
	    Path supermapVRTDir = Paths.get(tempDir, UUID.randomUUID().toString());
	    supermapVRTDir.toFile().mkdirs();
	    Document document = XmlUtil.readXML(content);
	    // Only the first VRTFile is used as the entry file. Its DataBytes holds base64 text that
	    // decodes to VRT XML.
	    Element fileElement = (Element)document.getElementsByTagName("VRTFile").item(0);
	    Element dataElement = (Element)fileElement.getElementsByTagName("DataBytes").item(0);
	    String xmlDta = dataElement.getTextContent();
	    //main.vrt作为数据集入口用
	    File mainFile = new File(supermapVRTDir.toString(), "main.vrt");
	    String mainContent = new String(MosaicHelper.decodeBase64(xmlDta));
	    if (MosaicHelper.shouldRewritePaths(origin, localFile, hrefMap)) {
		mainContent = MosaicHelper.rewritePaths(mainContent, hrefMap);
	    }
	    MosaicHelper.writeBytes(mainFile, mainContent.getBytes());
	    NodeList innerFiles = document.getElementsByTagName("InnerVRTFile");
	    for (int i = 0; i < innerFiles.getLength(); i++) {
		Element innerFile = (Element) innerFiles.item(i);
		String name = innerFile.getAttribute("name");
		Element dataBytes = (Element) innerFile.getElementsByTagName("DataBytes").item(0);
		String innerXmlData = dataBytes.getTextContent();
		String innerContent = new String(MosaicHelper.decodeBase64(innerXmlData));
		if (MosaicHelper.shouldRewritePaths(origin, localFile, hrefMap)) {
		    innerContent = MosaicHelper.rewritePaths(innerContent, hrefMap);
		}
		Path baseDir = supermapVRTDir.toAbsolutePath().normalize();
		Path innerPath = baseDir.resolve(name).normalize();
		// normalize() folds any ".." out of the name, so a name like "../x" resolves outside
		// baseDir and is rejected; an empty or "." name resolves to baseDir itself and is rejected
		// too, since the directory cannot be written as a file.
		if (!innerPath.startsWith(baseDir) || innerPath.equals(baseDir)) {
		    throw new IllegalArgumentException("InnerVRTFile name is outside the output directory: " + name);
		}
		File innerFile1 = innerPath.toFile();
		MosaicHelper.writeBytes(innerFile1, innerContent.getBytes());
	    }
	    Workspace workspace = new Workspace();
	    DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
	    connectionInfo.setServer(mainFile.getAbsolutePath());
	    connectionInfo.setEngineType(EngineType.IMAGEPLUGINS);
	    Datasource datasource = workspace.getDatasources().open(connectionInfo);
	    dataset = datasource.getDatasets().get(0);
	    server = mainFile.getAbsolutePath();
	}
	resultMap.put("server",server);
	resultMap.put("dataset",dataset);
	return resultMap;
    }

    /**
     * 	 * @Title 拼接影像集瓦片更新
     */
    @NamespaceDef(namespace = "com.torrerio.mosaic.export", title = "Title_ExportData", description = "Description_ExportData")
    @ProcessDef(name = "tileUpdate", caption = "Caption_TileUpdate", description = "Description_TileUpdate")
    @OutputDefs({@OutputDef(name = "workspaceFile", dataType = String.class, caption = "Caption_Output_WorkspaceFile", description = "Description_Output_WorkspaceFile"),
	    @OutputDef(name = "mapName", dataType = String.class, caption = "Caption_Output_MapName", description = "Description_Output_MapName"),
	    @OutputDef(name = "sciFileList", dataType = String.class, caption = "Caption_Output_SciFileList", description = "Description_Output_SciFileList"),
    	    @OutputDef(name = "output", dataType = String.class, caption = "Caption_Output_Output", description = "Description_Output_Output"),
    	    @OutputDef(name = "sciFile", dataType = String.class, caption = "Caption_Output_SciFile", description = "Description_Output_SciFile")})
    public static Map<String,String> tileUpdate(
	    @InputDef(name = "url", caption = "caption_url", description = "description_url") String url,
	    @InputDef(name = "token", caption = "caption_token", description = "description_token") String token,
			  @InputDef(name = "region", caption="caption_region", description = "description_region",
			   meta ={"supportType={REGION,REGION3D}",
					"stringType=connection","connection.mode=select","target=dataset","supportDataType=sdx"},
			   isRequired = false)  String regionDataset,
			  @InputDef(name = "boundList", caption="caption_boundList", description = "description_boundList", isRequired = false)  Rectangle2D[] boundList
) {

	//解析url结构
	URL mainImageUrl = URLUtil.url(URLUtil.decode(url));
	String host = mainImageUrl.getAuthority();
	String protocol = mainImageUrl.getProtocol();
	String server = String.format("%s://%s", protocol, host);
	// getPath() starts with "/", so element 0 is empty. For
	// "/iserver/services/imageservice-abc/restjsr/collections/c1" the split gives 7 parts: index 3
	// is "imageservice-abc" and index 6 is "c1".
	String[] srcspit = mainImageUrl.getPath().split("/");
	//imageService URL合法性检查
	if(srcspit.length<7){
		throw new IllegalArgumentException("imageService URL is error!");
	}
	String collectionId = srcspit[6];
	// Only the text between the first and second hyphen is kept, so "imageservice-abc" gives
	// "abc". A segment with no hyphen throws ArrayIndexOutOfBoundsException.
	String instanceName = srcspit[3].split("-")[1];
	//workspace初始化
	Workspace workspace = new Workspace();
	DatasetMosaicStringConvertor datasetMosaicStringConvertor = new DatasetMosaicStringConvertor();
	//获取拼接数据集
	JSONObject iManagerDataObj = JSONUtil.parseObj(HttpRequest.get(String.format("%s/iserver/services/imageservice-%s/restjsr/collections/%s.json?token=%s", server,instanceName,collectionId,token)).execute().body());
	String tileStoragePath = iManagerDataObj.getStr("tileStoragePath");
	DatasetMosaic datasetMosaic = (DatasetMosaic) datasetMosaicStringConvertor.valueOf(iManagerDataObj.getStr("datasetConnection"));
	Datasource datasource = workspace.getDatasources().open(datasetMosaic.getDatasource().getConnectionInfo());
	//初始化待切图地图
	com.torrerio.mapping.Map newMap = new com.torrerio.mapping.Map(workspace);
	newMap.setName( instanceName + "_" + collectionId);
	Layers layers = newMap.getLayers();
	LayerMosaicGroup layerMosaicGroup = layers.insertMosaicGroup(0,(DatasetMosaic) datasource.getDatasets().get(datasetMosaic.getName()));
	for (int i = 0; i < layerMosaicGroup.getCount(); i++) {
		Layer layer = layerMosaicGroup.get(i);
		// Non-mosaic sub-layers are hidden so only the imagery is drawn into the tiles.
		if (!layer.getSubLayerType().equals(LayerType.SUBLAYER_MOSAIC)) {
			layer.setVisible(false);
		}
	}
	//获取拼接影像集对应渲染规则
	String renderingRuleJson = HttpRequest.get(String.format("%s/iserver/services/imageservice-%s/restjsr/collections/%s/renderingRule.json", server,instanceName,collectionId)).execute().body();
	// A throwaway map is used only to turn the rendering-rule JSON into a layer. The cast fails if
	// that JSON does not describe a mosaic layer.
	Layer layer = new com.torrerio.mapping.Map(workspace).getLayers().insertLayer(0, renderingRuleJson);
	LayerMosaic layerMosaic = (LayerMosaic) layer;

	layerMosaicGroup.getMosaicLayer().setLayerSettingImage(layerMosaic.getLayerSettingImage());
	newMap.setPrjCoordSys(datasetMosaic.getPrjCoordSys());
	newMap.viewEntire();
	newMap.refresh();
	// Any map left under the same name by an earlier run is removed first, so the workspace holds
	// one map per instance/collection pair.
	if(workspace.getMaps().indexOf(newMap.getName())>=0){
		workspace.getMaps().remove(newMap.getName());
	}
	workspace.getMaps().add(newMap.getName(),newMap.toXML());
	workspace.save();
	//获取拼接影像集切图参数
	JSONArray settingsArray = JSONUtil.parseArray(HttpRequest.get(String.format("%s/iserver/services/imageservice-%s/restjsr/collections/settings.json", server,instanceName)).execute().body());;
	// These defaults apply when settings.json has no entry whose id equals collectionId: PNG
	// tiles, opaque, levels 0 to 25.
	String tileFormat = "PNG";
	Boolean transparent = false;
	Integer startLevel =0, endLevel = 25;
	for (int i=0;i<settingsArray.size();i++){
		JSONObject singleSettingObject = (JSONObject) settingsArray.get(i);
		if(singleSettingObject.getStr("id").equals(collectionId)){
			JSONObject tileSchema = singleSettingObject.getJSONObject("tileSchema");
			tileFormat = tileSchema.getStr("tileFormat");
			transparent = tileSchema.getBool("transparent");
			JSONObject tilingTaskSetting = singleSettingObject.getJSONObject("tilingTaskSetting");
			startLevel = tilingTaskSetting.getInt("startLevel");
			endLevel = tilingTaskSetting.getInt("endLevel");
			break;
		}
	}

	//获取切图服务器连接信息
	JSONArray providerArray = JSONUtil.parseArray(HttpRequest.get(String.format("%s/iserver/manager/providers.rjson?token=%s", server,token)).execute().body());;
	JSONObject tileStoreConnectInfo = null;
	for (int i=0;i<providerArray.size();i++){
		JSONObject provider  = (JSONObject)providerArray.get(i);
		if(provider.getStr("name").equals(String.format("imageservice-%s", instanceName))){
			JSONObject config =  provider.getJSONObject("config");
			tileStoreConnectInfo =  config.getJSONObject("tileStoreConnectInfo");
			break;
		}
	}
	// The tile store comes only from the provider named "imageservice-<instanceName>". Without it,
	// tiling cannot proceed.
	if(tileStoreConnectInfo == null) throw new IllegalArgumentException("tileStoreConnectInfo is null");

	String serverDatabase = tileStoreConnectInfo.getStr("server");
	String database = tileStoreConnectInfo.getStr("database");
	String user = tileStoreConnectInfo.getStr("user");
	String password = tileStoreConnectInfo.getStr("password");
	String connectionInfo = tileStoreConnectInfo.getStr("connectionInfo");
	String cacheType = tileStoreConnectInfo.getStr("cacheType");

	//设置切图配置参数
	Path outputFolder = Paths.get(tileStoragePath, instanceName, cacheType.toLowerCase(), collectionId);
	//临时目录
	String outDir = outputFolder.toString().concat("/").concat("updateTask");
	if(!outputFolder.toFile().exists()){
		outputFolder.toFile().mkdirs();
	}
	else {
		// Clearing updateTask on reuse keeps .sci files from an earlier run out of the new
		// sciFileList.
		FileUtil.del(new File(outDir));
	}
	String savePath = outputFolder.toString().concat("/").concat("imageservice.smwu");
	WorkspaceConnectionInfo connInfo = new WorkspaceConnectionInfo();
	connInfo.setType(WorkspaceType.SMWU);
	connInfo.setServer(savePath);
	workspace.saveAs(connInfo);
	newMap.setVisibleScalesEnabled(false);
	double top,left,right,bottom;
	JSONObject tilejson =JSONUtil.parseObj( HttpRequest.get(String.format("%s/iserver/services/imageservice-%s/restjsr/collections/%s/tileInfo.json", server,instanceName,collectionId)).execute().body()) ;
	JSONObject extentjson = tilejson.getJSONObject("extent");
	top= extentjson.getDouble("top");
	left = extentjson.getDouble("left");
	right = extentjson.getDouble("right");
	bottom = extentjson.getDouble("bottom");
		//开始切图，将待切图片按照比例尺切图
	MapCacheBuilder mapCacheBuilder = MosaicHelper.createCacheBuilder(instanceName, collectionId,newMap, outputFolder.getParent().toString(),
			cacheType, false, new Rectangle2D(left,bottom,right,top), null,
			MosaicHelper.createTileStoreConfig(serverDatabase, database, user, password, connectionInfo, cacheType));

		mapCacheBuilder.setTransparent(transparent);
		mapCacheBuilder.setTileFormat((TileFormat) TileFormat.parse(TileFormat.class, tileFormat));
		mapCacheBuilder.setTileSize(TileSize.SIZE256);
		mapCacheBuilder.setIgnoreInvalidDrawing(true);
		mapCacheBuilder.setFillMargin(true);
		mapCacheBuilder.setMongoHighResolution(false);
		mapCacheBuilder.setMVTSimplifyGeometry(false);//设置切块间进行几何对象简化
		mapCacheBuilder.setTilingMode(MapTilingMode.LOCAL);
		boolean buildFromOriginalResolution = false;
		//填充mapCacheBuilder相关参数
		Map<Double, String> scaleCaptionsMap = new HashMap<>();
		mapCacheBuilder.setBuildFromOriginalResolution(buildFromOriginalResolution);
		int start = startLevel;
		int end = endLevel;
		// IntStream.range excludes its upper bound, so end+1 makes endLevel inclusive: 10..12
		// gives 10, 11, 12. If startLevel > endLevel the list is empty, and the method returns
		// null through the "has not scales" branch.
		List<Integer> levels = IntStream.range(start, end+1).boxed().collect(Collectors.toList());
		String[] finalLevels = levels.stream().map(String::valueOf).toArray(String[]::new);
		// Each level is used directly as an index into this list, so every level from start to end
		// must be a valid index of it.
		List<LevelInfo> webMercatorLODs = LevelUtils.getWebMercatorLODs(0, 23);
		String[] finalScales = levels.stream().map(level -> String.valueOf(webMercatorLODs.get(level).scale)).toArray(String[]::new);

		if(ArrayUtil.isNotEmpty(finalScales) && finalScales.length>0){
			for (int i=0;i<finalScales.length;i++){
				String strScale = finalScales[i];
				double scale = 0;
				String levelName = "";
				// Worked case: "1:5,000" becomes "1:5000", which gives 1/5000 = 0.0002. A bare
				// "5000" is taken as a denominator and gives the same 0.0002.
				if (strScale.contains(",")) {
					//如果是'1:5,000',则去掉比例尺分母的千位','
					strScale = strScale.replaceAll(",", "");
				}
				try {
					if (strScale.contains(":")) {
						String[] scaleArray = strScale.split(":");
						if (scaleArray.length != 2) {
							logger.error("scales incorrect input format!");
						}else {
							scale = Double.valueOf(scaleArray[0])/Double.valueOf(scaleArray[1]);
						}
					}else{
						scale = Double.valueOf(strScale);
						if (scale > 1) {
							scale = 1 / scale;
						}
					}
					// This check also catches NaN and the 0 left by a malformed "a:b" string, so
					// both end in the catch below, which releases resources and returns null.
					if (!(scale > 0)) {
						throw new NumberFormatException("scale value must be > 0!");
					}
					// Each scale is captioned with the level at the same index, so the tiles are
					// named by level number rather than by denominator.
					if(!ArrayUtil.isEmpty(finalLevels) && finalLevels.length >i){
						levelName = finalLevels[i];
					}
					else {
						levelName =  String.valueOf((int) Math.floor(1/scale) );
					}
				} catch (NumberFormatException e) {
					logger.error("scales incorrect input format!");
					//释放资源
					mapCacheBuilder.dispose();
					newMap.close();
					workspace.dispose();
					e.printStackTrace();
					return null;
				}
				if (scale == 0 || levelName.equals("")) {
					continue;
				}
				// The map is keyed by scale, so two levels with the same scale keep only the later
				// level name.
				scaleCaptionsMap.put(scale, levelName);

			}

			if (scaleCaptionsMap.size() > 0) {
				mapCacheBuilder.setOutputScaleCaptions(scaleCaptionsMap);
				//如果是构建原始分辨率的切片，则需要获取最大比例尺所对应的
				if (buildFromOriginalResolution) {
					Set<Map.Entry<Double, String>> entrySet = scaleCaptionsMap.entrySet();
					for (Map.Entry<Double, String> entry : entrySet) {
						if (entry.getValue().equals(String.valueOf(endLevel))) {
							mapCacheBuilder.setScaleOriginalResolution(entry.getKey());
						}
					}
				}
			}

			// A failed full build throws only when the toolkit reports an error. Otherwise the run
			// goes on to the clip builds.
			if (!mapCacheBuilder.build(false)) {
				ErrorInfo errorInfo = Toolkit.getLastError2();
				if(errorInfo!= null){
					String msg = String.format(InternalResource.loadString("Log_ThreadErrMsg", "processes_imagemanagement_resources"), errorInfo.getMarker(), errorInfo.getMessage());
					throw new IllegalArgumentException(msg);
				}
			}
			boolean saveClipSci = false;
			//裁剪面切图
			if(StrUtil.isNotEmpty(regionDataset)){
				DatasetVectorStringConvertor datasetVectorStringConvertor = new DatasetVectorStringConvertor();
				DatasetVector datasetVector = (DatasetVector) datasetVectorStringConvertor.valueOf(regionDataset);
					if(Objects.nonNull(datasetVector)){
					int sourceCode= datasetVector.getPrjCoordSys().getEPSGCode();
					int targetCode = datasetMosaic.getPrjCoordSys().getEPSGCode();

					// The region dataset must share the mosaic's EPSG code. It is not reprojected.
					if (sourceCode != targetCode) {
						throw new IllegalArgumentException(InternalResource.loadString("Log_EPSGCode_NEQ", "processes_imagemanagement_resources"));
					}

					Map<Integer, Feature> regionRecordsetMap = datasetVector.getAllFeatures();
					// Once a region dataset loads, the boundList loop is skipped, even if the
					// dataset has no features.
					saveClipSci = true;
					for (Integer index : regionRecordsetMap.keySet()) {
						Feature feature = regionRecordsetMap.get(index);
						Geometry geometry = feature.getGeometry();
						GeoRegion region = null;
						// 3D regions are flattened. Any geometry that is not a region fails the
						// cast.
						if (geometry instanceof GeoRegion3D) {
							region = ((GeoRegion3D) geometry).convertToRegion();
						} else {
							region = (GeoRegion) geometry;
						}
						//裁剪之后将最后生成的extent的数值作为参数传递给builder
						mapCacheBuilder.setClipRegion(region);
						mapCacheBuilder.setCacheName(collectionId);
						mapCacheBuilder.setBounds(region.getBounds());

						//设置不同输出路径，方便输出不同的sci文件
						mapCacheBuilder.setOutputFolder(outDir);
						if(mapCacheBuilder.build(false)){
							String sciFile = outDir.concat("/").concat(collectionId).concat("/").concat(collectionId).concat(".sci");
							if(new File(sciFile).exists()) {
								FileUtil.copy(sciFile, outDir.concat("/").concat(collectionId).concat("_clipRegion_").concat(index.toString()).concat(".sci"), true);
								FileUtil.del(outDir.concat("/").concat(collectionId));
							}
						}
					}
				}
			}
			Rectangle2D extent = mapCacheBuilder.getGlobalIndexBounds();
			// Boxes are processed in order. The first one not fully inside the global index bounds
			// is logged, and it and all later boxes are skipped.
			for (int i=0;!saveClipSci && boundList != null && i<boundList.length;i++) {
				if (extent.contains(boundList[i])) {
					// Rotation 0 keeps the rectangle axis-aligned. It is converted to a region
					// because the builder clips by region.
					GeoRegion region = new GeoRectangle(boundList[i], 0).convertToRegion();
					mapCacheBuilder.setClipRegion(region);
					mapCacheBuilder.setCacheName(collectionId);
					mapCacheBuilder.setBounds(region.getBounds());
					//设置不同输出路径，方便输出不同的sci文件
					mapCacheBuilder.setOutputFolder(outDir);
					if(mapCacheBuilder.build(false)){
						String sciFile = outDir.concat("/").concat(collectionId).concat("/").concat(collectionId).concat(".sci");
						if(new File(sciFile).exists()) {
							// The output is named by the box's array position, for example
							// c1_bounds_0.sci.
							FileUtil.copy(sciFile, outDir.concat("/").concat(collectionId).concat("_bounds_").concat(String.valueOf(i)).concat(".sci"), true);
							FileUtil.del(outDir.concat("/").concat(collectionId));
						}
					}
				} else {
					logger.warn(InternalResource.loadString("Log_OutOfRange", "processes_imagemanagement_resources"), boundList[i].getLeft(), boundList[i].getBottom(), boundList[i].getRight(), boundList[i].getTop());
					break;
				}
			}

		}
		else {
			logger.error("has not scales");
			//释放资源
			mapCacheBuilder.dispose();
			newMap.close();
			workspace.dispose();
			return null;
		}
	//释放资源
	mapCacheBuilder.dispose();
	newMap.close();
	workspace.dispose();
	Map<String,String> returnOutput = new HashMap<>();
	returnOutput.put("workspaceFile",savePath);
	returnOutput.put("mapName",instanceName + "_" + collectionId);
	returnOutput.put("output",outputFolder.getParent().toString());
	returnOutput.put("sciFile",outputFolder.toString().concat("/").concat(collectionId).concat(".sci"));
	// This folder holds the per-region or per-box .sci copies. The "sciFile" entry above points at
	// the full-extent index.
	returnOutput.put("sciFileList",outDir.concat("/"));
	return returnOutput;
	}


}
