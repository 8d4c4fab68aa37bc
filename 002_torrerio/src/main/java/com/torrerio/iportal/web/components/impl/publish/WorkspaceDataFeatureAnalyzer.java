/*
 * Fetches workspace information for a data item from DataServicesResource.getWorkspaceInfo. It
 * serializes the query parameter object into a key=value string joined by "&". The constructor
 * rejects a null resource or parameter, so analyze can rely on both.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.WorkspaceFeatureQueryParameter;
import com.torrerio.iportal.web.rest.resources.impl.DataServicesResource;

import java.util.List;

public class WorkspaceDataFeatureAnalyzer extends AbstractDataFeatureAnalyzer<List<Object>> {
	private final DataServicesResource servicesResource;
	private final WorkspaceFeatureQueryParameter featureQueryParameter;

	public WorkspaceDataFeatureAnalyzer(DataItem dataItem, DataServicesResource servicesResource,
			WorkspaceFeatureQueryParameter featureQueryParameter) {
		super(dataItem);
		if (null == servicesResource || null == featureQueryParameter) {
			throw new IllegalArgumentException("dataServicesResource or featureQueryParameter can not be null !");
		}
		this.servicesResource = servicesResource;
		this.featureQueryParameter = featureQueryParameter;
	}

	@Override
	public List<Object> analyze() {
		String queryString = buildQueryString();
		return servicesResource.getWorkspaceInfo(dataItem, queryString);
	}

	private String buildQueryString() {
		// The parameter goes through fastjson: it is written to JSON and then read back, and each
		// field becomes a pair. E.g. {a:1,b:"x"} gives "a=1&b=x". Values are appended as they are,
		// without URL encoding.
		JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(this.featureQueryParameter));
		StringBuilder builder = new StringBuilder();
		jsonObject.forEach((key, value) -> {
			builder.append(key).append("=").append(value).append("&");
		});
		// remove the last "&"
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

}
