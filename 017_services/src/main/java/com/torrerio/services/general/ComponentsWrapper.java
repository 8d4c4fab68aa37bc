/*
 * Wraps the data and map components handed in as a list of beans and sends each call to the first
 * suitable component. Dataset and datasource lookups prefer a Data bean and fall back to a
 * GeneralData bean. Map output prefers a GeneralMap bean and otherwise builds a GeneralMapProvider
 * from the GeneralData's workspace and output settings. Map output calls are serialised by one
 * lock per wrapper, while the data lookups are not locked.
 */
package com.torrerio.services.general;

import com.torrerio.data.Workspace;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.GeneralData;
import com.torrerio.services.components.GeneralMap;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.SimpleMapParameter;
import com.torrerio.services.providers.GeneralMapProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 封装了数据与地图组件，按Data/GeneralMap优先、GeneralData其次的顺序调用
 *  
 */
public class ComponentsWrapper {
	
	/**
	 * The lists are filled once in the constructor. Every method uses only the element at index 0
	 * of each list.
	 */
	private List<Data> dataList = new ArrayList<Data>();
	private List<GeneralMap> mapList = new ArrayList<GeneralMap>();
	private List<GeneralData> generalDataList = new ArrayList<GeneralData>();
	/**
	 * This lock guards only outputURL and outputImage.
	 */
	private ReentrantLock lock = new ReentrantLock();
	public ComponentsWrapper(List<Object> beans){
		// The instanceof checks run in the order Data, GeneralData, GeneralMap, so a bean of more
		// than one of these types goes only into the first list it matches. Beans of none of these
		// types are ignored.
		for (Object bean : beans) {
			if(bean instanceof Data){
				dataList.add((Data)bean);
			}
			else if(bean instanceof GeneralData){
				generalDataList.add((GeneralData)bean);
			}
			else if(bean instanceof GeneralMap){
				mapList.add((GeneralMap)bean);
			}
		}
	}
	
	/**
	 * Returns the first Data bean, or null when none was supplied.
	 */
	public Data getData(){
		if(dataList != null && dataList.size() > 0){
			return dataList.get(0);
		}
		return null;
	}
	public GeneralData getGeneralData(){
		if(generalDataList != null && generalDataList.size() > 0){
			return generalDataList.get(0);
		}
		return null;
	}

	/**
	 * A Data bean takes precedence over a GeneralData bean. Null means neither kind was supplied.
	 * getFieldInfos and getDatasetInfos below follow the same rule.
	 */
	public DatasetInfo getDatasetInfo(String datasourceName,
			String datasetName) throws DataException {
		
		if(dataList != null && dataList.size() > 0){
			Data data = dataList.get(0);
			return data.getDatasetInfo(datasourceName, datasetName);
		}
		else if(generalDataList != null && generalDataList.size() > 0){
			GeneralData generalData = generalDataList.get(0);
			return generalData.getDatasetInfo(datasourceName, datasetName);
		}
		return null;
	
	}

	public List<FieldInfo> getFieldInfos(String datasourceName,
			String datasetName) throws DataException {
		
		if(dataList != null && dataList.size() > 0){
			Data data = dataList.get(0);
			return data.getFieldInfos(datasourceName, datasetName);
		}
		else if(generalDataList != null && generalDataList.size() > 0){
			GeneralData generalData = generalDataList.get(0);
			return generalData.getFieldInfos(datasourceName, datasetName);
		}
		return null;
	}

	public List<DatasourceInfo> getDatasourceInfos() throws DataException {
		
		if(dataList != null && dataList.size() > 0){
			Data data = dataList.get(0);
			return data.getDatasourceInfos();
		}
		else if(generalDataList != null && generalDataList.size() > 0){
			GeneralData generalData = generalDataList.get(0);
			return generalData.getDatasourceInfos();
		}
		// Unlike the sibling lookups, this one returns an empty list rather than null when no data
		// component exists.
		return new ArrayList<DatasourceInfo>();
	
	}

	public List<DatasetInfo> getDatasetInfos(String datasourceName)
			throws DataException {
		
		if(dataList != null && dataList.size() > 0){
			Data data = dataList.get(0);
			return data.getDatasetInfos(datasourceName);
		}
		else if(generalDataList != null && generalDataList.size() > 0){
			GeneralData generalData = generalDataList.get(0);
			return generalData.getDatasetInfos(datasourceName);
		}
		return null;
		
	}

	public String outputURL(SimpleMapParameter simpleMapParameter) {
		try {
			// The lock is held for the whole call, including provider setup, so concurrent map
			// requests on one wrapper run one at a time.
			lock.lock();
			if (mapList != null && mapList.size() > 0) {
				GeneralMap generalMap = mapList.get(0);
				return generalMap.outputURL(simpleMapParameter);
			} else if (generalDataList != null && generalDataList.size() > 0) {
				GeneralData generalData = generalDataList.get(0);
				// A new provider is built on each call and set up for the requested datasource
				// from the GeneralData's workspace, output folder and output site.
				GeneralMapProvider mapProvider = new GeneralMapProvider();
				Workspace workspace = (Workspace) generalData
						.getWorkspace(simpleMapParameter.datasourceName);
				String mapOutput = generalData
						.getOutputFolder(simpleMapParameter.datasourceName);
				String outputURL = generalData
						.getOutputSite(simpleMapParameter.datasourceName);
				mapProvider.setInfo(workspace, mapOutput, outputURL);
				return mapProvider.outputURL(simpleMapParameter);
			}
			return null;
		} finally {
			lock.unlock();
		}

	}

	public byte[] outputImage(SimpleMapParameter simpleMapParameter) {
		try {
			lock.lock();
			if (mapList != null && mapList.size() > 0) {
				GeneralMap generalMap = mapList.get(0);
				return generalMap.outputImage(simpleMapParameter);
			} else if (generalDataList != null && generalDataList.size() > 0) {
				GeneralData generalData = generalDataList.get(0);
				GeneralMapProvider mapProvider = new GeneralMapProvider();
				Workspace workspace = (Workspace) generalData
						.getWorkspace(simpleMapParameter.datasourceName);
				String mapOutput = generalData
						.getOutputFolder(simpleMapParameter.datasourceName);
				String outputURL = generalData
						.getOutputSite(simpleMapParameter.datasourceName);
				mapProvider.setInfo(workspace, mapOutput, outputURL);
				return mapProvider.outputImage(simpleMapParameter);
			}
			// When no map or general data component exists, an empty array is returned rather than
			// null.
			return new byte[0];
		} finally {
			lock.unlock();
		}

	}

	
}
