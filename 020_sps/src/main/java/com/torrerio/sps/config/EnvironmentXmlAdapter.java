/*
 * Converts between an environment XML element and an EnvironmentConfig. Reading loads the class
 * named in the type child and builds it around a new unnamed Workflow. It then copies the
 * properties child into that instance and adds the name and default flag. Writing lets the
 * environment serializer build the element, then appends name and isDefault children to it.
 */
package com.torrerio.sps.config;

import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.core.serializer.xml.XmlEnvironmentSerializer;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.ISimpleEnvironment;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.impls.Workflow;

import java.lang.reflect.Constructor;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EnvironmentXmlAdapter extends XmlAdapter<Object, EnvironmentConfig> {

	public static final String IS_DEFAULT = "isDefault";
	public static final String NAME = "name";
	private static Logger logger = LoggerFactory.getLogger(EnvironmentXmlAdapter.class);

	@Override
	public EnvironmentConfig unmarshal(Object v) throws Exception {
		Element element = (Element) v;
		final String nodeName = element.getNodeName();
		// Any other element is logged and yields null.
		if (!nodeName.equals("environment")) {
			logger.error(String.format("An error occurred in the model file and the node named %s cannot be identified.", nodeName));
			return null;
		}

		EnvironmentConfig configuration = new EnvironmentConfig();

		String type = XmlUtils.getContent(element, "type");
		final Class<?> aClass = ClassUtil.loadClass(type);
		// The class must have a public constructor taking an IWorkflow, or reflection throws.
		Constructor<?> constructor = aClass.getConstructor(IWorkflow.class);
		ISimpleEnvironment newInstance = (ISimpleEnvironment) constructor.newInstance(new Workflow(""));
		Element child = XmlUtils.getChildElementNodeByName(element, "properties");
		// Without a properties child the whole entry becomes null, even though the instance was
		// already built.
		if (child == null) {
			return null;
		}
		XmlUtils.resolveProperties(child).forEach(newInstance::setProperty);

		String isDefault = XmlUtils.getContent(element, IS_DEFAULT);
		final String name = XmlUtils.getContent(element, NAME);

		configuration.setEnvironment(newInstance);
		// A missing or blank isDefault reads as false.
		configuration.setIsDefault(BooleanUtil.toBoolean(isDefault));
		configuration.setName(name);

		return configuration;
	}

	@Override
	public Object marshal(EnvironmentConfig environmentConfig) throws Exception {
		final Document document = XmlUtils.getEmptyDocument();
		final Element eEnvironment = new XmlEnvironmentSerializer(document).serializeTo(environmentConfig.getEnvironment());
		// If the serializer produces nothing, null is returned and no name or flag is added.
		if (eEnvironment != null) {
			Element eIsDefault = document.createElement(IS_DEFAULT);
			eIsDefault.setTextContent(StrUtil.toString(environmentConfig.getIsDefault()));
			Element eName = document.createElement(NAME);
			eName.setTextContent(environmentConfig.getName());
			eEnvironment.appendChild(eName);
			eEnvironment.appendChild(eIsDefault);
		}
		return eEnvironment;
	}
}
