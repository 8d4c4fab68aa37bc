/*
 * Converts model properties to and from a DOM element with optional `preconditionMode`, `priority`
 * and `maxConcurrencyNumber` children. Reading starts from a fresh ModelProperties and overwrites
 * each field only when its child parses, so missing or malformed entries keep the defaults.
 */
package com.torrerio.sps.core.serializer.xml;

import cn.hutool.core.util.NumberUtil;

import com.torrerio.iobjects.common.utils.JavaEnumUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.serializer.IModelPropertiesSerializer;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.impls.ModelProperties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlModelPropertiesSerializer implements IModelPropertiesSerializer {

	private final Document document;

	public XmlModelPropertiesSerializer(Document doc) {
		document = doc;
	}

	@Override
	public ModelProperties serializeFrom(Object template) {
		if (!(template instanceof Element)) {
			return null;
		}

		ModelProperties properties = new ModelProperties();
		Element modelProps = (Element) template;

		// 前置条件模式
		Optional.ofNullable(XmlUtils.getContent(modelProps, "preconditionMode")).filter(StringUtils::isNotNullOrEmpty).map(m -> JavaEnumUtils.findEnum(ModelProperties.PreConditionMode.class, m)).ifPresent(properties::setPreConditionMode);

		// 优先级
		Optional.ofNullable(XmlUtils.getContent(modelProps, "priority")).filter(NumberUtil::isInteger).map(NumberUtil::parseInt).ifPresent(properties::setExecutionPriority);

		// 最大并发数
		Optional.ofNullable(XmlUtils.getContent(modelProps, "maxConcurrencyNumber")).filter(NumberUtil::isInteger).map(NumberUtil::parseInt).ifPresent(properties::setMaxConcurrencyNumber);

		return properties;
	}

	@Override
	public Element serializeTo(ModelProperties model) {
		if (model == null) {
			return null;
		}

		Element modelProps = document.createElement("modelProperties");


		// 前置条件模式
		Optional.ofNullable(model.getPreConditionMode()).filter(m -> m != ModelProperties.PreConditionMode.ORDER_AND_REACHABLE).map(Enum::name).ifPresent(name -> XmlUtils.appendChild(modelProps, "preconditionMode", name));

		// 优先级
		XmlUtils.appendChild(modelProps, "priority", String.valueOf(model.getExecutionPriority()));

		// 最大并发数
		XmlUtils.appendChild(modelProps, "maxConcurrencyNumber", String.valueOf(model.getMaxConcurrencyNumber()));

		return modelProps;
	}
}
