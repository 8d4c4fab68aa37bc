package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.ErrorInfo;
import com.torrerio.data.GeoRectangle;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.LockStateType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Toolkit;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.CustomLog2GPAUtils;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Processes that open a mosaic dataset, reopen a datasource, and read file paths or datasets
 * from an image service.
 */
class MosaicDatasetProcesses {

	/**
	 * This is also the output key name. getDataset writes the same literal "resultDatasetMosaic".
	 */
	private static final String resultDatasetName = "resultDatasetMosaic";

	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title="Title_ExportData",description="Description_ExportData")
	@ProcessDef(name = "openDatasetMosaic", caption = "mosaic_openDatasetMosaic_cap", description = "mosaic_openDatasetMosaic_des", version = 1.1)
	@OutputDef(name = resultDatasetName, outputMode = OutputMode.OPEN, caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des")
	public static DatasetMosaic openDatasetMosaic(
			@InputDef(name = "dataConnInfo", meta = { "stringType=connection",
					"connection.mode=select", "target=dataset",
					"supportDataType=sdx", "supportDatasetType=mosaic" }, caption = "mosaic_p_dataConnInfo_cap", description = "mosaic_p_dataConnInfo_des") String dataConnInfo,
			AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender defaultEventSender = new DefaultEventSender(context);
		defaultEventSender.fire(0, InternalResource.loadString(
				"sender_start_openDatasetMosaic", "processes_imagemanagement_resources"));
		// Empty input returns null before any datasource is opened. The 100 progress event is sent
		// only on the success path, never after an early return.
		if (StringUtils.isNullOrEmpty(dataConnInfo)) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString(
					"Log_DataConnInfoIsNull", "processes_imagemanagement_resources"));
			return null;
		}
		DatasourceConnectionInfo connectionInfo = DatasourceUtils
				.getDatasourceConnectionInfo(dataConnInfo);
		Datasource datasource = new Datasource(
				connectionInfo.getEngineType());
		boolean isOPen = datasource.open(connectionInfo);
		if (!isOPen) {
			// The last engine error may be null. The generic resource message is logged in that
			// case.
			ErrorInfo errorInfo = Toolkit.getLastError2();
			if (errorInfo != null) {
				CustomLog2GPAUtils.ERROR(context, errorInfo.getMarker() + " : "
						+ errorInfo.getMessage());
			} else {
				CustomLog2GPAUtils
						.ERROR(context, InternalResource.loadString(
								"Log_datasourceOpenError", "processes_imagemanagement_resources"));
			}
			return null;
		}
		DatasetMosaic resultDataset = null;
		Map<?, ?> pamaraMap = InputParamsTools
				.convertParamsCommand(dataConnInfo);
		// The dataset name comes from the "dataset" key of the same connection string the
		// datasource was opened from.
		String datasetName = (String) pamaraMap
				.get("dataset");

		Datasource inputResDatasource = DatasourceUtils.cacheDatasource(datasource);

		if (inputResDatasource.getDatasets().contains(datasetName)) {
			Dataset dataset = inputResDatasource.getDatasets().get(datasetName);
			// Only the exact DatasetMosaic class passes. A missing dataset or any other type logs
			// a warning and returns null.
			if (dataset != null && dataset.getClass().equals(DatasetMosaic.class)) {
				resultDataset = (DatasetMosaic) (Object) dataset;
			} else {
				CustomLog2GPAUtils.WARN(context, datasetName + InternalResource
						.loadString("Log_IsNotDatasetMosaicType", "processes_imagemanagement_resources"));
				return null;
			}
		} else {
			CustomLog2GPAUtils.WARN(context,
					InternalResource.loadString("Log_DatasourceIsNotContains", "processes_imagemanagement_resources")
							+ datasetName);
			return null;
		}
		defaultEventSender.fire(100, InternalResource.loadString(
				"sender_openDatasetMosaic_finish", "processes_imagemanagement_resources"));
		return resultDataset;
	}


	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title="Title_ExportData",description="Description_ExportData")
	@ProcessDef(name = "reopenDatasource", caption = "mosaic_reopenDatasource_cap", description = "mosaic_reopenDatasource_des")
	@OutputDef(name = "resultDatasource",  caption = "public_p_resultDatasource_cap", description = "mosaic_p_resultDatasource_des")
	public static Datasource reopenDatasource(
			@InputDef(name = "dataset", caption = "mosaic_p_dataset_cap", description = "mosaic_p_dataset_des") Dataset dataset,
			@InputDef(name = "isReadOnly", caption = "mosaic_p_isReadOnly_cap", description = "mosaic_p_isReadOnly_des") boolean isReadOnly,
			AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender defaultEventSender = new DefaultEventSender(context);
		try {
			defaultEventSender.fire(0, InternalResource.loadString(
					"sender_start_reopenDatasource", "processes_imagemanagement_resources"));
			DatasourceConnectionInfo con = dataset.getDatasource()
					.getConnectionInfo();
			DatasourceConnectionInfo castConn = new DatasourceConnectionInfo();
			// A separate connection info is filled from XML. The setReadOnly call below changes
			// only this copy, not the original datasource's settings.
			castConn.fromXML(con.toXML());
			Datasource selectDatasource = dataset.getDatasource();
			Workspace workspace = selectDatasource.getWorkspace();
			if (selectDatasource.isOpened()) {
				if (selectDatasource.getLockState() == LockStateType.LOCKNONE) { //数据处于未锁定 或者不是待释放。就关闭源数据集。
					Datasets datasets = selectDatasource.getDatasets();
					for (int i = 0; i < datasets.getCount(); i++) {
						if (dataset.getLockState() == LockStateType.LOCKNONE) {
							if (dataset instanceof DatasetVector) {
								if (null != ((DatasetVector) dataset).getChildDataset() && !((DatasetVector) dataset).getChildDataset().isDisposed()) {  //校正数据集存在子数据集，关闭子数据集。
									((DatasetVector) dataset).getChildDataset().close();
								}
							}
							// A mosaic's boundary, footprint and clip datasets are closed before
							// the mosaic itself. Each is skipped if null or already disposed.
							if ((Object) dataset instanceof DatasetMosaic) {
								DatasetMosaic datasetMosaic = ((DatasetMosaic) (Object) dataset);
								DatasetVector boundary = datasetMosaic.getBoundaryDataset();
								if (null != boundary && !boundary.isDisposed()) {
									boundary.close();
								}
								DatasetVector footPrint = datasetMosaic.getFootprintDataset();
								if (null != footPrint && !footPrint.isDisposed()) {
									footPrint.close();
								}
								DatasetVector clip = datasetMosaic.getClipDataset();
								if (null != clip && !clip.isDisposed()) {
									clip.close();
								}
							}
							if (!dataset.isDisposed()) {
								dataset.close();
							}
						}
					}
				}
				// A datasource held by a workspace is closed through the workspace's collection by
				// alias, so it can be reopened into the same workspace below.
				if (workspace != null) {
					workspace.getDatasources().close(
							selectDatasource.getAlias());
				} else {
					selectDatasource.close();
				}
			}
			// The read-only flag is applied after the close, so the reopen uses the requested
			// mode.
			castConn.setReadOnly(isReadOnly);
			if (workspace != null) {
				return workspace.getDatasources().open(castConn);
			}
			Datasource reopenedDatasource = new Datasource(castConn.getEngineType());
			reopenedDatasource.open(castConn);
			return reopenedDatasource;
		} finally {
			defaultEventSender.fire(100, InternalResource.loadString(
					"sender_reopenDatasource_finish", "processes_imagemanagement_resources"));
		}
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title="Title_ExportData",description="Description_ExportData")
	@ProcessDef(name = "filePath", caption = "imageService_getFilePathList_cap", description = "imageService_getFilePathList_des")
	@OutputDefs({ @OutputDef(name = "imageserviceFilePath", caption = "imageService_getFilePathList_result_cap", description = "imageService_getFilePathList_result_des", meta = {
			"stringType=filePath", "supportFileSystem=local",
			"supportFileType=file" }, dataType = String[].class),
			@OutputDef(name = "Bounds", caption = "Caption_Bounds", description = "Caption_Bounds", dataType = GeoRegion[].class)})
	static Map<String,Object> getFilePathList(
			@InputDef(name = "imageserviceURL", caption = "imageServiceUrl_cap", description = "imageServiceUrl_des") String imageserviceURL,
			@InputDef(name = "token", caption = "imageService_token_cap", description = "imageService_token_des") String token,
			@InputDef(name = "Bounds", caption = "Caption_Bounds", description = "Caption_Bounds", isRequired = false) Rectangle2D bounds,
			AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender defaultEventSender = new DefaultEventSender(context);
		Map<String,Object> result = new HashMap<>();
		List<String> filePathList = new ArrayList<>();
		List<GeoRegion> boundsList = new ArrayList<>();
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			defaultEventSender.fire(0, InternalResource.loadString(
					"sender_start_getFilePathList", "processes_imagemanagement_resources"));
			// 9 is the length of "/restjsr/", so the base keeps everything up to and including
			// that segment. For example, ".../restjsr/collections/c1" gives ".../restjsr/", and
			// search.json is appended to that.
			String url = imageserviceURL.substring(0,imageserviceURL.indexOf("/restjsr/")+9);
			url += "search.json?token="+token+"";
			HttpPost httpPost = new HttpPost(url);
			// 13 is the length of "/collections/", so the collection ID is the rest of the URL.
			// For example, ".../collections/c1" gives "c1".
			String collectionID = imageserviceURL.substring(imageserviceURL.indexOf("/collections/")+13);
			// Only the connect timeout is set: 300 * 1000 ms = 300 s. The read timeout keeps the
			// client's default.
			httpPost.setConfig(RequestConfig.custom().setConnectTimeout(300 * 1000).build());
			JSONObject para = new JSONObject();
			JSONArray colectionIDJsonArray  = new JSONArray();
			colectionIDJsonArray.add(collectionID);
			para.put("collections",colectionIDJsonArray);
			para.put("realHref",true);
			JSONArray bboxJsonArray  = new JSONArray();
			GeoRegion clipBounds = null;
			// A null or empty rectangle sends no bbox filter, and the returned regions are then
			// left unclipped.
			if (bounds != null) {
				if (!bounds.isEmpty()) {
					// The order is left, bottom, right, top (min x, min y, max x, max y).
					bboxJsonArray.add(bounds.getLeft());
					bboxJsonArray.add(bounds.getBottom());
					bboxJsonArray.add(bounds.getRight());
					bboxJsonArray.add(bounds.getTop());
					para.put("bbox",bboxJsonArray);
					// The rectangle becomes a region so each feature footprint can be clipped
					// against it below.
					GeoRectangle clip = new GeoRectangle(bounds, 0);
					clipBounds = clip.convertToRegion();
				}
			}
			StringEntity stringEntity = new StringEntity(para.toString(), ContentType.APPLICATION_JSON);
			httpPost.setEntity(stringEntity);
			// Try-with-resources closes the response before the client is closed in the finally
			// block.
			try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity resultEntity = response.getEntity();
					if (resultEntity != null) {
						JSONObject resultJson = JSONObject.parseObject(EntityUtils.toString(resultEntity));
						JSONArray featuresArray = (JSONArray)resultJson.get("features");
						Iterator<Object> it = featuresArray.iterator();
						while (it.hasNext()) {
							JSONObject featuresObj = (JSONObject) it.next();
							JSONObject assets = (JSONObject)featuresObj.get("assets");
							JSONArray assetsByJsonArray = featuresObj.getJSONArray("bbox");
							JSONObject dataJsonObj = (JSONObject) assets.get("data");
							Object filePath = dataJsonObj.get("href");
							// Features without an href add neither a path nor a bounds entry, so
							// the two output arrays stay index-aligned: the i-th region belongs to
							// the i-th file path.
							if (filePath != null) {
								filePathList.add(filePath.toString());
								// The feature bbox is read in the same left, bottom, right, top
								// order as the request bbox.
								Rectangle2D rectangle2D = new Rectangle2D(assetsByJsonArray.getDouble(0),assetsByJsonArray.getDouble(1),assetsByJsonArray.getDouble(2),assetsByJsonArray.getDouble(3));
								GeoRectangle selectArea = new GeoRectangle(rectangle2D, 0);
								GeoRegion geoRegion = selectArea.convertToRegion();
								if (clipBounds != null){
									// When a request bbox was given, each footprint is trimmed to
									// the requested area before it is returned.
									GeoRegion clipResultbounds = (GeoRegion) Geometrist.clip(geoRegion, clipBounds);
									boundsList.add(clipResultbounds);
								}else{
									boundsList.add(geoRegion);
								}
							}
						}
					}
				} else {
					// A non-200 status only logs a warning. The result still gets empty arrays.
					CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_ResponseBodyIsEmpty",
							"processes_imagemanagement_resources"));
				}
			}
			// Both keys are set whenever no IOException occurred, including on a non-200 status,
			// in which case the arrays are empty.
			result.put("imageserviceFilePath",filePathList.toArray(new String[0]));
			result.put("Bounds",boundsList.toArray(new GeoRegion[0]));
		} catch (IOException e) {
			// On an IOException the puts above are skipped, so the returned map has no keys.
			CustomLog2GPAUtils.ERROR(context, e.getMessage(), e);
        } finally {
			try {
				httpClient.close();
			} catch (IOException e) {
				CustomLog2GPAUtils.ERROR(context, e.getMessage(), e);
			}
			defaultEventSender.fire(100, InternalResource.loadString(
					"sender_getFilePathList_finish", "processes_imagemanagement_resources"));
        }
		return result;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title="Title_ExportData",description="Description_ExportData")
	@ProcessDef(name = "getDataset", caption = "mosaic_getDataset_cap", description = "mosaic_getDataset_des")
	@OutputDefs({ @OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class),
			@OutputDef(name = "footprintDataset", caption = "mosaic_footprintDataset_cap", description = "mosaic_footprintDataset_des", dataType = DatasetVector.class),
			@OutputDef(name = "boundaryDataset", caption = "mosaic_boundaryDataset_cap", description = "mosaic_boundaryDataset_des", dataType = DatasetVector.class),
			@OutputDef(name = "clipDataset", caption = "mosaic_clipDataset_cap", description = "mosaic_clipDataset_des", dataType = DatasetVector.class)})
	static Map<String, Object> getDataset(
			@InputDef(name = "imageserviceUrl", caption = "imageServiceUrl_cap", description = "imageServiceUrl_des") String imageserviceUrl,
			@InputDef(name = "token", caption = "imageService_token_cap", description = "imageService_token_des") String token,
			AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender defaultEventSender = new DefaultEventSender(context);
		Map<String, Object> resultMap = new HashMap<>();
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			defaultEventSender.fire(0, InternalResource.loadString(
					"sender_start_getDataset", "processes_imagemanagement_resources"));
			// This stays empty on a non-200 status, an empty body or an IOException, and then ends
			// in the null return below.
			String datasetConnectionInfo = "";
			HttpGet httpGet = new HttpGet(imageserviceUrl + ".json?token="+token+"");
			httpGet.setConfig(RequestConfig.custom().setConnectTimeout(300 * 1000).build());
			try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity resultEntity = response.getEntity();
					if (resultEntity != null) {
                        JSONObject collectionInfo = JSON.parseObject(EntityUtils.toString(resultEntity));
                        datasetConnectionInfo = collectionInfo.getString("datasetConnection");
                        // Everything from " --readonly=true" onward is cut off, so only the
                        // parameters before it are parsed. If the marker is absent, substring
                        // throws, the outer catch logs it, and the method returns a map with no
                        // entries.
                        datasetConnectionInfo = datasetConnectionInfo.substring(0, datasetConnectionInfo.indexOf(" --readonly=true"));
                    }
				} else {
					CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_ResponseUnsuccessful",
							"processes_imagemanagement_resources"));
				}
			}catch (IOException e){
				CustomLog2GPAUtils.ERROR(context, e.getMessage(), e);
			} finally {
                // The HTTP client is closed here, before the datasource steps, since nothing after
                // this point uses it.
                try {
                    httpClient.close();
                } catch (IOException e) {
                    CustomLog2GPAUtils.ERROR(context, e.getMessage(), e);
                }
            }
			 if (StringUtils.isNullOrEmpty(datasetConnectionInfo)) {
			 	CustomLog2GPAUtils.WARN(context, InternalResource.loadString(
                            "Log_DataConnInfoIsNull", "processes_imagemanagement_resources"));
			        return null;
                 }
                 DatasourceConnectionInfo connectionInfo = DatasourceUtils
                     .getDatasourceConnectionInfo(datasetConnectionInfo);
                 EngineType engineType = connectionInfo.getEngineType();
                 // Only PostgreSQL and PGGIS connections are accepted. Any other engine logs a
                 // warning and returns null.
                 if (!EngineType.POSTGRESQL.equals(engineType) && !EngineType.PGGIS.equals(engineType)){
                     CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_NotSupportEngineType",
                         "processes_imagemanagement_resources")+engineType);
                     return null;
                 }
                 Datasource datasource = new Datasource(connectionInfo.getEngineType());
                 boolean isOPen = datasource.open(connectionInfo);
                 if (!isOPen) {
                     ErrorInfo errorInfo = Toolkit.getLastError2();
                     if (errorInfo != null) {
                         CustomLog2GPAUtils.ERROR(context, errorInfo.getMarker() + " : "
                             + errorInfo.getMessage());
                     } else {
                         CustomLog2GPAUtils
                             .ERROR(context, InternalResource.loadString("Log_datasourceOpenError",
                                 "processes_imagemanagement_resources"));
                     }
                     return null;
                 }
                 DatasetMosaic dataset = null ;
                Map<?, ?> pamaraMap = InputParamsTools
                     .convertParamsCommand(datasetConnectionInfo);
                 String datasetName = (String) pamaraMap
                     .get("dataset");
                 Datasource inputResDatasource = DatasourceUtils.cacheDatasource(datasource);
                 if (inputResDatasource.getDatasets().contains(datasetName)) {
                     // There is no type check here. A dataset that is not a mosaic raises
                     // ClassCastException, which the outer catch logs, and the map is returned
                     // without entries.
                     dataset = (DatasetMosaic) (Object) inputResDatasource.getDatasets().get(datasetName);
                     DatasetVector boundary = dataset.getBoundaryDataset();
                     DatasetVector footPrint = dataset.getFootprintDataset();
                     DatasetVector clip = dataset.getClipDataset();
                      // These keys must match the OutputDefs names declared on this method.
                      resultMap.put("resultDatasetMosaic", dataset);
                      resultMap.put("footprintDataset", footPrint);
                      resultMap.put("boundaryDataset", boundary);
                      resultMap.put("clipDataset", clip);
                  }else {
                      CustomLog2GPAUtils.WARN(context,
                          InternalResource.loadString("Log_DatasourceIsNotContains", "processes_imagemanagement_resources")
                              + datasetName);
                      return null;
                  }
		}
		catch (Exception e){
			CustomLog2GPAUtils.ERROR(context, e.getMessage(), e);
		} finally {
		// This runs in finally, so the finish event is also sent after the early null returns,
		// unlike in openDatasetMosaic.
		defaultEventSender.fire(100, InternalResource.loadString(
				"sender_getDataset_finish", "processes_imagemanagement_resources"));
		}
		return resultMap;
	}
}
