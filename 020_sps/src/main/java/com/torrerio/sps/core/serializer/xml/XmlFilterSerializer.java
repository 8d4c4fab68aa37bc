/*
 * Converts workflow filters to and from a DOM `filter` element holding an `id`, an optional empty
 * `negation` marker and a `properties` list whose `property` entries carry a `key` plus either one
 * `value` or a `values` wrapper of `value` children. Reading resolves the id to a filter
 * description, builds a plain or negated filter from it, then sets only the properties that filter
 * describes. Writing walks the filter's property values into the same layout, so element names
 * must match in both directions.
 */
package com.torrerio.sps.core.serializer.xml;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.IPropertyDescriptionSupport;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.filters.NegationFilter;
import com.torrerio.sps.core.serializer.AbstractFilterSerializer;
import com.torrerio.sps.core.serializer.SerializerValueConvertUtils;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.FilterFactory;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlFilterSerializer extends AbstractFilterSerializer {

	/**
	 * Owner document for every element that serializeTo creates; reading does not use it.
	 */
	private Document document;

	public XmlFilterSerializer(Document doc) {
		document = doc;
	}

	/**
	 * 这里属性放到了节点<properties>下持久化
	 */
	@Override
	public IFilter serializeFrom(Object template) {
		if (!(template instanceof Element)) {
			return null;
		}

		Element element = (Element) template;
		if (!element.getNodeName().equals("filter")) {
			return null;
		}

		// 先加载筛选器
		FilterFactory.FilterDescription filterDescription = getFilterDescription(Optional.ofNullable(XmlUtils.getChildElementNodeByName(element, "id")).map(XmlUtils::getContent).orElse(""));
		IFilter filter = null;
		if (filterDescription != null) {

			// 判断是否使用了非筛选器
			if (XmlUtils.getChildElementNodeByName(element, "negation") != null) {
				filter = filterDescription.newNegationFilter();
			} else {
				filter = filterDescription.newFilter();
			}

			// 加载属性
			Element properties = XmlUtils.getChildElementNodeByName(element, "properties");
			if (properties == null) {
				return filter;
			}

			Element[] propElements = XmlUtils.getChildElementNodesByName(properties, "property");
			if (ArrayUtil.isEmpty(propElements)) {
				return filter;
			}

			for (Element propElement : propElements) {
				loadProperty(filter, propElement);
			}
		}

		return filter;
	}

	/**
	 * Entries with an empty key, or with a key the filter has no description for, are skipped
	 * silently.
	 */
	private void loadProperty(IFilter<?> filter, Element element) {
		if (filter == null || element == null) {
			return;
		}

		String key = XmlUtils.getContent(element, "key");
		if (StringUtils.isNullOrEmpty(key)) {
			return;
		}

		// 先找到属性的描述，只有在属性存在的时候才放入值
		IFilterPropertyDescription description = filter.getPropertyDescription(key);
		if (description == null) {
			return;
		}

		Class propertyType = description.getPropertyType();
		// The declared property type decides the branch, not the XML shape; a property lacking the
		// expected values or value child is left unset.
		if (propertyType.isArray()) {
			// 数组类型
			Element valuesElement = XmlUtils.getChildElementNodeByName(element, "values");
			if (valuesElement != null) {
				Object arrayVal = loadArrayValues(valuesElement, propertyType.getComponentType());
				filter.setProperty(key, arrayVal);
			}
		} else {
			Element valueE = XmlUtils.getChildElementNodeByName(element, "value");
			if (valueE != null) {
				String value = XmlUtils.getContent(valueE);
				filter.setProperty(key, resolveSinglePropertyValue(value, propertyType));
			}
		}
	}

	/**
	 * Nested array component types and an empty value list both give null. Null resolver results
	 * are removed, so three values with one resolving to null yield a two-element array.
	 */
	private Object[] loadArrayValues(Element element, Class c) {

		if (element == null || c == null || c.isArray()) {
			return null;
		}

		Element[] values = XmlUtils.getChildElementNodesByName(element, "value");
		if (ArrayUtil.isEmpty(values)) {
			return null;
		}

		Object[] result = (Object[]) Array.newInstance(c, values.length);
		for (int i = 0; i < result.length; i++) {
			String value = XmlUtils.getContent(values[i]);
			result[i] = resolveSinglePropertyValue(value, c);
		}

		return ArrayUtil.removeNull(result);
	}

	@Override
	public Element serializeTo(IFilter model) {
		if (model == null) {
			return null;
		}

		Element element = document.createElement("filter");
		// 写出id
		Element idElement = document.createElement("id");
		idElement.setTextContent(model.getId());
		element.appendChild(idElement);

		// 判断是否是非筛选器
		if (model instanceof NegationFilter) {
			Element negationElement = document.createElement("negation");
			element.appendChild(negationElement);
		}

		// A null or empty value map leaves out the properties element altogether.
		Map<String, Object> values = Optional.ofNullable(model).filter(Objects::nonNull).map(IPropertyDescriptionSupport::getPropertyValues).filter(Objects::nonNull).filterFalse(Map::isEmpty).orElse(null);
		if (MapUtil.isNotEmpty(values)) {
			Element propsElement = document.createElement("properties");
			values.forEach((k, v) -> {
				// Null values are not written, so on reading such a property keeps the new
				// filter's initial value.
				if (v != null) {
					Element propE = document.createElement("property");
					Element keyE = document.createElement("key");
					keyE.setTextContent(k);
					propE.appendChild(keyE);

					writeValue(propE, v);

					propsElement.appendChild(propE);
				}
			});
			element.appendChild(propsElement);
		}

		return element;
	}

	private void writeValue(Element element, Object v) {
		if (element == null || v == null) {
			return;
		}

		if (v.getClass().isArray()) {
			// 数组
			writeArrayValues(element, (Object[]) v);
		} else {
			writeSingleValue(element, v);
		}
	}

	/**
	 * An empty array writes no values wrapper, leaving a key-only property that reading does not
	 * set.
	 */
	private void writeArrayValues(Element element, Object[] v) {
		if (element == null || ArrayUtil.isEmpty(v)) {
			return;
		}

		Element values = document.createElement("values");
		for (Object o : v) {
			writeSingleValue(values, o);
		}

		element.appendChild(values);
	}

	/**
	 * Null or nested-array entries are skipped. When the converter yields null or an empty string,
	 * toString is used instead.
	 */
	private void writeSingleValue(Element element, Object v) {
		if (element == null || v == null || v.getClass().isArray()) {
			return;
		}

		String valueTo = SerializerValueConvertUtils.valueTo(v);
		if (StringUtils.isNullOrEmpty(valueTo)) {
			valueTo = v.toString();
		}

		XmlUtils.appendChild(element, "value", valueTo);
	}
}
