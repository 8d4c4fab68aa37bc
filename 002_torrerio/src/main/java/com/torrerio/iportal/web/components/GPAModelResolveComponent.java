/*
 * Declares how a model string resolves to a set of strings, and how custom tool ids and model XML
 * combine into one set of tools.
 */
package com.torrerio.iportal.web.components;

import java.util.ArrayList;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service("gpaModelComponent")
public interface GPAModelResolveComponent {

	public Set<String> resolve(String modelString);

	public ArrayList<String> getCustomToolIdList();

	public String getModelConfigXml(String modelName);

	public boolean isModelConfig(String modelId);

	public Set<String> getAllTools(ArrayList<String> customToolIdList, String modelXml);
}
