/*
 * Converts workflow group items to and from a DOM `group` element holding `id`, `title`, `key`
 * (the runtime class name) and a `groupItems` list of member item ids. Reading rebuilds only
 * switch-case groups and looks each member id up in the workflow's model, so member items must
 * already be in that model before groups are read.
 */
package com.torrerio.sps.core.serializer.xml;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.serializer.IGroupSerializer;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IGroupItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.impls.SwitchCaseGroupItem;

import java.util.Arrays;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlGroupSerializer implements IGroupSerializer {

	private final Document document;

	public XmlGroupSerializer(Document doc) {
		document = doc;
	}


	@Override
	public IGroupItem serializeFrom(IWorkflow workflow, Object template) {
		if (!(template instanceof Element)) {
			return null;
		}

		Element element = (Element) template;
		if (!element.getNodeName().equals("group")) {
			return null;
		}

		// 加载实例
		String key = XmlUtils.getContent(element, "key");
		IGroupItem item = null;
		// Only the exact SwitchCaseGroupItem class name is recognised; any other key, including a
		// subclass name written by serializeTo, returns null.
		if (StringUtils.stringEquals(key, SwitchCaseGroupItem.class.getName())) {
			item = new SwitchCaseGroupItem(workflow);
			item.setId(XmlUtils.getContent(element, "id"));
			item.setTitle(XmlUtils.getContent(element, "title"));

			// 读取子元素
			Element groupItems = XmlUtils.getChildElementNodeByName(element, "groupItems");
			if (groupItems != null) {
				Element[] itemIds = XmlUtils.getChildElementNodesByName(groupItems, "value");
				if (ArrayUtil.isNotEmpty(itemIds)) {
					// Ids the model cannot resolve are dropped rather than failing the load.
					Arrays.stream(itemIds).map(XmlUtils::getContent).map(workflow.getModel()::getItem).filter(Objects::nonNull).forEach(item::addItem);
				}
			}
		}

		return item;
	}

	@Override
	public Element serializeTo(IGroupItem group) {
		if (document == null) {
			return null;
		}

		Element element = document.createElement("group");
		// id
		XmlUtils.appendChild(element, "id", group.getId());
		// title
		XmlUtils.appendChild(element, "title", group.getTitle());
		// key
		XmlUtils.appendChild(element, "key", group.getClass().getName());

		// 持久化子元素
		Element groupItems = document.createElement("groupItems");
		for (IWorkflowItem item : group.getItems()) {
			XmlUtils.appendChild(groupItems, "value", item.getId());
		}
		element.appendChild(groupItems);
		return element;
	}
}
